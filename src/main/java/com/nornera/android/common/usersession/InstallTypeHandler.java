/*
 * Reacts to an install notification by reading the current install state and either publishing it
 * on the stream or logging its error.
 */
package com.nornera.android.common.usersession;

import android.content.Context;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;

import java.util.Arrays;
import java.util.List;

public class InstallTypeHandler implements InstallListener
{
    private static final String TAG = LogHelper.getTag(InstallTypeHandler.class);
    private static final List<String> INSTALL_TYPES = Arrays.asList("backup", "fresh_install", "upgrade");

    private EventLogger logger;
    private EventManager installStream;
    private InstallStateManager installInfoProvider;

    public static Builder builder()
    {
        return new Builder();
    }

    private InstallTypeHandler(Builder builder)
    {
        ContextHolder.setContext(builder.context);
        this.logger = builder.logger;
        this.installStream = builder.stream;
        this.installInfoProvider = builder.installInfoProvider;
    }

    /**
     * Publishes the event for the states backup, fresh_install and upgrade. For "error", it logs
     * the event's error under the SDK module with the flag false. Any other state, including null,
     * is ignored, since both checks are false for it.
     */
    @Override
    public void onInstall()
    {
        BackupDetectionEvent event = installInfoProvider.getState();
        String state = event.getState();

        if (INSTALL_TYPES.contains(state))
        {
            installStream.publish(event);
        }
        else if ("error".equals(state))
        {
            logger.logErrorWithFlag(TAG, event.getError(), SdkModules.SDK_MODULE, false);
        }
    }

    /**
     * Setters do no validation, and the private constructor means instances come only from
     * InstallTypeHandler.builder().
     */
    public static class Builder
    {
        private Context context;
        private EventLogger logger;
        private EventManager stream;
        private InstallStateManager installInfoProvider;

        private Builder()
        {

        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setLogger(EventLogger logger)
        {
            this.logger = logger;
            return this;
        }

        public Builder setStream(EventManager stream)
        {
            this.stream = stream;
            return this;
        }

        public Builder setInstallInfoProvider(InstallStateManager mpiManager)
        {
            this.installInfoProvider = mpiManager;
            return this;
        }

        public InstallTypeHandler build()
        {
            return new InstallTypeHandler(this);
        }
    }


}
