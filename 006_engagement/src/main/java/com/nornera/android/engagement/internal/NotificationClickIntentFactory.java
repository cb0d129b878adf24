package com.nornera.android.engagement.internal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.nornera.android.private_.ContextHolder;

public class NotificationClickIntentFactory
{
    private final Class<? extends BroadcastReceiver> receiverClass;

    public NotificationClickIntentFactory(Class<? extends BroadcastReceiver> receiverClass)
    {
        this.receiverClass = receiverClass;
    }

    /**
     * The request code is fixed at 10 and FLAG_CANCEL_CURRENT is set. A new click intent therefore
     * cancels the previous pending one, and only the latest message's intent stays valid.
     */
    public PendingIntent createClickIntent(PushMessage message)
    {
        final Intent intent = new Intent(ContextHolder.getContext(), receiverClass);
        intent.setAction("com.android.nornera.ads.notification_click");
        intent.putExtra("com.android.nornera.ads.notification_click_extra", message);

        return PendingIntent.getBroadcast(
                ContextHolder.getContext(),
                10,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns null when the extra is absent. The extra key must match the one used in
     * createClickIntent.
     */
    public static PushMessage extractPushMessage(Intent intent)
    {
        if (intent.hasExtra("com.android.nornera.ads.notification_click_extra"))
        {
            return (PushMessage) intent.getSerializableExtra("com.android.nornera.ads.notification_click_extra");
        }
        return null;
    }
}
