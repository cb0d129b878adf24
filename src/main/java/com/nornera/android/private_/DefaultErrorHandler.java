package com.nornera.android.private_;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaException;

/**
 * The backend errors every call can answer with: "auth.*" (the app's credentials were refused)
 * and "server.*" (the backend failed).
 */
public final class DefaultErrorHandler extends ErrorHandler
{
    public static final DefaultErrorHandler INSTANCE = new DefaultErrorHandler();

    private DefaultErrorHandler()
    {
    }

    @Override
    public boolean shouldHandler(String domain)
    {
        return "auth".equals(domain) || "server".equals(domain);
    }

    @Override
    public void handle(String error) throws NorneRaException
    {
        if (error.startsWith("auth"))
        {
            throw new AuthorizationException("Request not authorized: " + error);
        }
        throw new ServiceException("Server error: " + error);
    }
}
