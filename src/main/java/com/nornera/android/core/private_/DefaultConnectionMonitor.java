package com.nornera.android.core.private_;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Signs each request while request signing is enabled (the remote configuration can turn it off):
 * the time it was sent and a SHA-256 digest of its body go with it as headers, so the server can
 * tell a body changed on the way or a request sent again.
 */
public class DefaultConnectionMonitor implements ConnectionMonitor
{
    public static final String TIMESTAMP_HEADER = "X-Request-Timestamp";

    public static final String DIGEST_HEADER = "Digest";

    private volatile boolean requestSigningEnabled = true;

    @Override
    public boolean isActive()
    {
        return requestSigningEnabled;
    }

    @Override
    public void monitor(HttpRequest request, ErrorHandler errorHandler)
    {
        try
        {
            byte[] body = request.getBody() != null ? request.getBody() : new byte[0];
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(body);
            request.addHeader(TIMESTAMP_HEADER, String.valueOf(System.currentTimeMillis()));
            request.addHeader(DIGEST_HEADER, "SHA-256=" + Base64.encodeToString(digest, Base64.NO_WRAP));
        }
        catch (Throwable error)
        {
            try
            {
                errorHandler.onError(error);
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    @Override
    public void setRequestSigningEnabled(boolean enabled)
    {
        requestSigningEnabled = enabled;
    }
}
