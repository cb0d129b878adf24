/*
 * Builds the broadcast PendingIntent fired when a push notification is clicked, and reads the
 * message back from the delivered Intent. The message travels as a serializable extra under a
 * fixed key and action, aimed at the receiver class given to the constructor; extractPushMessage
 * undoes that.
 */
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
     * The request code comes from the message's id, so each message has its own click intent:
     * FLAG_CANCEL_CURRENT replaces only an earlier one of the same message.
     */
    public PendingIntent createClickIntent(PushMessage message)
    {
        final Intent intent = new Intent(ContextHolder.getContext(), receiverClass);
        intent.setAction("com.android.nornera.ads.notification_click");
        intent.putExtra("com.android.nornera.ads.notification_click_extra", message);

        return PendingIntent.getBroadcast(
                ContextHolder.getContext(),
                message.getId().hashCode(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns null when the extra is absent. A present extra is cast to PushMessage, so another
     * type under that key throws ClassCastException.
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
