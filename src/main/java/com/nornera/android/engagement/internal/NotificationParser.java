/*
 * Turns a push payload into a PushMessage: the JSON string under the in_loco_data key must hold an
 * id plus content, actions and trackers objects, and each part is parsed by its own method. Image
 * URLs in the content have their size placeholders filled using the screen density from the
 * provider. Every field is read with a getter that throws JSONException when the key is missing,
 * so one absent key fails the whole parse.
 */
package com.nornera.android.engagement.internal;

import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationParser
{

    private ScreenDensityProvider resolver;

    public NotificationParser(ScreenDensityProvider resolver)
    {
        this.resolver = resolver;
    }

    /**
     * Reads only the in_loco_data entry; the other map entries are ignored.
     */
    public PushMessage parse(Map<String, String> rawData) throws JSONException
    {
        String data = rawData.get("in_loco_data");
        return parse(data);
    }

    public PushMessage parse(String rawData) throws JSONException
    {

        JSONObject root = new JSONObject(rawData);

        String id = root.getString("id");

        JSONObject content = root.getJSONObject("content");
        JSONObject actions = root.getJSONObject("actions");
        JSONObject trackers = root.getJSONObject("trackers");

        return new PushMessage(id, parseContent(content), parseActions(actions),
                parseTrackers(trackers));
    }

    @VisibleForTesting
    PushMessage.Content parseContent(JSONObject content) throws JSONException
    {

        return new PushMessage.Content.Builder()
                .title(content.getString("title"))
                .message(content.getString("message"))
                .iconUrl(ImageUrlTemplate.replaceDimensions(content.getString("icon_url"), 44, 44, resolver.getDensity()))
                .imageUrl(ImageUrlTemplate.replaceDimensions(content.getString("image_url"), 512, 256, resolver.getDensity()))
                .build();
    }

    @VisibleForTesting
    PushMessage.Trackers parseTrackers(JSONObject trackers) throws JSONException
    {
        return new PushMessage.Trackers(
                parseStringArray(trackers.getJSONArray("received_urls")),
                parseStringArray(trackers.getJSONArray("impression_urls")),
                parseStringArray(trackers.getJSONArray("engaged_urls"))
        );
    }

    @VisibleForTesting
    PushMessage.Actions parseActions(JSONObject actions) throws JSONException
    {
        JSONArray mainAction = actions.getJSONArray("main_action");
        return new PushMessage.Actions(parseStringArray(mainAction));
    }

    /**
     * Keeps the array order; an empty array gives an empty list.
     */
    private static List<String> parseStringArray(JSONArray jsonArray) throws JSONException
    {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

}
