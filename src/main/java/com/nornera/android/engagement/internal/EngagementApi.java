/*
 * Asynchronous network operations of the engagement module, each returning Request handles (one
 * per URL for the tracking lists) and reporting through a RequestListener, plus geocode, which
 * returns its address directly and may return null.
 */
package com.nornera.android.engagement.internal;

import android.graphics.Bitmap;
import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.Request;
import com.nornera.android.core.private_.RequestListener;

import java.util.List;
import java.util.Locale;

public interface EngagementApi
{

    Request sendRegistration(ServerConfigRequest request, RequestListener<Void> callback);

    Request fetchBitmap(String url, RequestListener<Bitmap> callback);

    Request fetchConfig(RequestListener<byte[]> callback, Long configTimestamp);

    List<Request> sendReceivedUrls(List<String> urls, RequestListener<Void> callback);

    List<Request> sendImpressionUrls(List<String> urls, RequestListener<Void> callback);

    List<Request> sendEngagedUrls(List<String> urls, RequestListener<Void> callback);

    @Nullable
    Address geocode(@NonNull Locale locale, @NonNull String address);

}
