/*
 * Keeps the latest irregularity bitmap and the time it was taken as two long values in a named
 * shared-preferences entry, found through the context held by ContextHolder. Reads return null
 * when a key is missing or unreadable.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * Stores the last generated irregularity bitmap along with its timestamp.
 */
public class IrregularityStorage {

    static final String DATABASE_NAME = "com.nornera.android.common.core.security.IrregularityBitmapDb";
    public static final String KEY_LAST_BITMAP = "last_irregularity_bitmap";
    public static final String KEY_LAST_TIMESTAMP = "last_irregularity_timestamp";

    /**
     * Only registers the context on the process-wide ContextHolder, which openDatabase reads on
     * every call; no reference is kept here.
     */
    public IrregularityStorage(Context context) {
        ContextHolder.setContext(context);
    }

    @Nullable
    public Long getLastBitmap() {
        try {

            // Opens the entry twice, once to check for the key and once to read it, so a missing
            // key yields null rather than a default of zero.
            return openDatabase().contains(KEY_LAST_BITMAP) ?
                    Long.valueOf(openDatabase().getLong(KEY_LAST_BITMAP)) :
                    null;
        } catch (IllegalArgumentException e) {
            // A stored value that the read rejects with IllegalArgumentException is removed and
            // committed, so the next call finds no key and returns null.
            openDatabase().remove(KEY_LAST_BITMAP).commit();
        }

        return null;
    }

    @Nullable
    public Long getLastTimestamp() {
        try {

            return openDatabase().contains(KEY_LAST_TIMESTAMP) ?
                    Long.valueOf(openDatabase().getLong(KEY_LAST_TIMESTAMP)) :
                    null;
        } catch (IllegalArgumentException e) {
            openDatabase().remove(KEY_LAST_TIMESTAMP).commit();
        }

        return null;
    }

    public void saveIrregularity(Long bitmap, Long timestamp) {
        // Both keys are written in one commit only when both values are present; a null in either
        // drops the whole update.
        if (bitmap != null && timestamp != null) {
            openDatabase()
                    .put(KEY_LAST_BITMAP, bitmap)
                    .put(KEY_LAST_TIMESTAMP, timestamp)
                    .commit();
        }
    }

    private SharedPreferencesManager.Entry openDatabase() {
        try {

            return SharedPreferencesManager
                    .getInstance(ContextHolder.getContext())
                    .getEntry(DATABASE_NAME);
        } catch (IllegalArgumentException e) {
            return SharedPreferencesManager
                    .getInstance(ContextHolder.getContext())
                    .getEntry(DATABASE_NAME);
        }
    }
}
