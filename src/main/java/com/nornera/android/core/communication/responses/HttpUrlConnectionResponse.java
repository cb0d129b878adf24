package com.nornera.android.core.communication.responses;

import com.nornera.android.core.exception.NorneRaException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The response HttpUrlConnectionRequest reads, with the headers it was sent with.
 */
public class HttpUrlConnectionResponse extends UrlResponse
{
    private Map<String, List<String>> headers;

    public HttpUrlConnectionResponse(NorneRaException error)
    {
        super(error);
    }

    public HttpUrlConnectionResponse(ResponseData responseData) throws IOException
    {
        super(responseData);
    }

    public Map<String, List<String>> getHeaders()
    {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers)
    {
        this.headers = headers;
    }
}
