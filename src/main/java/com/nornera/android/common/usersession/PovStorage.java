/*
 * Keeps the latest sign-up, login and transaction PovEvent as JSON strings, each with a
 * last-stored timestamp, in one SharedPreferencesManager entry named by DB_NAME. Events go through
 * PovEventModel to JSON on save and back on read. The tracker writes an event and its timestamp
 * with separate calls, and each call commits on its own. Unreadable values are removed when they
 * are met, so a bad entry is reported once as missing and then cleared.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.data.local.SharedPreferencesManager;

import org.json.JSONObject;

public class PovStorage {
    private static final String TAG = LogHelper.getTag(PovStorage.class);
    private static final String DB_NAME = "com.nornera.android.common.core.pov.PovDb";
    private static final String SIGN_UP_KEY = "sign_up_event";
    private static final String LOGIN_KEY = "login_event";
    private static final String TRANSACTION_KEY = "transaction_event";

    private static final String LAST_SIGN_UP_TIMESTAMP_KEY = "last_sign_up_event_timestamp";
    private static final String LAST_LOGIN_TIMESTAMP_KEY = "last_login_event_timestamp";
    private static final String LAST_TRANSACTION_TIMESTAMP_KEY = "last_transaction_event_timestamp";

    public PovStorage(Context context) {
        // The context goes into ContextHolder, where openStore reads it on every call, so it must
        // be set before any save or read.
        ContextHolder.setContext(context);
    }

    public void saveSignUpEvent(PovEvent povEvent) {
        try {
            // A null event writes nothing and leaves any earlier stored event in place.
            if (povEvent != null) {
                String savedEvent = new PovEventModel(povEvent).parseToJSON().toString();
                openStore().put(SIGN_UP_KEY, savedEvent).commit();
            }
        } catch (InvalidMappingException e) {
            // If the event cannot be mapped to JSON, the previously stored event is removed, so a
            // later read finds nothing instead of an older event.
            openStore().remove(SIGN_UP_KEY).commit();
        }
    }

    public void saveLoginEvent(PovEvent povEvent) {
        try {
            if (povEvent != null) {
                String savedEvent = new PovEventModel(povEvent).parseToJSON().toString();
                openStore().put(LOGIN_KEY, savedEvent).commit();
            }
        } catch (InvalidMappingException e) {
            openStore().remove(LOGIN_KEY).commit();
        }
    }

    public void saveTransactionEvent(PovEvent event) {
        try {
            if (event != null) {
                String savedEvent = new PovEventModel(event).parseToJSON().toString();
                openStore().put(TRANSACTION_KEY, savedEvent).commit();
            }
        } catch (InvalidMappingException e) {
            openStore().remove(TRANSACTION_KEY).commit();
        }
    }

    public void setSignUpTimestamp(long timestamp) {
        // Stored as a long; the getters read it back with 0 as the default.
        openStore().put(LAST_SIGN_UP_TIMESTAMP_KEY, timestamp).commit();
    }

    public void setLoginTimestamp(long timestamp) {
        openStore().put(LAST_LOGIN_TIMESTAMP_KEY, timestamp).commit();
    }

    public void setTransactionTimestamp(long timestamp) {
        openStore().put(LAST_TRANSACTION_TIMESTAMP_KEY, timestamp).commit();
    }

    @Nullable
    public PovEvent getSignUpEvent() {
        try {
            // A missing key means no event was ever stored, or it was cleared, and it yields null.
            if (!openStore().contains(SIGN_UP_KEY)) {
                return null;
            }
            String savedEvent = openStore().getString(SIGN_UP_KEY);
            // Parses the stored string into a JSONObject, then through PovEventModel into a
            // PovEvent.
            return new PovEventModel(new JSONObject(savedEvent)).toPovEvent();
        } catch (Throwable e) {
            // Any failure while reading or parsing, including a JSON or mapping error, drops the
            // stored value and returns null, so onComplete then has nothing to retry for this
            // type.
            openStore().remove(SIGN_UP_KEY).commit();
            return null;
        }
    }

    @Nullable
    public PovEvent getLoginEvent() {
        try {
            if (!openStore().contains(LOGIN_KEY)) {
                return null;
            }
            String savedEvent = openStore().getString(LOGIN_KEY);
            return new PovEventModel(new JSONObject(savedEvent)).toPovEvent();
        } catch (Throwable e) {
            openStore().remove(LOGIN_KEY).commit();
            return null;
        }
    }

    @Nullable
    public PovEvent getTransactionEvent() {
        try {
            if (!openStore().contains(TRANSACTION_KEY)) {
                return null;
            }
            String savedEvent = openStore().getString(TRANSACTION_KEY);
            return new PovEventModel(new JSONObject(savedEvent)).toPovEvent();
        } catch (Throwable e) {
            openStore().remove(TRANSACTION_KEY).commit();
            return null;
        }
    }
    public long getSignUpTimestamp() {
        try {
            // A missing timestamp reads as 0; if the read throws IllegalArgumentException, the key
            // is removed and 0 is returned as well.
            return openStore().getLong(LAST_SIGN_UP_TIMESTAMP_KEY, 0);
        } catch (IllegalArgumentException e) {
            openStore().remove(LAST_SIGN_UP_TIMESTAMP_KEY).commit();
            return 0;
        }
    }

    public long getLoginTimestamp() {
        try {
            return openStore().getLong(LAST_LOGIN_TIMESTAMP_KEY, 0);
        } catch (IllegalArgumentException e) {
            openStore().remove(LAST_LOGIN_TIMESTAMP_KEY).commit();
            return 0;
        }
    }

    public long getTransactionTimestamp() {
        try {
            return openStore().getLong(LAST_TRANSACTION_TIMESTAMP_KEY, 0);
        } catch (IllegalArgumentException e) {
            openStore().remove(LAST_TRANSACTION_TIMESTAMP_KEY).commit();
            return 0;
        }
    }

    private SharedPreferencesManager.Entry openStore() {
        // Looks up the entry afresh on each call instead of caching it, using the context stored
        // by the constructor.
        return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getEntry(DB_NAME);
    }
}
