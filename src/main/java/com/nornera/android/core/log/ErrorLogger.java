package com.nornera.android.core.log;

import com.nornera.android.core.Module;

/**
 * Interface for the error logger
 *
 * @exclude
 */
public interface ErrorLogger
{

    /**
     * Start processing log requests
     */
    void start();

    /**
     * Stop processing log requests
     */
    void stop();

    /**
     * Triggers the logging of the error provided
     *
     * @param tag Error tag that identifies the source of the error
     * @param throwable Throwable object that contains the error details.
     * @param module Module of the error
     */
    void logError(String tag, Throwable throwable, Module module);

    /**
     * Triggers the logging of the error provided
     *
     * @param tag Error tag that identifies the source of the error
     * @param throwable Throwable object that contains the error details.
     * @param module Module of the error
     */
    void logError(String tag, Throwable throwable, Module module, boolean uploadNow);
}
