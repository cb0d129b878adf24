package com.nornera.android.core.data.remote;

import android.content.Context;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.interfaces.RequestOverviewListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogHelper;

import java.util.HashMap;

/**
 * This class is able to make requests for the SDK. It depends on {@link AppContext} to have previously received a
 * context.
 */
public class DataRequestor implements Requestor<byte[]>
{
    private final ErrorHandlerManager     errorHandlerManager;
    private final RequestOverviewListener overviewListener;

    private static final String logTag = LogHelper.getTag(DataRequestor.class);

    /**
     * Constructor.
     *
     * @param context             Context to Instantiate requestor
     * @param errorHandlerManager The error handler manager
     */
    public DataRequestor(final Context context, final ErrorHandlerManager errorHandlerManager)
    {
        // build() and overview reporting read the context back through ContextHolder.getContext(), not from
        // a field.
        ContextHolder.setContext(context);
        this.errorHandlerManager = errorHandlerManager;
        this.overviewListener = null;
    }

    /**
     * Constructor.
     *
     * @param context             Context to Instantiate requestor
     * @param errorHandlerManager The error handler manager
     * @param overviewListener    The request overview listener
     */
    public DataRequestor(final Context context,
                         final ErrorHandlerManager errorHandlerManager,
                         final RequestOverviewListener overviewListener)
    {
        ContextHolder.setContext(context);
        this.errorHandlerManager = errorHandlerManager;
        this.overviewListener = overviewListener;
    }

    @Override
    public void sendRequestWithData(final SerializedData data, final RestfulMethod service, RequestListener<byte[]> requestListener)
    {
        SimpleHttpRequestBuilder<byte[]> request = new SimpleHttpRequestBuilder<byte[]>(errorHandlerManager)
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                HttpRequestParams params = new HttpRequestParams(ContextHolder.getContext(), service);
                params.setBody(data.getData());

                HashMap<String, String> headers = new HashMap<>();

                // Only the JSON and PROTOBUF types set a Content-Type header; NONE and OTHER send
                // none.
                if (data.getSerializationType() == SerializedData.SERIALIZATION_TYPE_JSON)
                {
                    headers.put("Content-Type", "application/json");
                }
                else if (data.getSerializationType() == SerializedData.SERIALIZATION_TYPE_PROTOBUF)
                {
                    headers.put("Content-Type", "application/x-protobuf");
                }

                // The body is sent as given; this only adds the gzip header group.
                if (data.getCompressionType() == SerializedData.COMPRESSION_TYPE_GZIP)
                {
                    headers.putAll(HttpUtils.getHeaderGroupForGzip());
                }

                params.setHeaders(headers);

                return params;
            }

            public byte[] passThrough(byte[] response) throws Throwable
            {
                return response;
            }

            @Override
            public void handleRequestOverview(RequestOverview overview)
            {
                // The two-argument constructor leaves this listener null, so overviews are then
                // discarded.
                if(overviewListener != null)
                {
                    overviewListener.handleRequestOverview(ContextHolder.getContext(), overview);
                }
            }

            // The response bytes are returned unchanged.
            @Override
            public Object convert(byte[] response) throws Throwable
            {
                return passThrough(response);
            }
        };

        // The request runs synchronously on the calling thread. Only NorneRaException is
        // turned into onRequestFailed; other throwables propagate to the caller.
        try
        {
            requestListener.onRequestFinished(Communication.executeSync(request));
        }
        catch (NorneRaException e)
        {
            requestListener.onRequestFailed(e);
        }
    }
}
