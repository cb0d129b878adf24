/*
 * Declares a key-value store for typed property values, with single-key, by-key-list and whole-map
 * reads; PropertyStoreImpl backs it with a cached map that is persisted as a whole.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;

public interface PropertyStore {

  void putString(String key, String value);

  void putBoolean(String key, boolean value);

  void putProperties(String key, HashMap<String, Serializable> value);

  void remove(String key);

  String getString(String key);

  Boolean getBoolean(String key);

  HashMap<String, Serializable> getProperties(String key);

  HashMap<String, Serializable> getAllProperties();

  HashMap<String, Serializable> getPropertiesByKeys(@NonNull String... keys);
}
