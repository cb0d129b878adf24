/*
 * Keeps the notification ad settings in one private SharedPreferences file: the enabled flag, ad
 * unit id, icon resource, ask-for-permission flag and last receive time. Writes use apply, so they
 * reach disk asynchronously but later reads in the same process see them at once.
 */
package com.nornera.android.ads.notification;

import android.content.Context;
import android.content.SharedPreferences;

public final class NotificationPreferences
{

  static void setLastReceivedTimestamp(Context context, long timestamp)
  {
    getPreferences(context).edit().putLong("in.ubee.api.notification.last_received_timestamp", timestamp).apply();
  }

  static String getAdUnitId(Context context)
  {
    return getPreferences(context).getString("in.ubee.api.notification.ad_unit_id", null);
  }

  static void setAdUnitId(Context context, String adUnitId)
  {
    getPreferences(context).edit().putString("in.ubee.api.notification.ad_unit_id", adUnitId).apply();
  }

  static int getNotificationIconResourceId(Context context)
  {
    // Falls back to NotificationAdRequest.DEFAULT_NOTIFICATION_ICON when configure has not stored
    // an icon.
    return getPreferences(context).getInt("in.ubee.api.notification.resource_id", NotificationAdRequest.DEFAULT_NOTIFICATION_ICON);
  }

  static void setNotificationIconResourceId(Context context, int resourceId)
  {
    getPreferences(context).edit().putInt("in.ubee.api.notification.resource_id", resourceId).apply();
  }

  public static void setNotificationsEnabled(Context context, boolean toggle)
  {
    getPreferences(context).edit().putBoolean("notification_enabled", toggle).apply();
  }

  static boolean isNotificationsEnabled(Context context)
  {
    // Defaults to false, so notifications stay off until they are enabled explicitly.
    return getPreferences(context).getBoolean("notification_enabled", false);
  }

  static void setAskForPermissionEnabled(Context context, boolean toggle)
  {
    getPreferences(context).edit().putBoolean("in.ubee.api.notification.ask_for_permission",
        toggle).apply();
  }

  static boolean isAskForPermissionEnabled(Context context)
  {
    // Defaults to false, in which case the location permission is only checked, not requested.
    return getPreferences(context).getBoolean("in.ubee.api.notification.ask_for_permission", false);
  }

  private static SharedPreferences getPreferences(Context context)
  {
    return context.getSharedPreferences("in.ubee.api.notification.NotificationConfig",
        Context.MODE_PRIVATE);
  }
}
