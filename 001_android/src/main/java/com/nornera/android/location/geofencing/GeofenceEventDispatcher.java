/*
 * A single shared instance receives local broadcasts carrying the geofence event action and hands
 * each event to the listener stored for that event's category. Listeners live in a map keyed by
 * category, and every add, remove or replace also updates the category list kept by
 * GeofenceIntents. Events reach listeners only after register has attached the receiver to
 * LocalBroadcastManager; later register calls do nothing. Handling of each received intent is
 * posted through MainThreadRunner together with this instance, which is an
 * UncaughtExceptionHandler. unregister only asks GeofenceIntents for a geofencing refresh; it
 * leaves the receiver attached.
 */
package com.nornera.android.location.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.nornera.android.log.ErrorLogger;
import com.nornera.android.log.LogTagFactory;
import com.nornera.android.private_.AppContext;
import com.nornera.android.private_.LogCategory;
import com.nornera.android.private_.MainThreadRunner;
import com.nornera.android.private_.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;

public class GeofenceEventDispatcher implements Thread.UncaughtExceptionHandler
{
  private static final String TAG = LogTagFactory.getTag(GeofenceEventDispatcher.class);

  private static GeofenceEventDispatcher instance;
  private BroadcastReceiver receiver;
  private boolean registered;
  /**
   * Category-to-listener map read by dispatchEvent; updateListeners swaps in the caller's map
   * object itself.
   */
  private HashMap<String, GeofenceListener2> listeners;

  /**
   * Returns an instance of {@link GeofenceEventDispatcher}
   *
   * @return The {@link GeofenceEventDispatcher} instance
   */
  private synchronized static GeofenceEventDispatcher getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new GeofenceEventDispatcher(context);
    }
    return instance;
  }

  public static void register(Context context)
  {
    getInstance(context).registerReceiver2();
  }

  public static void addListener(Context context, GeofenceListener2 listener, String category)
  {
    getInstance(context).addListenerEntry(listener, category);
  }

  public static void setListeners(Context context, HashMap<String, GeofenceListener2> listeners)
  {
    getInstance(context).updateListeners(listeners);
  }

  public static void removeListener(Context context, String category)
  {
    getInstance(context).removeListenerEntry(category);
  }

  public static void unregister(Context context)
  {
    getInstance(context).stopMonitoring();
  }

  protected GeofenceEventDispatcher(Context context)
  {
    AppContext.init(context);
    // Built once here, so every register call attaches the same receiver object.
    receiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        dispatchEvent(context, intent);
      }
    };
    listeners = new HashMap<>();
  }

  protected void registerReceiver2()
  {
    // Register the broadcast receiver to receive status update
    if (registered)
    {
      return;
    }
    LocalBroadcastManager.getInstance(AppContext.get()).
        registerReceiver(receiver, createIntentFilter());
    // Set after registration so a second register call returns early instead of attaching the
    // receiver twice.
    registered = true;
  }

  public void updateListeners(HashMap<String, GeofenceListener2> listeners)
  {
    // The caller's map is kept without copying, so changes the caller makes afterwards change
    // which listeners are found. Its keys are sent to GeofenceIntents as the complete category
    // list.
    this.listeners = listeners;
    GeofenceIntents.setCategories(AppContext.get(),
        new ArrayList<>(listeners.keySet()));
  }

  public void addListenerEntry(GeofenceListener2 listener, String category)
  {
    this.listeners.put(category, listener);
    GeofenceIntents.addCategory(AppContext.get(), category);
  }

  public void removeListenerEntry(String category)
  {
    this.listeners.remove(category);
    GeofenceIntents.removeCategory(AppContext.get(), category);
  }

  private void stopMonitoring()
  {
    GeofenceIntents.requestGeofencingRefresh(AppContext.get());
  }

  public void dispatchEvent(final Context context, final Intent intent)
  {
    MainThreadRunner.post(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          String action = intent.getAction();

          // Intents with a null or empty action are dropped before the switch.
          if (Preconditions.isEmptyString(action))
          {
            return;
          }

          switch (action)
          {
            case "com.nornera.android.GeofenceEvent":
              GeofenceEvent event = GeofenceIntents.getGeofenceEvent(intent);

              // get correspondent listener and call the event
              GeofenceListener2 listener = listeners.get(event.getCategory());
              // Events whose category has no entry in the map are ignored.
              if (listener != null)
              {
                listener.onGeofenceEvent(event.getTransition(), event.getGeofenceId(), event.getLocation());
              }

              break;

          }
        } catch (Throwable throwable)
        {
          // Failures while reading the event or inside the listener are logged under the
          // geofencing module and not rethrown.
          ErrorLogger.logError(TAG, throwable, LogCategory.Module.GEOFENCING);
        }
      }
    }, this);
  }

  private static IntentFilter createIntentFilter()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.nornera.android.GeofenceEvent");
    return filter;
  }

  @Override
  public void uncaughtException(Thread t, Throwable e)
  {
    ErrorLogger.logError(TAG, e, LogCategory.Module.GEOFENCING, true);
  }
}
