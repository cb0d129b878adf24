package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * How a StorageManager sends its uploads: the handlers of the server's errors, the network check,
 * whether requests are allowed, who hears of a failed upload and of each request sent.
 */
public class RunnerParams
{
    final Context context;
    final ErrorHandlerManager dispatcher;
    final NetworkStatus networkManager;
    final ErrorHandler errorHandler;
    final RequestOverviewListener requestListener;
    final RequestSettings requestSettings;

    private RunnerParams(Builder builder)
    {
        context = builder.context;
        dispatcher = builder.dispatcher;
        networkManager = builder.networkManager;
        errorHandler = builder.errorHandler;
        requestListener = builder.requestListener;
        requestSettings = builder.requestSettings;
    }

    public static class Builder
    {
        private Context context;
        private ErrorHandlerManager dispatcher;
        private NetworkStatus networkManager;
        private ErrorHandler errorHandler;
        private RequestOverviewListener requestListener;
        private RequestSettings requestSettings;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setDispatcher(ErrorHandlerManager dispatcher)
        {
            this.dispatcher = dispatcher;
            return this;
        }

        public Builder setNetworkManager(NetworkStatus networkManager)
        {
            this.networkManager = networkManager;
            return this;
        }

        public Builder setErrorHandler(ErrorHandler errorHandler)
        {
            this.errorHandler = errorHandler;
            return this;
        }

        public Builder setRequestListener(RequestOverviewListener requestListener)
        {
            this.requestListener = requestListener;
            return this;
        }

        public Builder setRequestSettings(RequestSettings requestSettings)
        {
            this.requestSettings = requestSettings;
            return this;
        }

        public RunnerParams build()
        {
            return new RunnerParams(this);
        }
    }
}
