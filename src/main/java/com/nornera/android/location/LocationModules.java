/*
 * Creates the scanners, providers and battery monitor, and owns the LifecycleGraph that
 * coordinates them. The constructor links every module as a dependent of this object, and
 * LocationController links itself above. start starts each module through the graph, which skips
 * any already running. stop suspends this node, so destruction waits until every module can stop.
 * destroy does nothing itself, and the graph then moves on to the controller.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.private_.BatteryMonitor;
import com.nornera.android.private_.BeaconProvider;
import com.nornera.android.private_.GpsProvider;
import com.nornera.android.private_.GpsScanManager;
import com.nornera.android.private_.WifiScanManager;
import com.nornera.android.private_.WifiScanner;

public class LocationModules implements LocationLifecycle
{
	private Context appContext;

	private WifiScanManager locationProvider;
	private GpsScanManager sensorManager;
	private BeaconProvider beaconProvider;
	private BatteryMonitor batteryMonitor;
	private GpsProvider gpsProvider;
	private WifiScanner wifiScanner;

	private LifecycleGraph lifecycle;

	public LocationModules(Context context)
	{

		// Keeps the application context rather than the context passed in.
		this.appContext = context.getApplicationContext();
		locationProvider = new WifiScanManager(this);
		// The GPS scan manager comes from its replaceable factory, while the other modules are
		// created directly.
		sensorManager = GpsScanManager.getFactory().createManager(this);
		gpsProvider = new GpsProvider(this);
		beaconProvider = new BeaconProvider(this);
		batteryMonitor = new BatteryMonitor(this);
		wifiScanner = new WifiScanner(this);

		lifecycle = new LifecycleGraph();

		// Links are made at construction, so every module node already has this object as parent
		// before anything starts.
		lifecycle.link(this, locationProvider);
		lifecycle.link(this, sensorManager);
		lifecycle.link(this, gpsProvider);
		lifecycle.link(this, beaconProvider);
		lifecycle.link(this, batteryMonitor);
		lifecycle.link(this, wifiScanner);
	}

	@Override
	public void start()
	{
		// Started in this order. The graph skips any module that is already running.
		lifecycle.start(locationProvider);
		lifecycle.start(sensorManager);
		lifecycle.start(gpsProvider);
		lifecycle.start(beaconProvider);
		lifecycle.start(batteryMonitor);
		lifecycle.start(wifiScanner);
	}

	/**
	 * Destroying this node has no effect of its own. The graph then tries to destroy the parent
	 * controller.
	 */
	@Override
	public void destroy()
	{

	}

	@Override
	public void stop()
	{
		// Suspends this node on the graph. Destruction happens only when all linked modules
		// can stop as well.
		lifecycle.suspend(this);
	}

	public WifiScanManager getLocationProvider()
	{
		return locationProvider;
	}

	public GpsScanManager getSensorManager()
	{
		return sensorManager;
	}

	public GpsProvider getGpsProvider()
	{
		return gpsProvider;
	}

	public BeaconProvider getBeaconProvider()
	{
		return beaconProvider;
	}

	public LifecycleGraph getLifecycle()
	{
		return lifecycle;
	}

	public BatteryMonitor getBatteryMonitor()
	{
		return batteryMonitor;
	}

	public WifiScanner getWifiScanner()
	{
		return wifiScanner;
	}

	public Context getAppContext()
	{
		return appContext;
	}

}
