/*
 * Keeps the last user session, the last screen session, the first-opening flag and the last
 * app-open time in one shared-preferences entry named by USER_SESSION_DB. Sessions are stored as
 * JSON text written and read through UserSessionAdapter, and stored text that no longer parses is
 * removed and read as no session. The constructor hands the context to ContextHolder, and every
 * access fetches the entry again through it.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * Class for handling user session data.
 */
public class UserSessionStorage {

    private static final String TAG = LogHelper.getTag(UserSessionStorage.class);

    //Name of shared preferences file
    @VisibleForTesting
    static final String USER_SESSION_DB = "com.nornera.android.common.core.usersession.data.local.UserSessionDb";

    /**
     * These key names are part of the stored data, so renaming one makes values already written
     * under the old name unreadable.
     */
    private static final String KEY_LAST_USER_SESSION = "KEY_LAST_USER_SESSION";

    private static final String KEY_LAST_SCREEN_SESSION = "KEY_LAST_SCREEN_SESSION";

    private static final String KEY_FIRST_OPENING_REGISTERED = "KEY_FIRST_OPENING_REGISTERED";

    private static final String KEY_LAST_APP_OPEN_TIMESTAMP = "KEY_LAST_APP_OPEN_TIMESTAMP";

    /**
     * Constructor
     *
     * @param context context
     */
    public UserSessionStorage(Context context) {

        // getPreferences reads the context back from ContextHolder, so every method depends on
        // this call having run.
        ContextHolder.setContext(context);
    }

    //region  Public Methods
    public UserSession getLastUserSession() {
        try {
            String userSession = getPreferences().getString(KEY_LAST_USER_SESSION);

            // A null here means nothing is stored under the key, either because no session was
            // saved or because it was cleared, so the caller gets no session.
            if (userSession == null) {
                return null;
            }

            return UserSessionAdapter.deserialize(userSession);
        } catch (InvalidMappingException ignored) {
            // Unparseable text is removed so later reads do not fail on it again, and the caller
            // just sees no session.
            clearUserSession();
            return null;
        }
    }

    public void saveUserSession(UserSession userSession) {
        // A null session is ignored, and a serialization failure leaves whatever was stored
        // before.
        if (userSession != null) {
            try {
                String raw = UserSessionAdapter.serialize(userSession);
                getPreferences().put(KEY_LAST_USER_SESSION, raw).commit();
            } catch (InvalidMappingException ignored) {
            }
        }
    }

    public void clearUserSession() {
        getPreferences().remove(KEY_LAST_USER_SESSION).commit();
    }

    public UserSession getLastScreenSession() {
        try {
            String screenSession = getPreferences().getString(KEY_LAST_SCREEN_SESSION);

            if (screenSession == null) {
                return null;
            }

            return UserSessionAdapter.deserialize(screenSession);
        } catch (InvalidMappingException ignored) {
            clearScreenSession();
            return null;
        }
    }

    public void saveScreenSession(UserSession screenSession) {
        if (screenSession != null) {
            try {
                String raw = UserSessionAdapter.serialize(screenSession);
                getPreferences().put(KEY_LAST_SCREEN_SESSION, raw).commit();
            } catch (InvalidMappingException ignored) {
            }
        }
    }

    public void clearScreenSession() {
        getPreferences().remove(KEY_LAST_SCREEN_SESSION).commit();
    }

    public boolean isFirstOpeningRegistered() {
        return getPreferences().getBoolean(KEY_FIRST_OPENING_REGISTERED, false);
    }

    public void setFirstOpeningRegistered(boolean isFirstOpeningRegistered) {
        getPreferences().put(KEY_FIRST_OPENING_REGISTERED, isFirstOpeningRegistered).commit();
    }

    public long getLastAppOpenTimestamp() {
        try {
            // 0 is returned when no app open was ever recorded. If getLong throws
            // IllegalArgumentException, the stored value is removed and 0 is returned as well.
            return getPreferences().getLong(KEY_LAST_APP_OPEN_TIMESTAMP, 0L);
        } catch (IllegalArgumentException ignored) {
            getPreferences().remove(KEY_LAST_APP_OPEN_TIMESTAMP).commit();
            return 0L;
        }
    }

    public void setLastAppOpenTimestamp(long timestamp) {
        getPreferences().put(KEY_LAST_APP_OPEN_TIMESTAMP, timestamp).commit();
    }
    //endregion

    //region Private Methods
    private SharedPreferencesManager.Entry getPreferences() {
        // The entry is fetched on each call rather than cached in a field.
        return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getEntry(USER_SESSION_DB);
    }
    //endregion
}
