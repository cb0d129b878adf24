/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver.areas;

import com.nornera.android.stubserver.Area;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.Routes;
import com.nornera.android.stubserver.StubServer;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A plain stand-in for the ad service. "ads" answers the ad of the requested type (the body's
 * "type") from data/ads/UNIT.json, UNIT being the ad_unit_id parameter (or app_id without one):
 * an object of ads by type, whose "{base}" stands for this server's URL (a native ad's "list_config"
 * is its "config" for list requests). Without such an ad it answers the no-fill error the SDK
 * parses. The install token, first-opening, view, click, back-to-app and analytics calls are only
 * kept as received. ads/mraid.js is the MRAID bridge script (data/ads/mraid.js).
 */
public class AdsArea implements Area
{
    @Override
    public void register(Routes routes)
    {
        routes.post("ads", exchange ->
        {
            String unit = exchange.param("ad_unit_id") != null ? exchange.param("ad_unit_id") : exchange.param("app_id");
            JSONObject body = new JSONObject(exchange.bodyText());
            String type = body.optString("type");
            Path file = StubServer.dataFile("ads/" + unit + ".json");
            JSONObject ads = unit != null && !unit.contains("/") && Files.isRegularFile(file)
                    ? new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)) : new JSONObject();
            JSONObject ad = ads.optJSONObject(type);
            if (ad == null)
            {
                return Reply.json(404, "{\"errors\":[\"advertisement.no_ad_available\"]}");
            }
            // a native ad's list placement config goes to list requests only
            Object listConfig = ad.remove("list_config");
            if (listConfig != null && body.optBoolean("native_list"))
            {
                ad.put("config", listConfig);
            }
            return Reply.json(ad.toString().replace("{base}", "http://" + exchange.header("Host") + "/"));
        });
        routes.get("ads/mraid.js", exchange -> Reply.file("ads/mraid.js"));
        routes.post("ads/analytics", exchange -> Reply.json("{}"));
        routes.any("ads/token", exchange -> Reply.json("{}"));
        routes.any("ads/install", exchange -> Reply.json("{}"));
        routes.any("ads/view/{id...}", exchange -> Reply.ok());
        routes.any("ads/click/{id...}", exchange -> Reply.ok());
        routes.any("ads/back/{id...}", exchange -> Reply.ok());
    }
}
