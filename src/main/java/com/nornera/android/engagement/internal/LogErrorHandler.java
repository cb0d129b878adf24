/*
 * Adapts an ErrorLogger to the ErrorHandler callback, logging each error with the tag and module
 * fixed at construction; with a null logger errors are dropped.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.private_.ErrorHandler;

public class LogErrorHandler implements ErrorHandler
{
    private ErrorLogger logger;
    private EngageModules.EngageModule category;
    private String tag;

    public LogErrorHandler(ErrorLogger logger, EngageModules.EngageModule category, String tag)
    {
        this.logger = logger;
        this.category = category;
        this.tag = tag;
    }

    @Override
    public void onError(Throwable throwable)
    {
        if (logger != null)
        {
            logger.logError(tag, throwable, category, false);
        }
    }
}
