/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The paths the server answers. A pattern is a path without its leading "/" whose segments may be
 * "{name}" (any one segment, read with Exchange.pathParam) or a last "{name...}" (the rest of the
 * path). The first route added for a method and path wins.
 */
public final class Routes
{
    /**
     * Answers one request; what it throws becomes a 500.
     */
    public interface Handler
    {
        Reply handle(Exchange exchange) throws Exception;
    }

    private static final class Route
    {
        final String method;

        final String[] segments;

        final Handler handler;

        Route(String method, String pattern, Handler handler)
        {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Routes get(String pattern, Handler handler)
    {
        return add("GET", pattern, handler);
    }

    public Routes post(String pattern, Handler handler)
    {
        return add("POST", pattern, handler);
    }

    /**
     * Any method.
     */
    public Routes any(String pattern, Handler handler)
    {
        return add(null, pattern, handler);
    }

    /**
     * GET prefix/NAME serves the data file dir/NAME.
     */
    public Routes files(String prefix, final String dir)
    {
        return get(prefix + "/{name...}", exchange -> Reply.file(dir + "/" + exchange.pathParam("name")));
    }

    public synchronized Routes add(String method, String pattern, Handler handler)
    {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    synchronized Handler find(Exchange exchange)
    {
        String[] parts = exchange.path.split("/");
        for (Route route : routes)
        {
            if (route.method != null && !route.method.equals(exchange.method))
            {
                continue;
            }
            Map<String, String> values = match(route.segments, parts);
            if (values != null)
            {
                exchange.pathParams = values;
                return route.handler;
            }
        }
        return null;
    }

    private static Map<String, String> match(String[] segments, String[] parts)
    {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < segments.length; i++)
        {
            String segment = segments[i];
            if (segment.startsWith("{") && segment.endsWith("...}"))
            {
                if (i >= parts.length)
                {
                    return null;
                }
                values.put(segment.substring(1, segment.length() - 4), String.join("/", Arrays.copyOfRange(parts, i, parts.length)));
                return values;
            }
            if (i >= parts.length)
            {
                return null;
            }
            if (segment.startsWith("{") && segment.endsWith("}"))
            {
                values.put(segment.substring(1, segment.length() - 1), parts[i]);
            }
            else if (!segment.equals(parts[i]))
            {
                return null;
            }
        }
        return segments.length == parts.length ? values : null;
    }
}
