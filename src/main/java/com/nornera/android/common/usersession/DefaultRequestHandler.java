/*
 * Turns each incoming Event into an SdkEvent by choosing a builder from the event's runtime type.
 * Each result is stamped with device info from ConfigSettings and the current time from the
 * TimeProvider. The handler keeps only the two collaborators passed to its constructor, so every
 * call reads fresh device info and a fresh time.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.Nullable;

import com.nornera.android.core.util.time.TimeProvider;

public class DefaultRequestHandler implements RequestHandler
{
	private ConfigSettings configSettings;
	private TimeProvider clock;

	public DefaultRequestHandler(final ConfigSettings configSettings, final TimeProvider clock)
	{
		this.configSettings = configSettings;
		this.clock = clock;
	}

	@Override
	@Nullable
	public SdkEvent handle(Event event)
	{
		// Read once per call and shared by every branch except the privacy one, which asks for its
		// own device info.
		DeviceInfo deviceInfo = configSettings.getDeviceInfo();
		long timestamp = clock.currentTimeMillis();
		// The checks run top to bottom and the first matching instanceof wins, so an event that
		// matches two of these types gets the earlier builder. Reordering the branches can change
		// the output.
		if (event instanceof AppOpenInfo)
		{
			// Only device info and time are set here; the event object itself is not passed to the
			// builder, and the same holds for the first-opening branch.
			return new AppOpenEvent.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).build().toSdkEvent();
		}
		else if (event instanceof BackupDetectionEvent)
		{
			return BackupDetectionEvent2.builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setBackupInfo((BackupDetectionEvent) event).build().toSdkEvent();
		}
		else if (event instanceof CustomEvent)
		{
			return new CustomEvent2.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setEventData((CustomEvent) event).build().toSdkEvent();
		}
		else if (event instanceof DependenciesInfo)
		{
			return new DependenciesInfoEvent.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setDependenciesInfo((DependenciesInfo) event).build().toSdkEvent();
		}
		else if (event instanceof DeviceData)
		{
			return new DeviceInfoEvent.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setDeviceData((DeviceData) event).build().toSdkEvent();
		}
		else if (event instanceof GeneralData)
		{
			return new GeneralDataEvent.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setGeneralData((GeneralData) event).build().toSdkEvent();
		}
		else if (event instanceof TimestampedEvidence)
		{
			return new IrregularityEventRequest.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setEvidence(((TimestampedEvidence) event)).build().toSdkEvent();
		}
		else if (event instanceof FirstOpeningInfo)
		{
			return new FirstOpeningEvent.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).build().toSdkEvent();
		}
		else if (event instanceof PrivacyEvent2)
		{
			// Unlike every other branch, this one builds its device info with getDeviceInfo(false)
			// instead of the value shared by the rest.
			return new PrivacyEvent.Builder()
					.setDeviceInfo(configSettings.getDeviceInfo(false))
					.setTimestamp(timestamp)
					.setPrivacyData((PrivacyEvent2) event)
					.build()
					.toSdkEvent();
		}
		else if (event instanceof RequestPerformedEvent)
		{
			return new RequestPerformedEvent2.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setRequestData((RequestPerformedEvent) event).build().toSdkEvent();
		}
		else if (event instanceof SchedulerTriggeredEvent)
		{
			return new SchedulerTriggeredEvent2.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setTriggerData((SchedulerTriggeredEvent) event).build().toSdkEvent();
		}
		else if (event instanceof ScreenViewData)
		{
			return new ScreenViewEvent.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setScreenViewData((ScreenViewData) event).build().toSdkEvent();
		}
		else if (event instanceof SdkInitializationTimeEvent)
		{
			return new SdkInitializationTimeEvent2.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setInitData((SdkInitializationTimeEvent) event).build().toSdkEvent();
		}
		else if (event instanceof StorageEvent)
		{
			return new StorageOperationEvent.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setOperationData((StorageEvent) event).build().toSdkEvent();
		}
		else if (event instanceof UserSessionData)
		{
			return new UserSessionEvent.Builder().setDeviceInfo(deviceInfo).setTimestamp(timestamp).setUserSessionData((UserSessionData) event).build().toSdkEvent();
		}
		// Any event type not matched above yields null, so callers must check the result.
		return null;
	}
}
