/*
 * Model exception for an invalid map image; ExceptionMapping turns it into a
 * RetailMapImageInvalidException with the same message and keeps it as the cause.
 */
package com.nornera.android.exception;

import com.nornera.android.models.exceptions.ModelException;

public class MapInvalidImageException extends ModelException
{

    private static final long serialVersionUID = -5522034854584099318L;

    public MapInvalidImageException(String detailMessage, Exception exception)
    {
        super(detailMessage, exception);
    }

    public MapInvalidImageException(String detailMessage)
    {
        super(detailMessage);
    }
}
