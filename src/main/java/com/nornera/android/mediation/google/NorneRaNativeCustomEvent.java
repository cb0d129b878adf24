/*
 * Runs the same native ad flow through the AdMob custom event interface, where failures carry only
 * an error code and the server parameter arrives as one string. The request is checked for a
 * content or unified format and sent through NativeAdManager. Image URLs from the response are
 * parsed and then downloaded, unless URLs alone are wanted. The resulting mapper is reported and
 * kept for onDestroy.
 */
package com.nornera.android.mediation.google;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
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

public class NorneRaNativeCustomEvent implements CustomEventNative
{

	/**
	 * Holds the mapper from the latest successful load so onDestroy can release it; stays null
	 * until then.
	 */
	private NativeAdMapperInterface nativeAdMapper;
	/**
	 * Agent string passed into each AdRequest built here.
	 */
	private final String requestAgent;

	public NorneRaNativeCustomEvent(String requestAgent)
	{
		this.requestAgent = requestAgent;
	}

	@Override
	public void requestNativeAd(final Context context, final CustomEventNativeListener listener,
			String serverParameters, final NativeMediationAdRequest mediationAdRequest, Bundle bundle)
	{
		// The server parameter is a single string, and Utils.getAdUnitId turns it into the unit
		// id.
		String parameter = Utils.getAdUnitId(serverParameters);

		final NativeAdOptions options = mediationAdRequest.getNativeAdOptions();

		// Fails at once with code 1 when neither a content nor a unified ad was requested, so no
		// request is sent.
		if (!(mediationAdRequest.isContentAdRequested() || mediationAdRequest.isUnifiedNativeAdRequested()))
		{
			listener.onAdFailedToLoad(1);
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
						// A malformed icon or main image URL fails the load with code 0, and
						// nothing is downloaded.
						iconsHashMap.put("icon_key", new URL(response.getIconUrl()));
						iconsHashMap.put("image_key",
								new URL(response.getMainImageUrl()));
					}
					catch (MalformedURLException e)
					{
						Log.d("NorneRa", "Invalid ad response received for In Loco Media Native Ads. " +
								"Image URLs are invalid");
						listener.onAdFailedToLoad(0);
						return;
					}

					DrawableDownloadListener imagesListener = new DrawableDownloadListener()
					{
						@Override
						public void onDownloadSuccess(HashMap<String, Drawable> imagesHashMap)
						{
							// For example, if both formats are requested, this branch builds the
							// unified mapper; the content mapper is used only when unified is not
							// requested.
							if (mediationAdRequest.isUnifiedNativeAdRequested())
							{
								InLocoUnifiedNativeAdMapper unifiedNativeAdMapper =
										new InLocoUnifiedNativeAdMapper(context, response, imagesHashMap);
								nativeAdMapper = unifiedNativeAdMapper;
								listener.onAdLoaded(unifiedNativeAdMapper);

							}
							else
							{
								InLocoContentNativeAdMapper contentNativeAdMapper =
										new InLocoContentNativeAdMapper(context, response, imagesHashMap);
								nativeAdMapper = contentNativeAdMapper;
								listener.onAdLoaded(contentNativeAdMapper);
							}
						}

						@Override
						public void onDownloadFailure()
						{
							listener.onAdFailedToLoad(0);
						}
					};

					// URLs-only requests skip downloading, and the mapper is built straight away
					// from an empty drawable map.
					if (options != null && options.shouldReturnUrlsForImageAssets())
					{
						imagesListener.onDownloadSuccess(new HashMap<String, Drawable>());
					}
					else
					{
						// Otherwise the mapper is built only after both images download; a failed
						// download reports code 0.
						new DownloadDrawablesAsync(imagesListener).execute(iconsHashMap);
					}
				}

				@Override
				public void onAdError(AdError adError)
				{
					// SDK errors are turned into an AdMob error code before being reported.
					listener.onAdFailedToLoad(Utils.adErrorToAdMobError(adError));
				}
			});
		}
	}

	@Override
	public void onDestroy()
	{
		// Null when nothing loaded, so there is nothing to destroy.
		if (nativeAdMapper != null)
		{
			nativeAdMapper.destroy();
		}
	}

	/**
	 * Pause and resume have nothing to act on here.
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
