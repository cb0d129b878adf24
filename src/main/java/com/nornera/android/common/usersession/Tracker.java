/*
 * Holds the SDK's current CommonSdkConfig and answers the DeviceInfoSource config getters from it.
 * The config is built at construction from an optional JsonSource, or from defaults, and is
 * replaced each time a ConfigBundleEvent arrives once start has subscribed. Each replacement is
 * pushed to the time provider, connection monitor and optional state store, and announced as a
 * SettingsChangedEvent followed by an EventsConfigEvent. stop publishes the current events config
 * again.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.private_.ConnectionMonitor;
import com.nornera.android.core.private_.StateStore;

public class Tracker implements DeviceInfoSource
{

	@VisibleForTesting
	CommonSdkConfig config;

	@VisibleForTesting
	EventManager eventManager;

	@VisibleForTesting
	TimeProvider timeProvider;

	@VisibleForTesting
	ConnectionMonitor connectionMonitor;

	@VisibleForTesting
	SyncIntervals configProvider;

	@VisibleForTesting
	StateStore stateStore;

	/**
	 * Created once per tracker and handed to subscribe in start.
	 */
	@VisibleForTesting
	EventSubscriber<ConfigBundleEvent> subscriber;

	private Tracker(TrackerBuilder builder)
	{
		this.eventManager = builder.eventManager;
		this.timeProvider = builder.timeProvider;
		this.connectionMonitor = builder.connectionMonitor;
		this.configProvider = builder.configProvider;
		this.stateStore = builder.stateStore;

		subscriber = new EventSubscriber<>(SdkModules.CONFIGURATION_MODULE, Tracker.class.getSimpleName(), createListener());

		// A supplied source is clamped through configProvider just like later updates, so
		// configProvider must be set whenever a config source is; the default config skips
		// clamping.
		if (builder.configSource != null)
		{
			config = buildConfig(builder.configSource);
		}
		else
		{
			config = new CommonSdkConfig.CommonSdkConfigBuilder().build();
		}
	}

	@Override
	public void start()
	{
		// Config updates are received only after this call; before it, the getters return the
		// construction-time config.
		eventManager.subscribe(ConfigBundleEvent.class, subscriber);
	}

	@Override
	public void stop()
	{
		// Publishes the current events config under the name "common", the same event the listener
		// sends after each update.
		publishCommonEvent(config.getEventsConfig());
	}

	@Override
	public EventsConfig getEventsConfig()
	{
		return config.getEventsConfig();
	}

	@Override
	public EventsConfig getCriticalEventsConfig()
	{
		return config.getCriticalEventsConfig();
	}

	@Override
	public EventsConfig getErrorNotifierConfig()
	{
		return config.getErrorNotifierConfig();
	}

	@Override
	public ConfigHandlerConfig getConfigHandlerConfig()
	{
		return config.getConfigHandlerConfig();
	}

	@Override
	public PrivacyConfig getPrivacyConfig()
	{
		return config.getPrivacyConfig();
	}

	@Override
	public CoreConfig getCoreConfig()
	{
		return config.getCoreConfig();
	}

	@Override
	public UserSessionConfig getUserSessionConfig()
	{
		return config.getUserSessionConfig();
	}

	@Override
	public DeviceInfoConfig getDeviceInfoConfig()
	{
		return config.getDeviceInfoConfig();
	}

	private EventHandler<ConfigBundleEvent> createListener()
	{
		return new EventHandler<ConfigBundleEvent>()
		{
			@Override
			public void onEvent(ConfigBundleEvent event)
			{
				// The new config replaces the field first, so getters called by the later steps or
				// by subscribers handling the published events return it; device settings are
				// applied before SettingsChangedEvent goes out, and the events config is published
				// last.
				config = buildConfig(event.getConfigSource());

				applyDeviceSettings(config);
				publishConfigEvent(config);

				// The state store is optional; without one, the job scheduler and allow-while-idle
				// flags are not forwarded anywhere.
				if (stateStore != null)
				{
					CoreConfig coreConfig = config.getCoreConfig();
					stateStore.setJobSchedulerEnabled(coreConfig.isJobSchedulerEnabled());
					stateStore.setAllowWhileIdleEnabled(coreConfig.isAllowWhileIdleEnabled());
				}

				publishCommonEvent(config.getEventsConfig());
			}
		};
	}

	private CommonSdkConfig buildConfig(JsonSource source)
	{
		// Reads raw settings from the source, converts them to a config, then lets SyncIntervals
		// clamp it; the clamped result is what the tracker keeps.
		SettingsConfig settingsConfig = new SettingsConfig();
		settingsConfig.readFrom(source);
		return configProvider.clamp(settingsConfig.toConfig());
	}

	private void publishConfigEvent(CommonSdkConfig commonConfig)
	{
		SettingsChangedEvent event = new SettingsChangedEvent(commonConfig);
		eventManager.publish(event);
	}

	private void publishCommonEvent(EventsConfig eventsConfig)
	{
		EventsConfigEvent event = new EventsConfigEvent("common", eventsConfig);
		eventManager.publish(event);
	}

	private void applyDeviceSettings(CommonSdkConfig commonConfig)
	{
		// timeProvider and connectionMonitor are dereferenced without null checks, so both must be set
		// in the builder before a config event arrives.
		timeProvider.setServerTimestamp(commonConfig.getCoreConfig().getServerTimestamp());
		connectionMonitor.setRequestSigningEnabled(commonConfig.getCoreConfig().isRequestSigningEnabled());
	}

	/**
	 * All setters are optional when building, but eventManager is dereferenced by start, stop and
	 * each config update, and configProvider whenever a config is built from a source.
	 */
	public static class TrackerBuilder
	{

		private JsonSource configSource;
		private EventManager eventManager;
		private TimeProvider timeProvider;
		private ConnectionMonitor connectionMonitor;
		private SyncIntervals configProvider;
		private StateStore stateStore;

		public TrackerBuilder withConfigSource(JsonSource source)
		{
			this.configSource = source;
			return this;
		}

		public TrackerBuilder withEventManager(EventManager eventManager)
		{
			this.eventManager = eventManager;
			return this;
		}

		public TrackerBuilder withTimeProvider(TimeProvider timeProvider)
		{
			this.timeProvider = timeProvider;
			return this;
		}

		public TrackerBuilder withConnectionMonitor(ConnectionMonitor connectionMonitor)
		{
			this.connectionMonitor = connectionMonitor;
			return this;
		}

		public TrackerBuilder withConfigProvider(SyncIntervals configProvider)
		{
			this.configProvider = configProvider;
			return this;
		}

		public TrackerBuilder withStateStore(StateStore stateStore)
		{
			this.stateStore = stateStore;
			return this;
		}

		public Tracker build()
		{
			return new Tracker(this);
		}
	}

}
