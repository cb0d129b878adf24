/*
 * Keeps the last delivered registration, its send time and a version counter in one
 * SharedPreferences entry. The registration is stored as JSON through RegistrationData. A value
 * that cannot be parsed or serialized is removed, so later reads return null.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.data.local.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the RegistrationStorage based on SharedPreferences
 */
public class SharedPrefsRegistrationStorage implements RegistrationStorage {

  @VisibleForTesting static final String REGISTRY_NAME =
      "com.nornera.android.common.core.registration" + ".RegistrationManagerRegistry";

  private static final String KEY_REGISTRATION = "current_registration";
  private static final String KEY_VERSION = "current_registration_version";
  private static final String KEY_TIMESTAMP = "current_registration_timestamp";

  @Override public Registration getRegistration() {
    try {
      String json = getPreferences().getString(KEY_REGISTRATION);
      // Null means nothing has been stored yet, so RegistrationManager will send.
      if (json == null) return null;
      RegistrationData registrationData = new RegistrationData();
      registrationData.parseFromJSON(new JSONObject(json));
      return registrationData.toRegistration();
    } catch (JSONException | InvalidMappingException e) {
      // Removing the bad value makes the next read return null, so a stored registration never
      // matches and the next send goes out.
      getPreferences().remove(KEY_REGISTRATION).commit();
    }
    return null;
  }

  @Override public void setRegistration(Registration registration) {
    try {
      // A null registration is ignored, so the stored one is kept rather than cleared.
      if (registration != null) {
        RegistrationData registrationData = new RegistrationData(registration);
        getPreferences().put(KEY_REGISTRATION, registrationData.parseToJSON().toString())
                        .commit();
      }
    } catch (InvalidMappingException e) {
      getPreferences().remove(KEY_REGISTRATION).commit();
    }

  }

  @Override public void setTimestamp(long timestamp) {
    getPreferences().put(KEY_TIMESTAMP, timestamp).commit();
  }

  @Override public long getTimestamp() {
    // Returns 0 when no timestamp was saved.
    return getPreferences().getLong(KEY_TIMESTAMP, 0l);
  }

  /**
   * Synchronized so two callers on this instance cannot read the same value and both write it. The
   * first call returns 1, since an unset version reads as 0.
   */
  @Override public synchronized int incrementVersion() {
    int version = getVersion() + 1;

    getPreferences().put(KEY_VERSION, version).commit();

    return version;
  }

  private int getVersion() {
    return getPreferences().getInt(KEY_VERSION, 0);
  }

  private SharedPreferencesManager.Entry getPreferences() {
    return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getEntry(REGISTRY_NAME);
  }

}
