package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.NorneRaReceiver;

/**
 * A {@link BroadcastReceiver} subclass that forwards the received intents to the install
 * tracking handler.
 */
public class InstallTrackerReceiver extends BroadcastReceiver {
    private InstallReferrerReceiver mReceiverHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lazily creates the handler once per receiver instance, with double-checked locking on
        // NorneRaReceiver.class.
        if (mReceiverHandler == null) {
            synchronized (NorneRaReceiver.class) {
                if (mReceiverHandler == null) {
                    mReceiverHandler = InstallReferrerReceiver.getInstance().create();
                }
            }
        }

        mReceiverHandler.handleIntent(context, intent);
    }
}
