package com.nornera.android.core.private_;

/**
 * A request the server refused or that could not be sent; the error callbacks of the request
 * stack receive it.
 */
public class SendError extends RequestError
{
    public SendError(String message)
    {
        super(message);
    }

    public SendError(Throwable cause)
    {
        super(cause);
    }

    public SendError(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * A one-line description of an error: its class and message.
     */
    public static String describe(Throwable error)
    {
        return error.getClass().getSimpleName() + ": " + messageOf(error);
    }

    /**
     * Whether an error is worth reporting: not when it only says the network failed or is away.
     */
    public static boolean isReportable(Throwable error)
    {
        return !(error instanceof NetworkError);
    }
}
