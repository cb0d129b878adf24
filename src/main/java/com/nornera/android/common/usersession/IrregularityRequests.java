/*
 * Builds the PeriodicRequestSettings for the irregularity job: the caller's interval, a 4-hour
 * default interval, and a separate retry job every 2 hours with at most 2 retries. The main job
 * and the retry job each have their own key, tag and id.
 */
package com.nornera.android.common.usersession;

import java.util.concurrent.TimeUnit;

public class IrregularityRequests
{
    public static final String REQUEST_NAME = "[Irregularity Manager Request]";
    public static final String REQUEST_KEY = "com.nornera.android.common.FSK79Q1TSH601LPQL58G";
    public static final String RETRY_NAME = "[Irregularity Manager Retry Request]";
    public static final String RETRY_KEY = "com.nornera.android.common.DZ2T7Y3LPPGQ1WVN49J5";

    private static final int REQUEST_ID = 5478087;
    /**
     * TimeUnit converts hours to milliseconds, so 4 hours becomes 14,400,000 and the 2-hour retry
     * below becomes 7,200,000.
     */
    private static final long REQUEST_TTL = TimeUnit.HOURS.toMillis(4);
    private static final int RETRY_ID = 2650888;
    private static final long RETRY_TTL = TimeUnit.HOURS.toMillis(2);
    private static final int MAX_RETRIES = 2;

    public static String LOG_TAG = "IrregularityManager";

    public static PeriodicRequestSettings createRequest(long interval)
    {
        // Each call builds a fresh settings object, and it is always enabled.
        return new PeriodicRequestSettings.PeriodicRequestSettingsBuilder()
                .setKey(REQUEST_KEY)
                .setTag(REQUEST_NAME)
                .setJobId(REQUEST_ID)
                .setInterval(interval)
                .setDefaultInterval(REQUEST_TTL)
                .setRetryKey(RETRY_KEY)
                .setRetryTag(RETRY_NAME)
                .setRetryJobId(RETRY_ID)
                .setMaxRetries(MAX_RETRIES)
                .setRetryInterval(RETRY_TTL)
                .setEnabled(true)
                .build();
    }
}
