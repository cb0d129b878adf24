/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver.areas;

import com.nornera.android.stubserver.Area;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.Routes;

/**
 * The common SDK's paths: its remote configuration (data/common/config.json, the "configs" of each
 * SDK with the time they were set). Registrations arrive on the critical-events path of
 * {@link CoreArea}, as the SDK sends them.
 */
public class CommonArea implements Area
{
    @Override
    public void register(Routes routes)
    {
        routes.post("config", exchange -> Reply.file("common/config.json"));
    }
}
