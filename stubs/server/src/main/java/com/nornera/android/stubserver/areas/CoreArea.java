/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver.areas;

import com.nornera.android.stubserver.Area;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.Routes;

import java.util.UUID;

/**
 * The core's paths: analytics, critical-event and error uploads (kept as received), access tokens
 * for an app's id and secret, tracking URLs, and files (pages, images) from data/core.
 */
public class CoreArea implements Area
{
    @Override
    public void register(Routes routes)
    {
        routes.post("analytics", exchange -> Reply.json("{}"));
        routes.post("events/critical", exchange -> Reply.json("{}"));
        routes.post("errors", exchange -> Reply.json("{}"));
        routes.post("oauth/token", exchange ->
        {
            String authorization = exchange.header("Authorization");
            if (authorization == null || !authorization.startsWith("Basic ")
                    || !"client_credentials".equals(exchange.param("grant_type")))
            {
                return Reply.json(401, "{\"errors\":[\"auth.unauthorized#missing credentials\"]}");
            }
            return Reply.json("{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":3600}");
        });
        routes.get("trackers/{name...}", exchange -> Reply.ok());
        routes.files("files", "core");
    }
}
