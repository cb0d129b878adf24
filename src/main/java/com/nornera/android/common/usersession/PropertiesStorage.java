/*
 * Keeps the property map as one JSON string under a single key in a named SharedPreferences entry,
 * so the property store can reload it later. Reads turn that string back into a map. A string that
 * fails to parse is deleted, so later reads return null instead of failing again. Writing null
 * deletes the key.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.util.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implementation of {@link PropertiesSource} using SharedPreferences.
 */
public class PropertiesStorage implements PropertiesSource {

  @VisibleForTesting
  static final String REGISTRY_NAME =
      "com.nornera.android.common.core" + ".registration.properties.PropertiesRegistry";

  private static final String KEY_PROPERTIES = "properties";

  /**
   * Returns null both when no key is stored and when the stored JSON cannot be read back into a
   * map.
   */
  @Override public HashMap<String, Serializable> getProperties() {
    try {
      String json = getRegistry().getString(KEY_PROPERTIES);
      if (json == null) return null;

      return JsonUtils.fromJson(new JSONObject(json));
    } catch (Exception e) {
      // Dropping the unreadable value means the next call finds no key and returns null at once.
      getRegistry().remove(KEY_PROPERTIES).commit();
    }

    return null;
  }

  @Override public void setProperties(HashMap<String, Serializable> properties) {
    if (properties != null) {

      JSONObject json = JsonUtils.toJson(properties);
      getRegistry().put(KEY_PROPERTIES, json.toString()).commit();
    } else {
      getRegistry().remove(KEY_PROPERTIES).commit();
    }

  }

  /**
   * The entry is looked up again on each call, using the context held by ContextHolder.
   */
  private SharedPreferencesManager.Entry getRegistry() {
    return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getEntry(REGISTRY_NAME);
  }

}
