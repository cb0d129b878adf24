/*
 * Reads and clears a system time value cached in the shared preferences entry named after
 * TimeProvider, under the key system_time_millis.
 */
package com.nornera.android.common.usersession;

import android.content.Context;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.data.local.SharedPreferencesManager;

public class SystemTimeCache {

  private final Context context;
  private final SharedPreferencesManager preferences;

  private static final String logTag = LogHelper.getTag(SystemTimeCache.class);

  public SystemTimeCache(Context context) {
    this.context = context;
    preferences = SharedPreferencesManager.getInstance(context);
  }

  public Long getSystemTimeMillis() {

    SharedPreferencesManager.Entry cache = preferences.getEntry("com.nornera.android.core.util.time.TimeProvider");

    // Returns null when either the entry or the key is absent, so callers must handle a missing
    // value.
    return (cache != null && cache.contains("system_time_millis"))
       ? cache.getLong("system_time_millis")
       : null;
  }

  public void clear() {
    SharedPreferencesManager.Entry cache = preferences.getEntry("com.nornera.android.core.util.time.TimeProvider");
    if (cache != null) {
      // Clears the whole entry, removing every key stored in it, not only system_time_millis.
      cache.clear();
    }
  }
}
