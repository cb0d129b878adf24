package com.nornera.android.core.private_;

/**
 * Changes each request before it is sent, while active; what goes wrong goes to the error handler.
 */
public interface RequestInterceptor
{
    boolean isActive();

    void intercept(HttpRequest request, ErrorHandler errorHandler);
}
