package com.nornera.android.core.private_;

import android.database.SQLException;

/**
 * Tells failures that leave a part unable to go on (no memory, a broken database, a denied
 * permission) from those that lose only the work at hand.
 */
public final class ErrorClassifier
{
    private ErrorClassifier()
    {
    }

    public static boolean isUnrecoverable(Throwable error)
    {
        return error instanceof Error || error instanceof SQLException || error instanceof SecurityException;
    }
}
