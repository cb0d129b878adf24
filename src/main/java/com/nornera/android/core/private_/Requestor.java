package com.nornera.android.core.private_;

import java.io.IOException;

/**
 * Sends processed data to an endpoint.
 */
public interface Requestor<T>
{
    void send(ProcessedRequest request, Endpoint endpoint, Callback<T> callback, RequestPriority priority) throws IOException;
}
