package com.nornera.android.stubserver.areas;

import com.nornera.android.stubserver.Area;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.Routes;

/**
 * The engagement paths: the device registration (kept as received; the SDK reads nothing from
 * the answer) and the engagement analytics upload. The engagement config is DeviceArea's.
 */
public class EngageArea implements Area
{
    @Override
    public void register(Routes routes)
    {
        routes.post("engage/register", exchange -> Reply.json("{}"));
        routes.post("engage/analytics", exchange -> Reply.json("{}"));
    }
}
