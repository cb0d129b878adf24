package com.nornera.android.exception;

/**
 * An MRAID command that could not be carried out; its message goes back to the creative in the
 * bridge's error event.
 */
public class MraidException extends Exception
{
    public MraidException(String message)
    {
        super(message);
    }
}
