/*
 * Assembles the location providers of the SDK around one ComponentManager. The constructor creates
 * the update manager and the fused, geofence, activity and retail providers, gives each of them
 * this module, and registers each one as a dependency of the module. onStart starts the update
 * manager and the fused, activity and retail providers through the manager. onStop asks the same
 * manager to destroy the module itself.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.private_.ActivityProvider;
import com.nornera.android.private_.FusedProvider;
import com.nornera.android.private_.GeofenceProvider;
import com.nornera.android.private_.LocationUpdateManager;
import com.nornera.android.private_.RetailProvider;

public class LocationModule implements LocationComponent
{

  private Context context;
  private LocationUpdateManager locationManager;
  private FusedProvider fusedProvider;
  private ActivityProvider activityProvider;
  private GeofenceProvider geofenceProvider;
  private RetailProvider retailProvider;
  private ComponentManager locationComponents;

  public LocationModule(Context context)
  {

    // Only the application context is kept, so the module does not hold on to the specific context
    // object passed in.
    this.context = context.getApplicationContext();

    locationManager = new LocationUpdateManager(this);
    fusedProvider = FusedProvider.builder().build(this);
    geofenceProvider = new GeofenceProvider(this);
    activityProvider = new ActivityProvider(this);
    retailProvider = new RetailProvider(this);

    locationComponents = new ComponentManager();
    // Each part is registered against this module in the ComponentManager, which LocationTracker
    // also reaches through getComponents.
    locationComponents.addDependency(this, locationManager);
    locationComponents.addDependency(this, fusedProvider);
    locationComponents.addDependency(this, geofenceProvider);
    locationComponents.addDependency(this, activityProvider);
    locationComponents.addDependency(this, retailProvider);
  }

  @Override
  public void onStart()
  {

    locationComponents.start(locationManager);
    locationComponents.start(fusedProvider);
    locationComponents.start(activityProvider);
    locationComponents.start(retailProvider);
  }

  public LocationUpdateManager getLocationManager()
  {
    return locationManager;
  }

  public FusedProvider getFusedProvider()
  {
    return fusedProvider;
  }

  public GeofenceProvider getGeofenceProvider()
  {
    return geofenceProvider;
  }

  public ActivityProvider getActivityProvider()
  {
    return activityProvider;
  }

  public ComponentManager getComponents()
  {
    return locationComponents;
  }

  public Context getContext()
  {
    return context;
  }

  @Override
  public void onStop()
  {
    // Teardown is delegated to the component manager with this module as the target; onDestroy
    // itself does nothing.
    locationComponents.destroy(this);
  }

  @Override
  public void onDestroy()
  {

  }

}
