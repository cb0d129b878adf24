/*
 * Gathers the start time, duration, request, response and network snapshot of one HTTP request and
 * turns them into nullable summary values. It is built through the nested Builder, and any part
 * left unset stays null. Each getter returns null when the part it reads is missing. The duration
 * can also be set later with setDuration.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.NetworkInfo;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;

public class RequestOverview
{

    /**
     * This is a primitive, unlike the other fields, so an overview built without a timestamp
     * reports 0 rather than null.
     */
    private long timestamp;
    private Long duration;
    private HttpRequestParams request;
    private UrlResponse response;
    private NetworkInfo networkInfo;

    public RequestOverview(RequestOverview.Builder builder) {
        this.timestamp = builder.timestamp;
        this.request = builder.request;
        this.response = builder.response;
        this.duration = builder.duration;
        this.networkInfo = builder.networkInfo;
    }

    /**
     * Replaces any duration passed through the builder, so getDuration no longer returns null
     * after this call.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Nullable
    public Long getDuration()
    {
        return duration;
    }

    @Nullable
    public Integer getRequestBodySize()
    {
        // Gives the request body length in bytes, and null both when there is no request and when
        // the request has no body.
        return request != null && request.getBody() != null ?
                request.getBody().length : null;
    }

    @Nullable
    public String getRequestUrl()
    {
        // Strips the query string from the URL
        return request != null ? request.getUrl().replaceAll("\\?.*$", "") : null;
    }

    @Nullable
    public Integer getResponseBodySize()
    {
        return response != null ? response.getResponseSize() : null;
    }

    /**
     * Has three states: null without a response, otherwise true only when the response carries an
     * error object.
     */
    @Nullable
    public Boolean hasRequestError()
    {
        return response != null ? response.getErrorReceived() != null : null;
    }

    @Nullable
    public String getRequestErrorMessage()
    {
        return response != null && response.getErrorReceived() != null ?
                response.getErrorReceived().getFormattedMessage() : null;
    }

    @Nullable
    public Boolean isCached()
    {
        return response != null ? response.isCached() : null;
    }

    public String getConnectionType()
    {
        return networkInfo != null ? networkInfo.getConnectionType() : null;
    }

    public String getConnectionSubtype()
    {
        return networkInfo != null ? networkInfo.getConnectionSubtype() : null;
    }

    public String getContentType()
    {
        return response != null ? response.getContentType() : null;
    }

    /**
     * Each setter returns the builder for chaining, and build copies whatever values are set at
     * that moment into a new overview.
     */
    public static class Builder {

        private long timestamp;
        private HttpRequestParams request;
        private UrlResponse response;
        private Long duration;
        private NetworkInfo networkInfo;

        public Builder request(@NonNull HttpRequestParams request) {
            this.request = request;
            return this;
        }

        public Builder response(@NonNull UrlResponse response) {
            this.response = response;
            return this;
        }

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder duration(Long duration) {
            this.duration = duration;
            return this;
        }

        public Builder networkInfo(NetworkInfo networkInfo) {
            this.networkInfo = networkInfo;
            return this;
        }

        public RequestOverview build() {
            return new RequestOverview(this);
        }
    }
}
