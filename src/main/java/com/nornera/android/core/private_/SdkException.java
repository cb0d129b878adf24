package com.nornera.android.core.private_;

import com.nornera.android.core.exception.NorneRaException;

/**
 * An error of the SDK's own work, handed to error handlers and callbacks. Unchecked: the
 * validators throw it from methods that declare nothing.
 */
public class SdkException extends RuntimeException
{
    public SdkException(String message)
    {
        super(message);
    }

    public SdkException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SdkException(Throwable cause)
    {
        super(messageOf(cause), cause);
    }

    /**
     * The message of the throwable, or of the first cause that has one.
     */
    public static String messageOf(Throwable throwable)
    {
        return NorneRaException.getFormattedMessage(throwable);
    }
}
