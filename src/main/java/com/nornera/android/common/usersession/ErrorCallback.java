/*
 * Forwards each reported throwable to an event logger, tagged with a fixed tag and common-module
 * metadata, so one object can serve as both an error handler and a request error listener.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.common.core.SdkModule;
import com.nornera.android.common.core.SdkModules;

public class ErrorCallback implements com.nornera.android.core.private_.ErrorHandler, com.nornera.android.core.private_.RequestErrorListener
{

    private EventLogger reporter;
    private SdkModule metadata;
    private String tag;

    /**
     * Creates a callback that reports errors with the given metadata and tag.
     */
    public ErrorCallback(EventLogger reporter, SdkModules.CommonModule metadata, String tag)
    {
        this.reporter = reporter;
        this.metadata = metadata;
        this.tag = tag;
    }

    /**
     * Does nothing when no reporter was given; otherwise logs the throwable with the stored tag
     * and metadata, always passing false as the flag.
     */
    @Override
    public void onError(Throwable throwable)
    {
        if (reporter != null) {
            reporter.logErrorWithFlag(tag, throwable, metadata, false);
        }
    }

}
