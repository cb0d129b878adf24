package com.nornera.android.core.private_;

public interface ConsentListener
{
    void onConsentChanged(boolean consent);
}
