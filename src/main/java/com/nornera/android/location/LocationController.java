/*
 * Runs the location feature of the service as a LocationLifecycle node that is parent of
 * LocationModules in the modules' own LifecycleGraph. initialize starts the controller through the
 * graph, which calls start() and starts the modules, and creates the coordinator once. Received
 * locations go through LocationUtils.processLocation to the coordinator, and handleLocation
 * broadcasts results through LocationIntents. Idle shutdown uses a DelayedTask that runs
 * checkAndStop after the configured stop delay. checkAndStop either stops the running tree or
 * calls destroy, which stops the service.
 */
package com.nornera.android.location;

import com.nornera.android.NorneRaService;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationData2;
import com.nornera.android.models.MessageInfo;
import com.nornera.android.private_.BackgroundHandler;
import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.ConnectionChecker;
import com.nornera.android.private_.DelayedTask;
import com.nornera.android.private_.LocationCoordinator;
import com.nornera.android.private_.LocationMode;
import com.nornera.android.private_.LocationReceiver;
import com.nornera.android.private_.LocationUtils;
import com.nornera.android.private_.ScanResult2;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.SensorEvent2;
import com.nornera.android.private_.SensorListener;
import com.nornera.android.private_.WifiScanListener;

import java.util.List;

/**
 * Orchestrates the location modules of the service and broadcasts the locations it receives.
 */
public class LocationController implements LocationLifecycle, SensorListener, LocationReceiver, WifiScanListener
{
	private static final String TAG = LogHelper.getTag(LocationController.class);

	private NorneRaService service;

	private LocationModules locationModules;
	private LocationCoordinator coordinator;
	private LocationMode mode;
	private DelayedTask scheduler;
	/**
	 * Connectivity seen at the last non-null sensor event. It starts false, so the first connected
	 * event triggers a request.
	 */
	private boolean locationEnabled;

	public LocationController(NorneRaService service, BackgroundHandler handler)
	{
		this.service = service;
		locationModules = new LocationModules(this.service);
		// Makes this controller the parent of the modules, so destroying the modules node walks up
		// and can destroy the controller.
		locationModules.getLifecycle().link(this, locationModules);
		mode = LocationMode.POWER_SAVING;

		scheduler = new DelayedTask(handler, new Runnable()
		{
			@Override
			public void run()
			{
				checkAndStop();
			}
		});
	}

	public void initialize()
	{
		// The graph calls start() only when the node is not yet running, so repeated initialize
		// calls neither restart modules nor replace the coordinator.
		locationModules.getLifecycle().start(this);
		if (coordinator == null)
		{
			coordinator = new LocationCoordinator(locationModules, this);
		}
	}

	@Override
	public void onLocationReceived(LocationData2 location, LocationData rawLocation, ErrorMessage errorMessage)
	{
		MessageInfo messageInfo = new MessageInfo(MessageInfo.MessageSource.UBEE_SERVICE);
		messageInfo.setSuccessful(true);

		// The service source is marked successful before processing, so errorMessage and location
		// must be non-null.
		errorMessage.addInfo(messageInfo);

		if (location.hasLocation())
		{
			Logger2.logInfo("Location Received");
		}
		else
		{
			Logger2.logInfo("No location available");
		}

		LocationUtils.processLocation(location, errorMessage);
		// initialize must have run first, since the coordinator is used without a null check.
		coordinator.onLocation(location, errorMessage);
	}

	@Override
	public void onSensorChanged(SensorEvent2 event, long timestamp)
	{
		if (event != null)
		{
			boolean hasConnection = ConnectionChecker.isConnected(service);

			// A request fires only on a transition: the previous event had no connection and this
			// one does. A run of connected events triggers one request.
			if (!locationEnabled && hasConnection)
			{
				requestLocation(false);
			}

			locationEnabled = hasConnection;
		}
	}

	public void handleLocation(LocationData2 location, ErrorMessage errorMessage)
	{
		dispatchLocation(location, errorMessage);
	}

	public void onWifiScan(List<ScanResult2> scanResults, long timestamp)
	{
	}

	private void dispatchLocation(LocationData2 location, ErrorMessage errorMessage)
	{
		broadcastLocation(location, errorMessage);
	}

	private void broadcastLocation(LocationData2 location, ErrorMessage errorMessage)
	{
		LocationIntents.broadcastLocation(service, location, errorMessage);
	}

	public void requestLocation(boolean checkForUpdate)
	{
		// A forced registration happens when the caller asks for it or when LocationUtils decides
		// the request must be forced.
		locationModules.getBeaconProvider().register(this, checkForUpdate ||
				LocationUtils.shouldForceRequest(service));
	}

	/**
	 * The same mode is a no-op. Otherwise both providers are unregistered and then re-registered
	 * by mode: POWER_SAVING registers nothing, CROWDSOURCING registers beacon and wifi, and any
	 * other mode registers beacon only.
	 */
	public void setMode(LocationMode newMode)
	{
		if (mode == newMode)
		{
			return;
		}

		mode = newMode;

		if (coordinator != null)
		{
			coordinator.setMode(newMode);
		}

		locationModules.getBeaconProvider().unregister(this);
		locationModules.getLocationProvider().unregister(this);

		if (mode != LocationMode.POWER_SAVING)
		{
			locationModules.getBeaconProvider().register(this, LocationUtils.beaconOptionFor(service, mode));

			if (mode == LocationMode.CROWDSOURCING)
			{
				locationModules.getLocationProvider().register(this, LocationUtils.wifiOptionFor(service, mode));
			}
		}
	}

	/**
	 * On a crash the tree is stopped, the exception is logged, and a failed empty location is
	 * broadcast so receivers still get a result.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		locationModules.getLifecycle().stop(this);
		Logger.logException(TAG, ex, SdkState.Module.LOCATION);
		LocationIntents.broadcastLocationRequest(service);
	}

	/**
	 * Only suspends the controller's node. Actual destruction still waits for the graph's
	 * dependent rules.
	 */
	public void stopIfIdle()
	{
		boolean hasActiveSession = (coordinator != null && coordinator.isActive());

		if (!hasActiveSession)
		{
			locationModules.getLifecycle().suspend(this);
		}
	}

	/**
	 * Only power-saving mode schedules the delayed stop check. Other modes keep scanning.
	 */
	public synchronized void resumeScanning()
	{
		if (mode == LocationMode.POWER_SAVING)
		{
			scheduler.schedule(ConfigManager.getServiceConfig(service).getStopDelay());
		}
	}

	public synchronized void pauseScanning()
	{
		scheduler.cancel();
	}

	/**
	 * Unlike resumeScanning, this schedules the stop check whatever the mode is.
	 */
	public synchronized void restartScanning()
	{
		scheduler.schedule(ConfigManager.getServiceConfig(service).getStopDelay());
	}

	@Override
	public void start()
	{
		locationModules.getLifecycle().start(locationModules);
		locationModules.getBatteryMonitor().addListener(this);
	}

	/**
	 * Called through the graph's stopTree. It also cancels any pending stop check so that check
	 * cannot run again.
	 */
	@Override
	public void stop()
	{
		locationModules.getBatteryMonitor().removeListener(this);
		scheduler.cancel();

		if (coordinator != null)
		{
			coordinator.stop();
		}
	}

	@Override
	public void destroy()
	{
		LocationUtils.clearState();
		service.stopSelf();
	}

	/**
	 * While the node is running, this only calls stop() down the tree, because the running flag
	 * stays set. Once the graph has destroyed the node, the next call destroys directly.
	 */
	public void checkAndStop()
	{
		if (locationModules.getLifecycle().isRunning(this))
		{
			locationModules.getLifecycle().stop(this);
		}
		else
		{
			destroy();
		}
	}
}
