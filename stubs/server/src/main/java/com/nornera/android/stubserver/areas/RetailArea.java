/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver.areas;

import com.nornera.android.stubserver.Area;
import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.Routes;
import com.nornera.android.stubserver.StubServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The retail paths, from data/retail/retails.json: the retails (id, name), a retail's image (a
 * 32x32 PNG) and thumbnail (8x8), its stores (name in the language of the "locale" parameter,
 * else English), its maps and map images (64x48 PNG; both need an access token). An unknown retail
 * or map answers the backend's not-found error. "ads/categories" serves data/retail/categories.json.
 */
public class RetailArea implements Area
{
    @Override
    public void register(Routes routes)
    {
        routes.get("retails", exchange ->
        {
            JSONArray retails = new JSONArray();
            for (JSONObject retail : retails())
            {
                retails.put(new JSONObject().put("id", retail.getString("id")).put("name", retail.getString("name")));
            }
            return Reply.json(new JSONObject().put("retails", retails).toString());
        });
        routes.get("retails/{retail}/image", exchange -> retailImage(exchange, 32));
        routes.get("retails/{retail}/thumbnail", exchange -> retailImage(exchange, 8));
        routes.get("retails/{retail}/stores", exchange ->
        {
            JSONObject retail = retail(exchange);
            if (retail == null)
            {
                return notFound("retail");
            }
            String locale = exchange.param("locale");
            String language = locale != null ? locale.split("[_-]")[0] : "en";
            JSONArray stores = new JSONArray();
            for (int i = 0; i < retail.getJSONArray("stores").length(); i++)
            {
                JSONObject store = retail.getJSONArray("stores").getJSONObject(i);
                JSONObject names = store.getJSONObject("name");
                stores.put(new JSONObject().put("id", store.getString("id")).put("name", names.optString(language, names.getString("en"))));
            }
            return Reply.json(new JSONObject().put("stores", stores).toString());
        });
        routes.get("retails/{retail}/maps", exchange ->
        {
            JSONObject retail = retail(exchange);
            if (!authorized(exchange))
            {
                return unauthorized();
            }
            if (retail == null)
            {
                return notFound("retail");
            }
            JSONArray maps = new JSONArray();
            for (int i = 0; i < retail.getJSONArray("maps").length(); i++)
            {
                JSONObject map = new JSONObject(retail.getJSONArray("maps").getJSONObject(i).toString());
                maps.put(map.put("img_url", "http://" + exchange.header("Host") + "/" + exchange.path + "/" + map.getString("id")));
            }
            return Reply.json(new JSONObject().put("retail_maps", maps).toString());
        });
        routes.get("retails/{retail}/maps/{map}", exchange ->
        {
            JSONObject retail = retail(exchange);
            if (!authorized(exchange))
            {
                return unauthorized();
            }
            if (retail == null)
            {
                return notFound("retail");
            }
            for (int i = 0; i < retail.getJSONArray("maps").length(); i++)
            {
                if (retail.getJSONArray("maps").getJSONObject(i).getString("id").equals(exchange.pathParam("map")))
                {
                    return png(64, 48, exchange.path);
                }
            }
            return notFound("retail_map");
        });
        routes.get("ads/categories", exchange -> Reply.file("retail/categories.json"));
    }

    private static Reply retailImage(Exchange exchange, int size) throws Exception
    {
        return retail(exchange) != null ? png(size, size, exchange.path) : notFound("retail");
    }

    private static Reply notFound(String domain)
    {
        return Reply.json(404, "{\"errors\":[\"" + domain + ".not_found\"]}");
    }

    private static boolean authorized(Exchange exchange)
    {
        String authorization = exchange.header("Authorization");
        return authorization != null && authorization.startsWith("Bearer ");
    }

    private static Reply unauthorized()
    {
        return Reply.json(401, "{\"errors\":[\"auth.unauthorized#missing access token\"]}");
    }

    private static JSONObject retail(Exchange exchange) throws Exception
    {
        for (JSONObject retail : retails())
        {
            if (retail.getString("id").equals(exchange.pathParam("retail")))
            {
                return retail;
            }
        }
        return null;
    }

    private static JSONObject[] retails() throws Exception
    {
        JSONArray array = new JSONObject(new String(Files.readAllBytes(StubServer.dataFile("retail/retails.json")),
                StandardCharsets.UTF_8)).getJSONArray("retails");
        JSONObject[] retails = new JSONObject[array.length()];
        for (int i = 0; i < retails.length; i++)
        {
            retails[i] = array.getJSONObject(i);
        }
        return retails;
    }

    /**
     * A plain PNG of one colour, which the path picks.
     */
    static Reply png(int width, int height, String path) throws IOException
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.bytes("image/png", out.toByteArray());
    }
}
