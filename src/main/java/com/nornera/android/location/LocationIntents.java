/*
 * Static helpers that build intents for the location service. Location results are broadcast only
 * to the app's own package under a package-derived action. The service started and stopped notices
 * are broadcast with fixed actions. Wifi-unavailable, location-request and registration commands
 * are sent to NorneRaService through startService.
 */
package com.nornera.android.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.NorneRaService;
import com.nornera.android.core.communication.AuthToken;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData2;
import com.nornera.android.models.MessageInfo;
import com.nornera.android.private_.LocationMode;

public final class LocationIntents
{
	/**
	 * Builds a failed result: an empty LocationData2 plus two unsuccessful infos, one from the
	 * service source and one from the location source, the latter stamped with the current time.
	 */
	public static void broadcastLocationRequest(Context context)
	{
		ErrorMessage errorMessage = new ErrorMessage();

		MessageInfo clientInfo = new MessageInfo(MessageInfo.MessageSource.UBEE_SERVICE);
		clientInfo.setSuccessful(false);
		errorMessage.addInfo(clientInfo);

		MessageInfo locationInfo = new MessageInfo(MessageInfo.MessageSource.UBEE_LOCATION);
		locationInfo.setTimestamp(System.currentTimeMillis());
		locationInfo.setSuccessful(false);

		errorMessage.addInfo(locationInfo);

		LocationData2 location = new LocationData2();

		broadcastLocation(context, location, errorMessage);
	}

	/**
	 * setPackage keeps the broadcast inside the app. A null location or error message is simply
	 * left out of the extras.
	 */
	public static void broadcastLocation(Context context, LocationData2 location, ErrorMessage errorMessage)
	{
		Intent localIntent = new Intent(getLocationAction(context));
		localIntent.setPackage(context.getPackageName());

		if (location != null)
		{
			localIntent.putExtra("com.nornera.android.JT5FZJGG2BM5JURSRT09", location);
		}
		if (errorMessage != null)
		{
			localIntent.putExtra("com.nornera.android.N1FMO84AFN32KKZKQVWH", errorMessage);
		}

		context.sendBroadcast(localIntent);
	}

	/**
	 * Unlike broadcastLocation, this and notifyServiceStopped set no package, so any receiver
	 * registered for the action can get them.
	 */
	public static void notifyServiceStarted(Context context)
	{
		Intent localIntent = new Intent();
		localIntent.setAction("in.ubee.service.started");
		context.sendBroadcast(localIntent);
	}

	public static void notifyServiceStopped(Context context)
	{
		Intent localIntent = new Intent();
		localIntent.setAction("in.ubee.service.stopped");
		context.sendBroadcast(localIntent);
	}

	public static void sendWifiUnavailable(Context context, AuthToken authToken)
	{
		Intent intent = new Intent(context, NorneRaService.class);
		intent.setAction("in.ubee.message.wifi_unavailable");
		intent.putExtra("in.ubee.service.authentication_token", authToken);
		context.startService(intent);
	}

	public static void requestLocation(Context context, boolean force)
	{
		Intent intent = new Intent(context, NorneRaService.class);
		intent.setAction("in.ubee.service.request_location");
		// Sends the force flag as a boolean extra that the service reads for this action.
		intent.putExtra("service.advertisement.request_message_tag", force);
		context.startService(intent);
	}

	/**
	 * Mode and params are both optional. params is added after the mode, so a params key with the
	 * same name replaces the mode extra.
	 */
	public static void registerLocation(Context context, LocationMode locationMode, Bundle params)
	{
		Intent intent = new Intent(context, NorneRaService.class);
		intent.setAction("in.ubee.service.location.register");
		if (locationMode != null)
		{
			intent.putExtra("in.ubee.service.location.register_type", locationMode);
		}
		if (params != null)
		{
			intent.putExtras(params);
		}
		context.startService(intent);
	}

	public static void registerPowerSaving(Context context)
	{
		registerLocation(context, LocationMode.POWER_SAVING, null);
	}

	public static String getLocationAction(Context context)
	{
		// The package name is prefixed without a separator, e.g. "a.b" gives
		// "a.bcom.nornera.android.action.new_location_action". Sender and receivers must build
		// the action the same way.
		return context.getPackageName() + "com.nornera.android.action.new_location_action";
	}
}
