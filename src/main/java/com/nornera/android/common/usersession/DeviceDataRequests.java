package com.nornera.android.common.usersession;

import java.util.concurrent.TimeUnit;

/**
 * Fixed settings for the periodic device data request and its retry, each with its own key, name
 * and job id.
 */
public class DeviceDataRequests
{
    public static final String REQUEST_NAME = "[Device Data Manager Request]";
    public static final String REQUEST_KEY = "com.nornera.android.common.2GDQQWW6GVZMEZ8Y4TIQ";
    public static final String RETRY_NAME = "[Device Data Manager Retry Request]";
    public static final String RETRY_KEY = "com.nornera.android.common.DNEH518RGEHWPI0HL5RC";

    private static final int REQUEST_ID = 6213094;
    private static final long REQUEST_FLEX = TimeUnit.HOURS.toMillis(4);
    private static final int RETRY_ID = 4087321;
    private static final long RETRY_BACKOFF = TimeUnit.HOURS.toMillis(2);
    private static final int MAX_RETRIES = 2;

    /**
     * Only the interval (the device-info collection period) varies per call. Up to 4 hours are
     * added to it at random; after a failed run the next comes 2 hours later, with at most 2
     * retries.
     */
    public static PeriodicRequestSettings createRequest(long interval)
    {
        return new PeriodicRequestSettings.PeriodicRequestSettingsBuilder()
                .setKey(REQUEST_KEY)
                .setTag(REQUEST_NAME)
                .setJobId(REQUEST_ID)
                .setInterval(interval)
                .setDefaultInterval(REQUEST_FLEX)
                .setRetryKey(RETRY_KEY)
                .setRetryTag(RETRY_NAME)
                .setRetryJobId(RETRY_ID)
                .setMaxRetries(MAX_RETRIES)
                .setRetryInterval(RETRY_BACKOFF)
                .setEnabled(true)
                .build();
    }
}
