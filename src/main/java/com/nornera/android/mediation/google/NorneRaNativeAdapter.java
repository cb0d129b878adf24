/*
 * Asks NativeAdManager for a native ad on behalf of AdMob mediation and returns the result to
 * AdMob as a native ad mapper. requestNativeAd checks the requested formats and sends the request.
 * It then parses the icon and main image URLs and either downloads them as drawables or skips the
 * download when AdMob wants URLs only. The chosen mapper goes to the listener and is kept so
 * onDestroy can release it. Every failure on the way ends in listener.onAdFailedToLoad.
 */
package com.nornera.android.mediation.google;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.mediation.MediationNativeListener;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.nativeads.NativeAdManager;
import com.nornera.android.ads.nativeads.NativeAdResponse;
import com.nornera.android.mediation.google.utils.DownloadDrawablesAsync;
import com.nornera.android.mediation.google.utils.DrawableDownloadListener;
import com.nornera.android.mediation.google.utils.InLocoContentNativeAdMapper;
import com.nornera.android.mediation.google.utils.InLocoUnifiedNativeAdMapper;
import com.nornera.android.mediation.google.utils.NativeAdMapperInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Adapter to provide to Google AdMob Mediation platform access to the NorneRa Native Ads.
 */
public class NorneRaNativeAdapter implements MediationNativeAdapter
{

	/**
	 * Agent string passed into every AdRequest this adapter builds.
	 */
	private final String requestAgent;
	/**
	 * Set only after a successful load; a later load replaces it, and onDestroy destroys whichever
	 * was stored last.
	 */
	private NativeAdMapperInterface nativeAdMapper;

	public NorneRaNativeAdapter(String requestAgent)
	{
		this.requestAgent = requestAgent;
	}

	@Override
	public void requestNativeAd(final Context context, final MediationNativeListener listener, final Bundle serverParameters,
	                            final NativeMediationAdRequest mediationAdRequest, Bundle mediationExtras)
	{
		// The unit id is read from the "ad_unit_id" key of the server Bundle.
		String parameter = serverParameters.getString("ad_unit_id");
		final NativeAdOptions options = mediationAdRequest.getNativeAdOptions();

		// With neither a content nor a unified ad requested, no mapper could be returned, so the
		// call fails with code 1 before any network request.
		if (!(mediationAdRequest.isContentAdRequested() || mediationAdRequest.isUnifiedNativeAdRequested()))
		{
			listener.onAdFailedToLoad(NorneRaNativeAdapter.this, 1);
		}
		else
		{

			AdRequest request = Utils.createAdRequest(mediationAdRequest, parameter, requestAgent);

			NativeAdManager.requestAd(context, request, new NativeAdManager.RequestListener()
			{
				@Override
				public void onAdReceived(NativeAdResponse response)
				{
					HashMap<String, URL> iconsHashMap = new HashMap<>();
					try
					{
						// Both URLs must parse: if either throws, the whole load fails with code 0
						// and the partly filled map is dropped.
						iconsHashMap.put("icon_key", new URL(response.getIconUrl()));
						iconsHashMap.put("image_key", new URL(response.getMainImageUrl()));
					}
					catch (MalformedURLException e)
					{
						Log.w("NorneRa", "Invalid ad response received for In Loco Media Native Ads. " +
								"Image URLs are invalid");
						listener.onAdFailedToLoad(NorneRaNativeAdapter.this, 0);
						return;
					}

					DrawableDownloadListener imagesListener = new DrawableDownloadListener()
					{
						@Override
						public void onDownloadSuccess(HashMap<String, Drawable> imagesHashMap)
						{
							// Unified wins when both formats are requested; the content mapper is
							// built only when content is allowed but unified is not.
							if (mediationAdRequest.isUnifiedNativeAdRequested())
							{
								InLocoUnifiedNativeAdMapper unifiedNativeAdMapper =
										new InLocoUnifiedNativeAdMapper(context, response, imagesHashMap);
								nativeAdMapper = unifiedNativeAdMapper;
								listener.onAdLoaded(NorneRaNativeAdapter.this, unifiedNativeAdMapper);

							}
							else
							{
								InLocoContentNativeAdMapper contentNativeAdMapper =
										new InLocoContentNativeAdMapper(context, response, imagesHashMap);
								nativeAdMapper = contentNativeAdMapper;
								listener.onAdLoaded(NorneRaNativeAdapter.this, contentNativeAdMapper);
							}
						}

						@Override
						public void onDownloadFailure()
						{
							listener.onAdFailedToLoad(NorneRaNativeAdapter.this, 0);
						}
					};

					// When AdMob asks for image URLs instead of images, the download is skipped
					// and the success path runs at once with an empty drawable map, so the load is
					// reported inside onAdReceived itself.
					if (options != null && options.shouldReturnUrlsForImageAssets())
					{
						imagesListener.onDownloadSuccess(new HashMap<String, Drawable>());
					}
					else
					{
						// Otherwise both URLs are fetched in the background and the mapper is
						// built only when DownloadDrawablesAsync reports back.
						new DownloadDrawablesAsync(imagesListener).execute(iconsHashMap);
					}
				}

				@Override
				public void onAdError(AdError adError)
				{
					listener.onAdFailedToLoad(NorneRaNativeAdapter.this, Utils.adErrorToAdMobError(adError));
				}
			});
		}

	}

	@Override
	public void onDestroy()
	{
		// Null if no ad has loaded, including after every failed request.
		if (nativeAdMapper != null)
		{
			nativeAdMapper.destroy();
		}
	}

	/**
	 * Pause and resume need no work; the only resource held is the mapper, which onDestroy
	 * releases.
	 */
	@Override
	public void onPause()
	{

	}

	@Override
	public void onResume()
	{

	}


}
