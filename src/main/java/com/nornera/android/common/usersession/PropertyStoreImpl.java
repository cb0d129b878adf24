/*
 * Keeps user properties in a lazily loaded cache over a PropertiesSource. The whole map is written
 * back after every change, and a PropertiesChangedEvent is published when the contents really
 * differ. Typed getters read one key and return null when the value has another type, and removal
 * is a put of null. Every read and write of the cache goes through a synchronized method on this
 * instance.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.Serializable;
import java.util.HashMap;

public class PropertyStoreImpl implements PropertyStore {

  private EventManager dispatcher;

  private PropertiesSource propertiesStorage;

  @VisibleForTesting HashMap<String, Serializable> cache;

  public PropertyStoreImpl(EventManager dispatcher, PropertiesSource propertiesStorage) {

    this.dispatcher = dispatcher;
    this.propertiesStorage = propertiesStorage;
  }

  @Override public void putString(String key, String value) {
    putValue(key, value);
  }

  @Override public void putBoolean(String key, boolean value) {
    putValue(key, value);
  }

  @Override public void putProperties(String key, HashMap<String, Serializable> value) {
    putValue(key, value);
  }

  @Override public void remove(String key) {
    putValue(key, null);
  }

  @Nullable @Override public String getString(String key) {
    Serializable serializable = readValue(key);
    return serializable instanceof String ? (String) serializable : null;
  }

  @Nullable @Override public Boolean getBoolean(String key) {
    Serializable serializable = readValue(key);
    return serializable instanceof Boolean ? (Boolean) serializable : null;
  }

  @Nullable @Override public HashMap<String, Serializable> getProperties(String key) {
    Serializable serializable = readValue(key);
    return serializable instanceof HashMap ? (HashMap<String, Serializable>) serializable : null;
  }

  @Nullable @Override public synchronized HashMap<String, Serializable> getAllProperties() {
    if (cache == null) {
      cache = propertiesStorage.getProperties();
    }
    // A copy is returned so callers cannot change the cache; null means nothing is stored.
    return cache != null ? new HashMap<>(cache) : null;
  }

  @Override public synchronized HashMap<String, Serializable> getPropertiesByKeys(
      @NonNull String... keys) {
    HashMap<String, Serializable> properties = new HashMap<>();

    for (String key : keys) {
      Serializable serializable = readValue(key);
      if (serializable != null) {
        properties.put(key, serializable);
      }
    }

    return properties;
  }

  /**
   * If storage holds nothing, cache stays null, so each read reloads from storage until a put
   * creates a map.
   */
  private synchronized Serializable readValue(String key) {
    if (cache == null) {
      cache = propertiesStorage.getProperties();
    }

    return cache != null ? cache.get(key) : null;
  }

  private synchronized void putValue(String key, Serializable value) {
    // old snapshots the map before the change so an event is only sent on a real difference; it
    // stays null when nothing was stored.
    HashMap<String, Serializable> old = null;
    if (cache == null) {
      cache = propertiesStorage.getProperties();

      if (cache == null) {
        cache = new HashMap<>();
      } else {
        old = new HashMap<>(cache);
      }
    } else {
      old = new HashMap<>(cache);
    }

    if (value == null) {
      cache.remove(key);
    } else {
      cache.put(key, value);
    }

    // An empty map is kept and stored as null, so removing the last key deletes the persisted
    // value instead of saving an empty object.
    if (cache.isEmpty()) {
      cache = null;
    }

    propertiesStorage.setProperties(cache);

    // Example: putting an unchanged value leaves cache equal to old, so nothing is published.
    // Removing the only key of {a=1} makes cache null while old is non-null, so an event with a
    // null map goes out. Removing a key from an empty store leaves both null, so nothing is
    // published.
    if ((cache != null && !cache.equals(old)) || (cache == null && old != null)) {

      // The event gets its own copy, so later changes to the cache do not show through it.
      HashMap<String, Serializable> copy = cache != null ? new HashMap<>(cache) : null;
      dispatcher.publish(new PropertiesChangedEvent(copy));
    }
  }

}
