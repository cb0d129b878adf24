package com.nornera.android.core.private_;

/**
 * Looks at each request before it is sent, while active (request signing).
 */
public interface ConnectionMonitor
{
    boolean isActive();

    void monitor(HttpRequest request, ErrorHandler errorHandler);

    void setRequestSigningEnabled(boolean enabled);
}
