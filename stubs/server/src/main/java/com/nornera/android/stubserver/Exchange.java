/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request the server received, as the client sent it (a gzip body is kept unzipped): what a
 * route answers from, and what a test reads back through StubServer.received.
 */
public final class Exchange
{
    public final String method;

    /**
     * The path without its leading "/", e.g. "retails/12/maps".
     */
    public final String path;

    /**
     * Query parameters; for a form-encoded body, its fields too.
     */
    public final Map<String, String> params;

    /**
     * Header names in lower case.
     */
    public final Map<String, String> headers;

    public final byte[] body;

    Map<String, String> pathParams = Collections.emptyMap();

    Exchange(String method, String path, String query, Map<String, List<String>> rawHeaders, byte[] body)
    {
        this.method = method;
        this.path = path;
        this.body = body;
        Map<String, String> headerMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : rawHeaders.entrySet())
        {
            headerMap.put(entry.getKey().toLowerCase(), String.join(",", entry.getValue()));
        }
        this.headers = Collections.unmodifiableMap(headerMap);
        Map<String, String> paramMap = new LinkedHashMap<>();
        parseForm(query, paramMap);
        String type = headerMap.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
        {
            parseForm(bodyText(), paramMap);
        }
        this.params = Collections.unmodifiableMap(paramMap);
    }

    public String bodyText()
    {
        return new String(body, StandardCharsets.UTF_8);
    }

    public String param(String name)
    {
        return params.get(name);
    }

    public String header(String name)
    {
        return headers.get(name.toLowerCase());
    }

    /**
     * The value of a {name} segment of the route's path.
     */
    public String pathParam(String name)
    {
        return pathParams.get(name);
    }

    @Override
    public String toString()
    {
        return method + " /" + path + (params.isEmpty() ? "" : " " + params) + (body.length == 0 ? "" : " (" + body.length + " bytes)");
    }

    private static void parseForm(String text, Map<String, String> into)
    {
        if (text == null || text.isEmpty())
        {
            return;
        }
        for (String pair : text.split("&"))
        {
            int eq = pair.indexOf('=');
            try
            {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            catch (UnsupportedEncodingException | IllegalArgumentException ignored)
            {
                // a pair that is no form field stays out of params
            }
        }
    }
}
