package com.nornera.android.core.communication.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/**
 * Wrapper class for the header groups, content-types and other HTTP helpers.
 */
public final class HttpUtils
{
    private HttpUtils()
    {
    }

    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String CACHE_CONTROL_NO_CACHE = "no-cache";
    public static final String CACHE_CONTROL_NO_STORE = "no-store";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT = "text/plain";
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";
    public static final String ACCEPT = "Accept";
    public static final String UTF_8 = "UTF-8";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String GZIP_ENCODING = "gzip";

    /**
     * Return the Http Header group for gzip requests.
     */
    public static HashMap<String, String> getHeaderGroupForGzip()
    {
        // Each header-group method returns a new map, so callers may add to it freely.
        HashMap<String, String> result = new HashMap<>();
        result.put(HttpUtils.CONTENT_ENCODING, HttpUtils.GZIP_ENCODING);
        return result;
    }

    /**
     * Return the Http Header group for JSON requests.
     */
    public static HashMap<String, String> getHeaderGroupForJson()
    {
        HashMap<String, String> result = new HashMap<>();
        result.put(HttpUtils.ACCEPT, HttpUtils.CONTENT_TYPE_JSON);
        return result;
    }

    /**
     * Return the Http Header group to be used for any response.
     */
    public static HashMap<String, String> getHeaderGroupForAnything()
    {
        HashMap<String, String> result = new HashMap<>();
        result.put(HttpUtils.ACCEPT, "*/*");
        return result;
    }

    /**
     * Return the Http Header group for html requests.
     */
    public static HashMap<String, String> getHeaderGroupForHtml(Context context)
    {
        HashMap<String, String> result = new HashMap<>();
        result.put(HttpUtils.ACCEPT, HttpUtils.CONTENT_TYPE_TEXT_HTML);
        // May block to build a WebView on the first call; see WebViewHelper.
        result.put("User-Agent", WebViewHelper.getDefaultUserAgentString(context));
        return result;
    }

    /**
     * Return the Http Header group for Oauth requests.
     */
    public static HashMap<String, String> getHeaderGroupForOauth(String clientId, String clientSecret)
    {
        HashMap<String, String> result = new HashMap<>();
        // NO_WRAP keeps the Base64 output on one line, since a line break would split the header.
        // getBytes() uses the platform default charset.
        String encodedString = Base64.encodeToString((clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP);
        result.put("Authorization", "Basic " + encodedString + "==");
        result.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        return result;
    }

    /**
     * Return the body to be sent on Oauth requests.
     */
    public static String getOauthBody()
    {
        // Form-encoded, matching the Content-Type in the OAuth header group.
        return "grant_type=client_credentials";
    }

    /**
     * Check if the Content type received is acceptable for a given response.
     */
    public static boolean isAcceptableContentType(String expectedCTP, String receivedCTP)
    {
        if (expectedCTP == null || expectedCTP.equals("*/*")) return true;
        if (receivedCTP == null) return false;
        // Each half of the expected type is a regex for the received half, so "text/.*" accepts
        // "text/html". matches() needs the whole half to match, so "json" does not match "json;
        // charset=utf-8".
        String[] expected = expectedCTP.split("/");
        String[] received = receivedCTP.split("/");
        return (received[0].matches(expected[0]) && received[1].matches(expected[1]));
    }

    /**
     * Return the GZipped data byte array
     */
    public static byte[] gzip(byte[] content) throws IOException
    {
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        try
        {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(content);
            // Only close writes the gzip trailer, so the bytes are read after the finally block
            // and not inside it.
            gzipOutputStream.flush();
        }
        finally
        {
            if (gzipOutputStream != null) gzipOutputStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }
}
