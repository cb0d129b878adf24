/*
 * Holds a shared ErrorHandler that accepts only the exact, case-sensitive error string "engage".
 * When handling, it throws NullPointerException for a null error and otherwise returns without
 * doing anything.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaException;

public class EngageErrorPolicy
{
    public static final ErrorHandler errorHandler =
            new ErrorHandler()
            {
                @Override
                public boolean shouldHandler(String error)
                {
                    return error.equals("engage");
                }

                @Override
                public void handle(String error) throws NorneRaException
                {
                    if (error == null)
                    {
                        throw new NullPointerException();
                    }
                }
            };
}
