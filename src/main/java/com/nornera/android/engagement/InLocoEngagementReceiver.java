/*
 * Receives broadcasts and passes each intent to an engagement handler. The receiver builds the
 * handler through its factory on the first broadcast and reuses it afterwards.
 */
package com.nornera.android.engagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class InLocoEngagementReceiver extends BroadcastReceiver
{
    private EngagementIntentHandler receiverHandler;

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (receiverHandler == null)
        {
            receiverHandler = EngagementIntentHandler.create();
        }
        receiverHandler.handleIntent(context, intent);
    }
}
