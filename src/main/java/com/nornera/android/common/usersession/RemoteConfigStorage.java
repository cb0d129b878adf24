package com.nornera.android.common.usersession;

import android.support.annotation.Nullable;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.private_.ContextHolder;

/**
 * Local storage for the remote configuration JSON payload.
 */
public class RemoteConfigStorage {

  /**
   * A single key inside the registry named by CLASS_NAME; clear removes only this key.
   */
  private static final String KEY = "remote_config";

  private static final String CLASS_NAME =
      "com.nornera.android.common.config.remote" + ".RemoteConfigStorage";

  private SharedPreferencesManager.Entry getStorage() {
    return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getEntry(CLASS_NAME);
  }

  /**
   * Saves a JSON payload to storage.
   *
   * @param jsonSource the data to be stored.
   */
  public void save(JsonSource jsonSource) {
    try {
      // If serialization fails, the previous payload is removed rather than kept, so load then
      // returns null.
      getStorage().put(KEY, ConfigsSerializer.toJsonString(jsonSource)).commit();
    } catch (InvalidMappingException e) {
      getStorage().remove(KEY).commit();
    }

  }

  /**
   * Loads a json payload stored in storage
   *
   * @return {@link JsonSource} or null if something went wrong or no configuration was saved
   */
  @Nullable public JsonSource load() {
    try {
      String json = getStorage().getString(KEY);

      // An unparsable payload is removed and null returned, so the same bad data is not parsed
      // again.
      return json != null ? ConfigsSerializer.fromJsonString(json) : null;
    } catch (InvalidMappingException e) {
      getStorage().remove(KEY).commit();
    }

    return null;
  }

  /**
   * Clears the storage.
   */
  public void clear() {
    getStorage().remove(KEY).commit();
  }
}
