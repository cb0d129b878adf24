/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver.areas;

import com.nornera.android.stubserver.Area;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.Routes;

/**
 * The engagement paths: the device registration (kept as received; the SDK reads nothing from
 * the answer), the engagement analytics upload, the tracker URLs a push message names (POSTed when
 * it is received, shown and clicked; kept as received) and push images: "engage/images/NAME?w=&h="
 * is a plain PNG of that size (one colour per name; 44x44 without size). The engagement config is
 * DeviceArea's.
 */
public class EngageArea implements Area
{
    @Override
    public void register(Routes routes)
    {
        routes.post("engage/register", exchange -> Reply.json("{}"));
        routes.post("engage/analytics", exchange -> Reply.json("{}"));
        routes.post("engage/trackers/{name...}", exchange -> Reply.json("{}"));
        routes.get("engage/images/{name...}", exchange -> RetailArea.png(size(exchange.param("w")),
                size(exchange.param("h")), exchange.path));
    }

    private static int size(String value)
    {
        return value != null ? Math.max(1, Math.min(1024, Integer.parseInt(value))) : 44;
    }
}
