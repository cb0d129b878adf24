package com.nornera.android.core.communication.responses;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Wrapper for an HTTP Response.
 */
public class UrlResponse
{
    // Logger tag
    private static final String LOG_TAG = LogHelper.getTag(UrlResponse.class);

    // Status message string
    private String statusMessage;

    // Response content type
    private String contentType;

    // Response data
    private ResponseData responseData;

    // Status code
    private int statusCode;

    // Requested URL
    private String requestedUrl;

    // Request Exception
    private NorneRaException errorReceived;

    /**
     * Create a new UrlResponse with the received responseData information.
     *
     * @param responseData The received response data; an empty one is used when null.
     */
    UrlResponse(ResponseData responseData) throws IllegalStateException, IOException
    {
        // Built from received data, so the status starts as 200 and the data is never null here.
        this.responseData = responseData != null ? responseData : new ResponseData();
        this.statusCode = HttpURLConnection.HTTP_OK;
    }

    /**
     * Create a new UrlResponse holding the given error.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public UrlResponse(NorneRaException error)
    {
        // The status code stays 0 here, so isSuccessful is false even if the error is later
        // cleared.
        this.errorReceived = error;
        this.responseData = new ResponseData();
    }

    /**
     * Check if the status of the request was successful.
     */
    public boolean isSuccessful()
    {
        // A set error fails the response even when the status is 2xx.
        return errorReceived == null && statusCode >= 200 && statusCode <= 299;
    }

    public boolean isUnauthorized()
    {
        // Either a 401 status or an UnauthorizedException counts, so both kinds of failure are
        // caught.
        return  statusCode == HttpURLConnection.HTTP_UNAUTHORIZED  ||
                errorReceived instanceof UnauthorizedException;
    }
    /**
     * Return the response data.
     */
    public byte[] getResponseBytes()
    {
        return responseData.getBytes();
    }

    public NorneRaException getErrorReceived()
    {
        return errorReceived;
    }

    /**
     * Check if has some error response.
     */
    private boolean hasError()
    {
        return errorReceived != null;
    }

    /**
     * Set the Error received
     */
    public void setErrorReceived(NorneRaException errorReceived)
    {
        this.errorReceived = errorReceived;
    }

    /**
     * Check if is applicable constructing a string from some text-based content type.
     */
    private boolean isTextContentType()
    {
        // A substring match, so a header with parameters such as "application/json; charset=utf-8"
        // still counts as text.
        return (contentType != null && (contentType.contains(HttpUtils.CONTENT_TYPE_JSON) || contentType.contains(HttpUtils.CONTENT_TYPE_TEXT)));
    }

    /**
     * Return the response string if applicable.
     */
    private String getResponseText() throws UnsupportedEncodingException
    {
        return new String(getResponseBytes(), HttpUtils.UTF_8);
    }

    /**
     * Set the url that was requested.
     */
    public void setRequestedUrl(String requestedUrl)
    {
        this.requestedUrl = requestedUrl;
    }

    /**
     * Return the requested url.
     */
    public String getRequestedUrl()
    {
        return requestedUrl;
    }

    /**
     * Set the response status code.
     */
    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    /**
     * Set the content type header.
     */
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    /**
     * Return the response status message.
     */
    public String getStatusMessage()
    {
        return statusMessage;
    }

    /**
     * Set the response status message.
     */
    public void setStatusMessage(String statusMessage)
    {
        this.statusMessage = statusMessage;
    }

    /**
     * Return the status code used on the request.
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * Get the Content-Type response header.
     */
    public String getContentType()
    {
        return contentType;
    }

    /**
     * Set the response data
     */
    public void setResponseData(ResponseData responseData)
    {
        this.responseData = responseData;
    }

    /**
     * Get the response size in bytes
     */
    public int getResponseSize()
    {
        // A missing body reports size 0 instead of throwing.
        return this.responseData != null ? this.responseData.getResponseSize() : 0;
    }

    public boolean isCached()
    {
        return this.responseData != null && this.responseData.isCached();
    }

    /**
     * Print the response on the console.
     */
    public void print()
    {
        // Errors are logged as warnings. Only JSON or plain-text bodies are logged, and a decoding
        // failure logs nothing.
        if (hasError())
        {
            Log.w(LOG_TAG, "Request error: " + NorneRaException.getFormattedMessage(getErrorReceived()));
        }
        else if (isTextContentType())
        {
            try
            {
                Log.d(LOG_TAG, "Response: " + getResponseText());
            }
            catch (UnsupportedEncodingException ignored){}
        }
    }
}
