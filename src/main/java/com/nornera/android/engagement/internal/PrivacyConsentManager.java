package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.ConsentListener;
import com.nornera.android.core.private_.ConsentManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the user gave privacy consent (as the options held it at start), and the parts that
 * hear when it changes (the registration, the analytics).
 */
public class PrivacyConsentManager implements ConsentManager
{
    private final List<ConsentListener> listeners = new CopyOnWriteArrayList<>();

    private volatile boolean consentGiven;

    public PrivacyConsentManager(boolean consentGiven)
    {
        this.consentGiven = consentGiven;
    }

    @Override
    public void addConsentListener(ConsentListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public boolean isConsentGiven()
    {
        return consentGiven;
    }

    /**
     * Called after the options' consent changed: without consent the SDK skips sending the data
     * that needs it.
     */
    public void onPrivacyConsentChanged(boolean skipInitialDataSending)
    {
        consentGiven = !skipInitialDataSending;
        for (ConsentListener listener : listeners)
        {
            listener.onConsentChanged(consentGiven);
        }
    }
}
