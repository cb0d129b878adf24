/*
 * Builds StorageConfig objects for three log stores: error notifier, analytics and critical
 * events. Each factory method returns a new config from a fixed manager id, database name,
 * database version and endpoint, all held in static constants.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.DefaultEndpoints;
import com.nornera.android.core.private_.Endpoint;

/**
 * Provides storage configurations for logs.
 */
public class LogStorageConfigs
{

	private static final String errorNotifierLogsName = "InLocoErrorNotifierLogs";
	public static final String errorNotifierDbName = "InLocoErrorNotifierDB";
	private static final int errorNotifierDbVersion = 2;
	/**
	 * Endpoints are resolved once, when the class loads, and reused by every config built
	 * afterwards.
	 */
	private static final Endpoint errorNotifierKey = DefaultEndpoints.errorNotifier();

	private static final String analyticsLogsName = "NorneRaAnalyticsLogs";
	/**
	 * For analytics, the manager id and the database name are the same string.
	 */
	public static final String analyticsDbName = "NorneRaAnalyticsLogs";
	private static final int analyticsDbVersion = 3;
	private static final Endpoint analyticsKey = Endpoint.analytics();

	private static final String criticalEventsLogsName = "NorneRaCriticalEventsLogs";
	public static final String criticalEventsDbName = "NorneRaCriticalEventsDB";
	private static final int criticalEventsDbVersion = 1;
	private static final Endpoint criticalEventsKey = Endpoint.criticalEvents();

	public static StorageConfig errorNotifierConfig()
	{
		// Builds a new instance on every call, so callers do not share a config object.
		return new StorageConfig.Builder()
				.setManagerId(errorNotifierLogsName)
				.setDbName(errorNotifierDbName)
				.setDbVersion(errorNotifierDbVersion)
				.setEndpoint(errorNotifierKey)
				.build();
	}

	public static StorageConfig analyticsConfig()
	{
		return new StorageConfig.Builder()
				.setManagerId(analyticsLogsName)
				.setDbName(analyticsDbName)
				.setDbVersion(analyticsDbVersion)
				.setEndpoint(analyticsKey)
				.build();
	}

	public static StorageConfig criticalEventsConfig()
	{
		return new StorageConfig.Builder()
				.setManagerId(criticalEventsLogsName)
				.setDbName(criticalEventsDbName)
				.setDbVersion(criticalEventsDbVersion)
				.setEndpoint(criticalEventsKey)
				.build();
	}
}
