package com.nornera.android.engagement.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.RequestCallback;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.engagement.InLocoEngagementReceiver;

/**
 * Shows a push message as a system notification: downloads its icon and banner, posts the
 * notification on the given channel (else the SDK's own) with a click intent to
 * InLocoEngagementReceiver, then registers it as presented. Without its icon nothing is shown.
 */
public class PushNotificationPresenter implements NotificationPresenter
{
    static final String DEFAULT_CHANNEL = "com.nornera.android.engagement.notifications";

    private final Context context;

    private final EngageImageLoader imageLoader;

    private final NotificationClickIntentFactory clickIntentFactory;

    private final RemoteConfigService controller;

    public PushNotificationPresenter(Context context, EngageImageLoader imageLoader, RemoteConfigService controller)
    {
        this.context = context.getApplicationContext();
        this.imageLoader = imageLoader;
        this.clickIntentFactory = new NotificationClickIntentFactory(InLocoEngagementReceiver.class);
        this.controller = controller;
    }

    @Override
    public void present(final PushMessage message, final int iconResource, final int notificationId,
                        final String channelId, final RequestCallback<Void> callback)
    {
        imageLoader.loadImages(message.getContent(), new EngageImageLoader.ImageLoadCallback()
        {
            @Override
            public void onSuccess(NotificationImages images)
            {
                show(message, images, iconResource, notificationId, channelId);
                controller.registerNotificationPresented(message, callback);
            }

            @Override
            public void onError(RequestError error)
            {
                DevLogger.w("Could not present the notification: its images failed to load. " + error.getMessage());
                if (callback != null)
                {
                    callback.onFailure(error);
                }
            }
        });
    }

    private void show(PushMessage message, NotificationImages images, int iconResource, int notificationId,
                      String channelId)
    {
        PushMessage.Content content = message.getContent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel(channelId))
                .setSmallIcon(iconResource)
                .setLargeIcon(images.getIcon())
                .setContentTitle(content.getTitle())
                .setContentText(content.getMessage())
                .setAutoCancel(true)
                .setContentIntent(clickIntentFactory.createClickIntent(message));
        if (images.getBanner() != null)
        {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(images.getBanner())
                    .setSummaryText(content.getMessage()));
        }
        else
        {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content.getMessage()));
        }
        Notification notification = builder.build();
        notificationManager().notify(notificationId, notification);
    }

    /**
     * The app's channel when it names one; else the SDK's, made on first use (Android 8 and later).
     */
    private String channel(String channelId)
    {
        if (channelId != null)
        {
            return channelId;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationManager().createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return DEFAULT_CHANNEL;
    }

    private NotificationManager notificationManager()
    {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
