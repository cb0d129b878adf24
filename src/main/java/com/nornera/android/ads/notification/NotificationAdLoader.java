package com.nornera.android.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.core.views.NorneRaWebView;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.models.NotificationAd;
import com.nornera.android.private_.CompletionCounter;
import com.nornera.android.private_.HttpLoader;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.profile.AdProfile;
import com.nornera.android.core.exception.NorneRaException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads one notification ad's resources at a time and reports the result on the UI thread.
 */
public class NotificationAdLoader
{

	private static final String LOG_TAG = LogHelper.getTag(NotificationAdLoader.class);

	public interface Listener
	{
		void onAdLoaded(NotificationAdResponse ad);

		void onAdError(NorneRaException exception);
	}

	private final Listener listener;

	private CompletionCounter completionCounter;

	/**
	 * True from a successful load call until onComplete or an error resets it; while true, load returns false.
	 */
	private AtomicBoolean loading;

	private Bitmap iconBitmap;

	private Bitmap imageBitmap;

	private NotificationAd notificationAd;

	public NotificationAdLoader(@Nullable final Listener listener)
	{
		this.listener = listener;
		this.loading = new AtomicBoolean(false);

		// Define actions to be performed once all resources have been loaded
		this.completionCounter = new CompletionCounter()
		{
			@Override
			protected void onComplete()
			{
				ThreadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(listener != null)
						{
							NotificationAdResponse responseAd = new NotificationAdResponse(notificationAd, iconBitmap, imageBitmap);
							listener.onAdLoaded(responseAd);
						}
						// Reset after the listener runs, so a load started inside onAdLoaded
						// returns false.
						loading.set(false);
					}
				});
			}
		};
	}

	/**
	 * Start the loading for a notification ad, with all resources that need to be downloaded from the server.
	 * Given a NotificationAd object it loads:
	 * - Remote icon image
	 * - Remote banner image
	 * - HTML preview loaded in a web view
	 * @param context the context in which it's running. Used to load the html that's being loaded
	 *                for preview of the web view, if the ad happens to provide it.
	 * @param notificationAd with the notification ad to load.
	 * @return true if the loading started, false if another ad is already being loaded.
	 */
	public boolean load(@NonNull final Context context, @NonNull NotificationAd notificationAd)
	{
		// Check if we're already trying to load a notification ad
		if(loading.compareAndSet(false, true))
		{
			// Save a reference to the ad we're loading to write it to the response later
			this.notificationAd = notificationAd;

			// Count the resources to be loaded
			int resourceCount = 0;

			// The HTML content is only loaded when the deeplink cannot be handled
			final boolean shouldLoadHttpContent = !AdProfile.canHandleUrl(context, this.notificationAd.getDeeplinkUrl());
			if(shouldLoadHttpContent)
			{
				// Every resource counted here calls countDown exactly once when it succeeds.
				resourceCount++;
			}

			if(this.notificationAd.getIconUrl() != null)
				resourceCount++;

			if(this.notificationAd.getImageUrl() != null)
				resourceCount++;

			// Set before any download starts, so no countDown can run ahead of the count.
			completionCounter.setCount(resourceCount);

			// HTML content loading
			if(shouldLoadHttpContent)
			{
				// WebView instances are created and used on the UI thread.
				ThreadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							NorneRaWebView webView = new NorneRaWebView(context);
							webView.setLoadTimeout(25);
							webView.setWebViewClient(new WebViewClient()
							{
								@Override
								public void onPageFinished(final WebView view, String url)
								{
									completionCounter.countDown();
									// The preview web view is not kept, so release it once its load ends.
									view.post(new Runnable()
									{
										@Override
										public void run()
										{
											view.destroy();
										}
									});
								}

								@Override
								public void onReceivedError(@NonNull final WebView webView, int errorCode, String description, String failingUrl)
								{
									notifyError(new NorneRaException(description));
								}
							});

							// Load HTML into the webView
							if(!PermissionUtils.isNullOrEmpty(NotificationAdLoader.this.notificationAd.getHtmlContent()))
							{
								webView.loadData(NotificationAdLoader.this.notificationAd.getHtmlContent(), "text/html", "UTF-8");
							} else
							{
								webView.loadUrl(NotificationAdLoader.this.notificationAd.getHtmlUrl());
							}

						} catch (Throwable th)
						{
							Logger.logThrowable(LOG_TAG, th, SdkState.Module.ADS, true);
							// Failures while building or loading the web view reach the listener
							// as an error.
							notifyError(new NorneRaException("Notification ad resources download has failed", th));
						}
					}
				});
			}

			// Load Image if it exists
			if(this.notificationAd.getImageUrl() != null)
			{
				HttpLoader.load(context, this.notificationAd.getImageUrl(), new LoadCallback<Bitmap>()
				{
					@Override
					public void onLoaded(Bitmap result)
					{
						// Stored before countDown so onComplete sees it.
						imageBitmap = result;
						completionCounter.countDown();
					}

					@Override
					public void onError(NorneRaException exception)
					{
						notifyError(exception);
					}
				});
			}

			// Load Icon if it exists
			if(this.notificationAd.getIconUrl() != null)
			{
				HttpLoader.load(context, this.notificationAd.getIconUrl(), new LoadCallback<Bitmap>()
				{
					@Override
					public void onLoaded(Bitmap result)
					{
						iconBitmap = result;
						completionCounter.countDown();
					}

					@Override
					public void onError(NorneRaException exception)
					{
						notifyError(exception);
					}
				});
			}

			return true;
		}

		return false;
	}

	private void notifyError(NorneRaException ex)
	{
		// The listener is optional; errors are dropped when it is null.
		if(listener != null)
		{
			listener.onAdError(ex);
		}
		loading.set(false);
	}

}
