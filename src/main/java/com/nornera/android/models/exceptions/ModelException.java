package com.nornera.android.models.exceptions;

import com.nornera.android.core.exception.NorneRaException;

/**
 * A model could not be read or built.
 */
public class ModelException extends NorneRaException
{
    public ModelException(String message)
    {
        super(message);
    }

    public ModelException(String message, Exception cause)
    {
        super(message, cause);
    }
}
