/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver.areas;

import com.nornera.android.stubserver.Area;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.Routes;

/**
 * The paths of the core's device, profile and config jobs: the installed-apps snapshot (kept as
 * received) and the engagement remote config (data/device/engage_config.json).
 */
public class DeviceArea implements Area
{
    @Override
    public void register(Routes routes)
    {
        routes.post("user_applications", exchange -> Reply.json("{}"));
        routes.post("engage/config", exchange -> Reply.file("device/engage_config.json"));
    }
}
