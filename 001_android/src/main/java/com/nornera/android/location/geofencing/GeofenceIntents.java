/*
 * Builds and reads the intents that carry geofencing work. Events go out as a local broadcast
 * addressed to GeofenceEventDispatcher, while category changes, refreshes and forwarded intents
 * start NorneRaService with an action it reads back. The getters must match the senders, because
 * one extra key holds a string list or a single string depending on the action.
 */
package com.nornera.android.location.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.nornera.android.NorneRaService;
import com.nornera.android.private_.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds intents for geofence events, category changes and refresh alarms. Category and refresh
 * actions all target NorneRaService.
 */
public class GeofenceIntents
{

  private static final String GEOFENCE_ALARM_RECCEIVER = "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW";
  private static final String GEOFENCE_EVENT = "com.nornera.android.GeofenceEvent";
  public static final String INTENT_GEOFENCE_EVENT = "com.nornera.android.JQL5YD6ZIWPZEUBUMA85";

  public static final String ACTION_REQUEST_LOCATION = "com.nornera.android.54FM7HTHP1NYW6PJZNZR";
  public static final String ACTION_PENDING_UPDATE_RETRY = "com.nornera.android.S1NGULWJTXO9QPRQ59MX";
  public static final String ACTION_PENDING_UPDATE_CHECK = "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA";

  public static final String ACTION_SET_CATEGORIES = "com.nornera.android.SetCategories";
  public static final String ACTION_ADD_CATEGORY = "com.nornera.android.AddCategory";
  public static final String ACTION_REMOVE_CATEGORY = "com.nornera.android.removeCategory";
  public static final String ACTION_REFRESH = "com.nornera.android.GeofencingRefresh";

  public static final String INTENT_EXTRA_CATEGORIES = "com.nornera.android.OKQLLR4CRY2C418B5ZL8";

  public static void sendGeofenceEvent(Context context, GeofenceEvent event)
  {
    // The intent names an explicit component and a fixed action, and LocalBroadcastManager
    // delivers it only inside this app's process. A null event still broadcasts, and
    // getGeofenceEvent then returns null.
    Intent norneRaIntent = new Intent(context, GeofenceEventDispatcher.class);
    norneRaIntent.setAction(GEOFENCE_EVENT);

    if (event != null)
    {
      norneRaIntent.putExtra(INTENT_GEOFENCE_EVENT, event);
    }

    LocalBroadcastManager.getInstance(context).sendBroadcast(norneRaIntent);
  }

  public static GeofenceEvent getGeofenceEvent(Intent intent)
  {
    // Reads the serialized GeofenceEvent put by sendGeofenceEvent; the cast throws if some other
    // Serializable is stored under this key.
    return (GeofenceEvent) intent.getSerializableExtra(INTENT_GEOFENCE_EVENT);
  }

  /**
   * Re-sends a received intent to NorneRaService, copying its extras and, when it is not empty,
   * its action, so the service can branch on the same action the sender used.
   */
  public static void forwardIntent(Context context, Intent receivedIntent)
  {
    Intent intent = new Intent(context, NorneRaService.class);
    if (receivedIntent.getExtras() != null)
    {
      intent.putExtras(receivedIntent.getExtras());
    }

    if (!Preconditions.isEmpty(receivedIntent.getAction()))
    {
      intent.setAction(receivedIntent.getAction());
    }

    context.startService(intent);
  }

  public static void setCategories(Context context, ArrayList<String> categories)
  {
    Intent intent = new Intent(context, NorneRaService.class);
    intent.setAction(ACTION_SET_CATEGORIES);
    // Stored as a string list and read back with getCategoriesExtra, which builds a set, so
    // duplicate names collapse.
    intent.putStringArrayListExtra(INTENT_EXTRA_CATEGORIES, categories);

    context.startService(intent);
  }

  public static void addCategory(@NonNull Context context, @NonNull String category)
  {
    Intent intent = new Intent(context, NorneRaService.class);
    intent.setAction(ACTION_ADD_CATEGORY);
    // The same key holds a single string here, so this action must be read with getCategoryExtra,
    // not getCategoriesExtra.
    intent.putExtra(INTENT_EXTRA_CATEGORIES, category);

    context.startService(intent);
  }

  public static void removeCategory(@NonNull Context context, @NonNull String category)
  {
    Intent intent = new Intent(context, NorneRaService.class);
    intent.setAction(ACTION_REMOVE_CATEGORY);
    intent.putExtra(INTENT_EXTRA_CATEGORIES, category);

    context.startService(intent);
  }

  public static void requestGeofencingRefresh(Context context)
  {
    Intent intent = new Intent(context, NorneRaService.class);
    intent.setAction(ACTION_REFRESH);

    context.startService(intent);
  }

  public static Set<String> getCategoriesExtra(Intent intent)
  {
    ArrayList<String> categories = intent.getStringArrayListExtra(GeofenceIntents.INTENT_EXTRA_CATEGORIES);
    return new HashSet<String>(categories);
  }

  public static String getCategoryExtra(Intent intent)
  {
    return intent.getStringExtra(GeofenceIntents.INTENT_EXTRA_CATEGORIES);
  }

  public static PendingIntent createRefreshPendingIntent(Context context)
  {
    Intent refreshAlarmIntent = GeofenceUtils.getReceiverIntent(context);
    refreshAlarmIntent.setAction(GEOFENCE_ALARM_RECCEIVER);

    // Request code 0 with FLAG_UPDATE_CURRENT makes every call for the same receiver intent and
    // action yield the same PendingIntent, with its extras replaced. An alarm set with it can
    // therefore be matched by rebuilding it.
    return PendingIntent.getBroadcast(context, 0, refreshAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

}
