/*
 * Builds the settings for the periodic remote configuration request and its retry task. Fixed task
 * ids, actions and labels are combined with a period and a backoff time read from the given
 * ConfigHandlerConfig.
 */
package com.nornera.android.common.usersession;

import java.util.concurrent.TimeUnit;

/**
 * Request generator for the repeating configuration request.
 */
public class RemoteConfigRequestFactory {

  public static final String REQUEST_LABEL = "[Remote Config Request]";

  public static final String REQUEST_ID =
      "com.nornera.android.common" + ".ZB6QFY2T71HZ3D7XXHKA";

  /**
   * The periodic and retry tasks carry distinct ids, actions and labels, so they can be told
   * apart.
   */
  private static final int REQUEST_JOB_ID = 3143458;

  // Flex interval of the periodic request: 4 hours.
  private static final long REQUEST_INTERVAL_MS = TimeUnit.HOURS.toMillis(4);

  public static final String RETRY_LABEL = "[Remote Config Retry Request]";

  public static final String RETRY_ID = "com.nornera.android.common.8L74OZECJGZELMEXIVLN";

  private static final int RETRY_JOB_ID = 7349223;

  /**
   * Passed to the settings as the retry limit.
   */
  private static final int MAX_RETRIES = 5;

  public static String LOG_TAG = "RemoteConfig";

  public static PeriodicRequestSettings createRequest(ConfigHandlerConfig configHandlerConfig) {

    // The period comes from the config while the flex stays fixed at REQUEST_INTERVAL_MS, and
    // opportunistic updates are switched on.
    return new PeriodicRequestSettings.PeriodicRequestSettingsBuilder()
        .setPeriodicTaskAction(REQUEST_ID)
        .setPeriodicTaskDescription(REQUEST_LABEL)
        .setPeriodicTaskId(REQUEST_JOB_ID)
        .setPeriod(configHandlerConfig.getSelfUpdateTime())
        .setPeriodFlex(REQUEST_INTERVAL_MS)
        .setRetryTaskAction(RETRY_ID)
        .setRetryTaskDescription(RETRY_LABEL)
        .setRetryTaskId(RETRY_JOB_ID)
        .setMaxRetries(MAX_RETRIES)
        .setBackoffTime(configHandlerConfig.getBackoffTime())
        .setOpportunisticUpdatesEnabled(true)
        .build();

  }
}
