package com.nornera.android.core.communication.exception;

import com.nornera.android.core.exception.NorneRaException;

/**
 * A Kinesis PutRecords call was refused before it was sent.
 */
public class KinesisPutRecordsException extends NorneRaException
{
    public KinesisPutRecordsException(String message)
    {
        super(message);
    }
}
