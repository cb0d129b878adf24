package com.nornera.android.engagement;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * The push services a device can receive messages through. A constant's name is the provider name
 * sent with the device registration.
 */
@ApiAccess
public enum PushProviders
{
    FIREBASE,
    AMAZON_SNS,
    WEBHOOK,
    AIRSHIP
}
