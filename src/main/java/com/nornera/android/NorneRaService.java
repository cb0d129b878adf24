/*
 * Runs location work on a dedicated BackgroundHandler thread. onCreate starts that handler and
 * builds a LocationController that shares it. onStartCommand posts each intent to the handler, so
 * intents are handled off the main thread, one at a time, in arrival order. onHandleIntent maps
 * each action to controller calls. Failures funnel into uncaughtException, which logs, broadcasts
 * a location request and asks the controller to check and stop.
 */
package com.nornera.android;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nornera.android.core.communication.AuthToken;
import com.nornera.android.location.LocationController;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.log.Logger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.AdValidatorBase;
import com.nornera.android.private_.BackgroundHandler;
import com.nornera.android.private_.LocationMode;
import com.nornera.android.private_.ServiceLocator;
import com.nornera.android.private_.SdkState;

/**
 * Service that handles the location requests of the SDK.
 */
@SuppressLint("Registered")
public final class NorneRaService extends Service implements Thread.UncaughtExceptionHandler
{

    private static final String TAG = LogHelper.getTag(NorneRaService.class);
		
	private BackgroundHandler mMessageHandler;
	private LocationController mServiceManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		try
		{
			// The handler is created and started before the controller, which receives it.
			mMessageHandler = new BackgroundHandler("NorneRa Service", this);
			mMessageHandler.start();

			mServiceManager = new LocationController(this, mMessageHandler);
		} catch (Throwable t)
		{
			// If construction fails here, mServiceManager may stay null. The resulting exception
			// in uncaughtException is swallowed by its inner catch.
			uncaughtException(Thread.currentThread(), t);
		}

	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		// Handle the intent through the message handler.
		mMessageHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The null check skips any start call that delivers no intent.
					if (intent != null)
					{
						onHandleIntent(intent);
					}
				} catch (Exception ex)
				{
					// Only Exception is caught here; an Error escapes the runnable.
					uncaughtException(Thread.currentThread(), ex);
				}
			}
		});

		// The service is not restarted if killed
		return Service.START_NOT_STICKY;
	}
	
	private void onHandleIntent(Intent intent) throws Exception {
		// While the LOCATION module cannot start, every intent, whatever its action, results in a
		// broadcast and a stop check instead.
		if (!SdkState.Module.LOCATION.canStart()) {
			LocationIntents.broadcastLocationRequest(this);

			// check and stop service
			mServiceManager.checkAndStop();

		} else {
			String action = intent.getAction();
			// An intent with no action simply restarts scanning.
			if (action == null)
				mServiceManager.restartScanning();
			else {
				switch (action) {
					case "in.ubee.message.wifi_unavailable":
						// The token is validated and installed as the communicator before scanning
						// restarts, so the restarted scan uses it.
						AuthToken token = (AuthToken) intent.getSerializableExtra("in.ubee.service.authentication_token");
						AdValidatorBase.validate(token, "Location client Identification");
						ServiceLocator.setCustomCommunicator(token);

						mServiceManager.restartScanning();

						LocationIntents.notifyServiceStarted(this);
						break;
					case "in.ubee.service.stop":
						mServiceManager.checkAndStop();
						break;
					case "in.ubee.service.request_location":
						// initialize runs first. The message tag defaults to false, and scanning
						// is resumed before the location is requested.
						mServiceManager.initialize();
						boolean messageTag = intent.getBooleanExtra("service.advertisement.request_message_tag", false);
						mServiceManager.resumeScanning();
						mServiceManager.requestLocation(messageTag);
						break;
					case "in.ubee.service.location.register":
						mServiceManager.initialize();

						LocationMode mode = (LocationMode) intent.getSerializableExtra("in.ubee.service.location.register_type");
						mServiceManager.setMode(mode);

						// Any mode other than POWER_SAVING pauses scanning, including null when
						// the extra is missing; POWER_SAVING restarts it.
						if (mode != LocationMode.POWER_SAVING)
							mServiceManager.pauseScanning();
						else
							mServiceManager.restartScanning();
						break;
					// These actions and any unknown one are accepted and ignored.
					case "in.ubee.service.location.extras_location_goals":
					case "in.ubee.service.update.extras":
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// The handler may be null if onCreate failed before creating it.
			if (mMessageHandler != null) {
				mMessageHandler.quit();
			}
			LocationIntents.notifyServiceStopped(getApplicationContext());
		} catch (Throwable t)
		{
			uncaughtException(Thread.currentThread(), t);
		}
		super.onDestroy();
	}

	/**
	 * Returning null means clients cannot bind; the service is driven only through start intents.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Logging comes first so the error is recorded even if the recovery steps below fail.
		Logger.logError(TAG, ex, SdkState.Module.LOCATION);
		try
		{
			LocationIntents.broadcastLocationRequest(this);

			// check and stop service
			mServiceManager.checkAndStop();
		} 
		catch (Throwable t) 
		{
			// ignored, already in the error flow
		}
	}
}
