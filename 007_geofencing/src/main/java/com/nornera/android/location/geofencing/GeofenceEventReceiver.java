package com.nornera.android.location.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.nornera.android.log.ErrorLogger;
import com.nornera.android.log.LogTag;
import com.nornera.android.private_.AppContext;
import com.nornera.android.private_.BackgroundExecutor;
import com.nornera.android.private_.SdkFeatures;
import com.nornera.android.private_.Validator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class that processes geofence event broadcasts and forwards them to a {@link
 * GeofenceTransitionCallback} interface
 *
 */
public class GeofenceEventReceiver implements Thread.UncaughtExceptionHandler
{
  /**
   * Singleton that dispatches local GeofenceEvent broadcasts to listeners keyed by request id.
   * Every listener change is mirrored into GeofenceManager's request ids.
   */
  private static final String logTag = LogTag.forClass(GeofenceEventReceiver.class);

  private BroadcastReceiver receiver;
  private HashMap<String, GeofenceTransitionCallback> listeners;
  private boolean registered;

  private static GeofenceEventReceiver instance;

  /**
   * Gets the instance of the {@link GeofenceEventReceiver}
   *
   * @param context    The context
   * @return The instance of the {@link GeofenceEventReceiver}
   */
  private static synchronized GeofenceEventReceiver getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new GeofenceEventReceiver(context);
    }
    return instance;
  }

  /**
   * Starts listening for new geofence transition events
   *
   * @param context    The context
   */
  public static void start(Context context)
  {
    getInstance(context).register();
  }

  /**
   * Adds a new listener with a given id
   *
   * @param context  The context
   * @param callback The callback interface
   * @param id       The id to bound to the callback
   */
  public static void addListener(Context context, GeofenceTransitionCallback callback, String id)
  {
    getInstance(context).addListener(callback, id);
  }

  /**
   * Sets the listeners for this event receiver
   *
   * @param context   The context
   * @param callbacks The callbacks that will be set for this event receiver
   */
  public static void setListeners(Context context, HashMap<String, GeofenceTransitionCallback> callbacks)
  {
    getInstance(context).setListeners(callbacks);
  }

  /**
   * Stops a listener with a given id
   *
   * @param context The context
   * @param id      The id of the listener to remove
   */
  public static void removeListener(Context context, String id)
  {
    getInstance(context).removeListener(id);
  }

  /**
   * Stops geofence monitoring
   *
   * @param context    The context
   */
  public static void stop(Context context)
  {
    getInstance(context).unregister();
  }

  protected GeofenceEventReceiver(Context context)
  {
    AppContext.set(context);

    // onReceive only hands off; handleIntent does the work on a background thread.
    this.receiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        handleIntent(context, intent);
      }
    };

    this.listeners = new HashMap<>();
  }

  /**
   * Register a {@link BroadcastReceiver} listening for geofence transition events
   */
  protected void register()
  {
    // Uses LocalBroadcastManager, so only broadcasts sent in-process through it arrive.
    synchronized (this)
    {
      if (this.registered)
      {
        return;
      }
      LocalBroadcastManager.getInstance(AppContext.get()).registerReceiver(this.receiver, createIntentFilter());
      this.registered = true;
    }
  }

  public void setListeners(HashMap<String, GeofenceTransitionCallback> callbacks)
  {
    // The caller's map is kept as is, not copied, so later changes to it change dispatch.
    synchronized (this)
    {
      this.listeners = callbacks;
    }
    GeofenceManager.setRequestIds(AppContext.get(), new ArrayList<String>(callbacks.keySet()));
  }

  public void addListener(GeofenceTransitionCallback callback, String id)
  {
    synchronized (this)
    {
      this.listeners.put(id, callback);
    }
    GeofenceManager.addRequestId(AppContext.get(), id);
  }

  public void removeListener(String id)
  {
    synchronized (this)
    {
      this.listeners.remove(id);
    }
    GeofenceManager.removeRequestId(AppContext.get(), id);
  }

  private void unregister()
  {
    // Only stops monitoring through GeofenceManager. The local receiver and the listener map are
    // left as they are.
    GeofenceManager.stopMonitoring(AppContext.get());
  }

  public void handleIntent(final Context context, final Intent intent)
  {
    Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          String action = intent.getAction();

          // A null or empty action is ignored, as is any action other than the geofence event.
          if (Validator.isNullOrEmpty(action))
          {
            return;
          }

          switch (action)
          {
            case "com.nornera.android.GeofenceEvent":
              GeofenceEvent event = GeofenceManager.getGeofenceEvent(intent);
              // Events whose request id has no listener are dropped.
              GeofenceTransitionCallback callback;
              synchronized (GeofenceEventReceiver.this)
              {
                callback = listeners.get(event.getRequestId());
              }
              if (callback != null)
              {
                callback.onTransition(event.getType(), event.getGeofences(), event.getLocationResult());
              }
              break;
            default:
              break;
          }
        }
        catch (Throwable e)
        {
          // Catching Throwable means a bad intent or a failing callback is logged instead of
          // ending the worker.
          ErrorLogger.log(logTag, e, SdkFeatures.Feature.GEOFENCING);
        }
      }
    };

    // This object is passed as the uncaught-exception handler for the task.
    BackgroundExecutor.execute(runnable, this);
  }

  /**
   * Creates the intent filters
   *
   * @return An {@link IntentFilter} listener
   */
  private static IntentFilter createIntentFilter()
  {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.nornera.android.GeofenceEvent");
    return intentFilter;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    ErrorLogger.log(logTag, ex, SdkFeatures.Feature.GEOFENCING, true);
  }
}
