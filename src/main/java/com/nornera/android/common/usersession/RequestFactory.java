/*
 * Builds PeriodicRequestSettings for three scheduled uploads: events, critical events and error
 * notifier. All three have the same shape: the interval comes from
 * EventsConfig.getTentativeTransmissionsInterval, with a 4 hour default, 5 retries and a 2 hour
 * retry interval. Only the key, tag and job id of each main request and its retry request differ.
 */
package com.nornera.android.common.usersession;

import java.util.concurrent.TimeUnit;

public class RequestFactory
{
	public static final String errorNotifierTag = "[Error Notifier Request]";
	public static final String errorNotifierRequestKey = "com.nornera.android.common.DNYNW94VYG9WGL12N8Z0";
	/**
	 * Each main and retry request has its own key, tag and job id, and all six job ids are
	 * distinct.
	 */
	private static final int errorNotifierJobId = 97031936;

	public static final String errorNotifierRetryTag = "[Error Notifier Retry Request]";
	public static final String errorNotifierRetryKey = "com.nornera.android.common.6NH0GJ7LDZ1OZ3QB7IBO";
	private static final int errorNotifierRetryJobId = 515665587;

	public static final String eventsTag = "[Events Request]";
	public static final String eventsKey = "com.nornera.android.common.1WWDRBGQB1DXFRHOHO6C";
	private static final int eventsJobId = 342523560;

	public static final String eventsRetryTag = "[Events Retry Request]";
	public static final String eventsRetryKey = "com.nornera.android.common.FQUWPCT6JTFCEWBRS9M2";
	private static final int eventsRetryJobId = 43381171;

	public static final String criticalEventsTag = "[Critical Events Request]";
	public static final String criticalEventsKey = "com.nornera.android.common.IDC6GL1SJLA3YKSHRLLS";
	private static final int criticalEventsJobId = 723806000;

	public static final String criticalEventsRetryTag = "[Critical Events Retry Request]";
	public static final String criticalEventsRetryKey = "com.nornera.android.common.OJH6JZ4BW8PLVCMXLPFM";
	private static final int criticalEventsRetryJobId = 335115933;

	/**
	 * Shared by all three builders.
	 */
	private static final int maxRetries = 5;
	/**
	 * 4 hours is 14,400,000 ms, and the retry interval below is 2 hours, or 7,200,000 ms.
	 */
	private static final long defaultInterval = TimeUnit.HOURS.toMillis(4);
	private static final long retryInterval = TimeUnit.HOURS.toMillis(2);

	public static PeriodicRequestSettings buildEventsRequest(EventsConfig eventsConfig)
	{

		// The interval is the only value taken from eventsConfig, and every request is built
		// enabled.
		return new PeriodicRequestSettings.PeriodicRequestSettingsBuilder()
				.setKey(eventsKey)
				.setTag(eventsTag)
				.setJobId(eventsJobId)
				.setInterval(eventsConfig.getTentativeTransmissionsInterval())
				.setDefaultInterval(defaultInterval)
				.setRetryKey(eventsRetryKey)
				.setRetryTag(eventsRetryTag)
				.setRetryJobId(eventsRetryJobId)
				.setMaxRetries(maxRetries)
				.setRetryInterval(retryInterval)
				.setEnabled(true)
				.build();
	}

	public static PeriodicRequestSettings buildCriticalEventsRequest(EventsConfig eventsConfig)
	{

		return new PeriodicRequestSettings.PeriodicRequestSettingsBuilder()
				.setKey(criticalEventsKey)
				.setTag(criticalEventsTag)
				.setJobId(criticalEventsJobId)
				.setInterval(eventsConfig.getTentativeTransmissionsInterval())
				.setDefaultInterval(defaultInterval)
				.setRetryKey(criticalEventsRetryKey)
				.setRetryTag(criticalEventsRetryTag)
				.setRetryJobId(criticalEventsRetryJobId)
				.setMaxRetries(maxRetries)
				.setRetryInterval(retryInterval)
				.setEnabled(true)
				.build();
	}

	public static PeriodicRequestSettings buildErrorNotifierRequest(EventsConfig eventsConfig)
	{

		// The error notifier also takes its interval from the events config, so all three requests
		// follow the same configured interval.
		return new PeriodicRequestSettings.PeriodicRequestSettingsBuilder()
				.setKey(errorNotifierRequestKey)
				.setTag(errorNotifierTag)
				.setJobId(errorNotifierJobId)
				.setInterval(eventsConfig.getTentativeTransmissionsInterval())
				.setDefaultInterval(defaultInterval)
				.setRetryKey(errorNotifierRetryKey)
				.setRetryTag(errorNotifierRetryTag)
				.setRetryJobId(errorNotifierRetryJobId)
				.setMaxRetries(maxRetries)
				.setRetryInterval(retryInterval)
				.setEnabled(true)
				.build();
	}
}
