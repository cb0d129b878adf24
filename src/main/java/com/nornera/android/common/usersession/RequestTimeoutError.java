package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.SendError;

/**
 * A periodic request got no answer, success or failure, in the time its scheduler waits.
 */
public class RequestTimeoutError extends SendError
{
    public RequestTimeoutError()
    {
        super("Request timed out");
    }
}
