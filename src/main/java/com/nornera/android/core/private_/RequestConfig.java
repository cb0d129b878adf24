package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.util.Validator;

/**
 * Sends processed data as a JSON POST to an endpoint (gzipped when the data says so), with the
 * configured parser, connection monitor, retry policy (bulk requests only) and listeners.
 */
public class RequestConfig implements Requestor<byte[]>
{
    private final Context context;

    private final ByteArrayParser parser;

    private final ConnectionMonitor connectionMonitor;

    private final RequestErrorListener errorCallback;

    private final RequestOverviewListener overviewListener;

    private final RetryPolicy retryPolicy;

    private RequestConfig(Builder builder)
    {
        this.context = builder.context;
        this.parser = builder.parser;
        this.connectionMonitor = builder.connectionMonitor;
        this.errorCallback = builder.errorCallback;
        this.overviewListener = builder.overviewListener;
        this.retryPolicy = builder.retryPolicy;
    }

    @Override
    public void send(final ProcessedRequest data, final Endpoint endpoint, final Callback<byte[]> callback, RequestPriority priority)
    {
        BaseRequest<byte[]> request = new BaseRequest<byte[]>(parser)
        {
            @Override
            public HttpRequest createRequest() throws Throwable
            {
                HttpRequest request = new HttpRequest(context, endpoint.getUrl());
                request.setBody(data.getData());
                request.addHeader(HttpUtils.CONTENT_TYPE, HttpUtils.CONTENT_TYPE_JSON);
                if (data.getCompressionType() == SerializedData.COMPRESSION_TYPE_GZIP)
                {
                    request.addHeader(HttpUtils.CONTENT_ENCODING, HttpUtils.GZIP_ENCODING);
                }
                if (connectionMonitor != null && connectionMonitor.isActive())
                {
                    connectionMonitor.monitor(request, new ErrorHandler()
                    {
                        @Override
                        public void onError(Throwable throwable)
                        {
                            reportError(throwable);
                        }
                    });
                }
                return request;
            }

            @Override
            public void onRequestPerformed(RequestOverview requestOverview)
            {
                if (overviewListener != null)
                {
                    overviewListener.onRequestOverview(context, requestOverview);
                }
            }
        };
        if (priority != RequestPriority.REALTIME)
        {
            request.setRetryPolicy(retryPolicy);
        }
        RequestExecutor.execute(request, new Callback<byte[]>()
        {
            @Override
            public void onSuccess(byte[] result)
            {
                callback.onSuccess(result);
            }

            @Override
            public void onError(SendError error)
            {
                if (SendError.isReportable(error))
                {
                    reportError(error);
                }
                callback.onError(error);
            }
        });
    }

    private void reportError(Throwable error)
    {
        if (errorCallback != null)
        {
            errorCallback.onError(error);
        }
    }

    public static class Builder
    {
        private Context context;

        private ByteArrayParser parser = new ByteArrayParser();

        private ConnectionMonitor connectionMonitor;

        private RequestErrorListener errorCallback;

        private RequestOverviewListener overviewListener;

        private RetryPolicy retryPolicy;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setParser(ByteArrayParser parser)
        {
            this.parser = parser;
            return this;
        }

        public Builder setResponseParser(ByteArrayParser parser)
        {
            return setParser(parser);
        }

        public Builder setConnectionMonitor(ConnectionMonitor connectionMonitor)
        {
            this.connectionMonitor = connectionMonitor;
            return this;
        }

        public Builder setErrorCallback(RequestErrorListener errorCallback)
        {
            this.errorCallback = errorCallback;
            return this;
        }

        public Builder setRequestOverviewListener(RequestOverviewListener overviewListener)
        {
            this.overviewListener = overviewListener;
            return this;
        }

        public Builder setRetryPolicy(RetryPolicy retryPolicy)
        {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public RequestConfig build()
        {
            Validator.notNull(context, "Context");
            Validator.notNull(parser, "Parser");
            return new RequestConfig(this);
        }
    }
}
