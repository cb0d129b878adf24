package com.nornera.android.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.models.NotificationAd;
import com.nornera.android.private_.AdImpressionLogger;
import com.nornera.android.private_.SdkState;

/**
 * Pairs a NotificationAd with its downloaded bitmaps. The text and URL getters read the ad
 * directly.
 */
public final class NotificationAdResponse
{
	private static final String TAG = LogHelper.getTag(NotificationAdResponse.class);

	private final Bitmap mIcon;
	private final Bitmap mImage;

	private final NotificationAd mNotificationAd;

	private final AdImpressionLogger mVisualizationPerformer;

	/**
	 * Either bitmap can be null; NotificationAdLoader downloads one only when the ad has that URL.
	 */
	public NotificationAdResponse(@NonNull NotificationAd notificationAd,
								  @Nullable Bitmap icon,
								  @Nullable Bitmap image)
	{
		mIcon = icon;
		mImage = image;
		mNotificationAd = notificationAd;

		// One impression logger per response instance.
		mVisualizationPerformer = new AdImpressionLogger(notificationAd);
	}

	public Bitmap getIcon()
	{
		return mIcon;
	}

	/**
	 * Gets the bitmap remotely downloaded for the ad image.
	 */
	public Bitmap getImage()
	{
		return mImage;
	}

	public NotificationAd getNotificationAd()
	{
		return mNotificationAd;
	}

	/**
	 * @return the URL where the icon of the ad is hosted remotely.
	 */
	public String getIconUrl()
	{
		return mNotificationAd.getIconUrl();
	}

	/**
	 * @return the URL where the ad image is hosted remotely.
	 */
	public String getImageUrl()
	{
		return mNotificationAd.getImageUrl();
	}

	/**
	 * Gets the ad title.
	 *
	 * @return the ad title.
	 */
	public String getTitle()
	{
		return mNotificationAd.getTitle();
	}

	/**
	 * Gets the ad text.
	 *
	 * @return the ad text.
	 */
	public String getDescription()
	{
		return mNotificationAd.getDescription();
	}

	/**
	 * @return the URL where the html content of the ad can be downloaded. See {@link NotificationAdLoader}
	 */
	public String getHtmlUrl()
	{
		return mNotificationAd.getHtmlUrl();
	}

	/**
	 * @return the html content to be loaded into a webview. See {@link NotificationAdLoader}
	 */
	public String getHtmlContent()
	{
		return mNotificationAd.getHtmlContent();
	}

	/**
	 * Gets the ad content url.
	 *
	 * @return the ad content url.
	 */
	public String getContentUrl()
	{
		return mNotificationAd.getContentUrl();
	}

	/**
	 * Gets the ad deeplink.
	 *
	 * @return the ad deeplink url.
	 */
	public String getDeeplinkUrl()
	{
		return mNotificationAd.getDeeplinkUrl();
	}

	/**
	 * Handles a click on the ad by starting the activity that manages ad clicks.
	 *
	 * @param context the context.
	 */
	public void performClick(@NonNull final Context context)
	{
		// Anything thrown while resolving the target or starting the activity is logged, not
		// rethrown, so a click cannot crash the caller.
		try
		{
			AdClickTarget clickTarget = AdClickTarget.fromAdvertisementWithKey(mNotificationAd, "");
			AdActivity.startActivityToManageAdClick(context, mNotificationAd, clickTarget);
		} catch (Throwable exception)
		{
			Logger.logThrowable(TAG, exception, SdkState.Module.ADS);
		}
	}

	/**
	 * Should be called as soon as the ad becomes visible to the user.
	 *
	 * @param context the context.
	 */
	public void registerImpression(final Context context)
	{
		// Call when the ad actually becomes visible.
		mVisualizationPerformer.logImpression(context);
	}

}
