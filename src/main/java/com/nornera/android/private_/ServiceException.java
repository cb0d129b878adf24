package com.nornera.android.private_;

import com.nornera.android.core.exception.NorneRaException;

/**
 * A request failed on the service side: the backend refused or could not be reached.
 */
public class ServiceException extends NorneRaException
{
    public ServiceException(String message)
    {
        super(message);
    }

    public ServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
