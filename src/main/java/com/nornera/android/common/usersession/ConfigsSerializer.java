/*
 * Converts between JsonSource and JSON of the form {"ts": long, "configs": {name: object, ...}},
 * either as text or as a JSONObject. Every JSONException raised while reading or writing is
 * rethrown as InvalidMappingException, so callers catch a single exception type.
 */
package com.nornera.android.common.usersession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.exception.InvalidMappingException;

public class ConfigsSerializer
{

    public static JsonSource fromJson(JSONObject object) throws InvalidMappingException
    {
        try
        {
            // A missing or non-numeric "ts" yields 0 instead of failing; for example
            // {"configs":{}} parses to timestamp 0 with an empty map.
            long timestamp = object.optLong("ts", 0);
            Map<String, JSONObject> configs = new HashMap<>();
            // Unlike "ts", "configs" is required: a missing key or a value that is not an object
            // throws JSONException.
            JSONObject configs_json = object.getJSONObject("configs");
            for (Iterator<String> iter = configs_json.keys(); iter.hasNext(); )
            {
                String key = iter.next();
                if (configs_json.has(key))
                {
                    // Every config value must itself be a JSON object. Any other value throws
                    // JSONException, which is rethrown as InvalidMappingException.
                    configs.put(key, configs_json.getJSONObject(key));
                }
            }

            // Example: {"ts":5,"configs":{"a":{"x":1}}} gives timestamp 5 and a map with the
            // single key "a" holding {"x":1}.
            return new JsonSource(timestamp, configs);
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse from json", e);
        }
    }

    public static JSONObject toJson(JsonSource update) throws InvalidMappingException
    {
        try
        {
            JSONObject result = new JSONObject();
            result.put("ts", update.getTimestamp());
            JSONObject configs_json = new JSONObject();
            // Each stored JSONObject is written back as it is, so a round trip through
            // fromJsonString and toJsonString keeps every config's content, although key order can
            // differ because the map is a HashMap.
            for (String key : update.getConfigs().keySet())
            {
                configs_json.put(key, update.getConfigs().get(key));
            }

            result.put("configs", configs_json);

            return result;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse to json", e);
        }
    }

    public static String toJsonString(JsonSource update) throws InvalidMappingException
    {
        return toJson(update).toString();
    }

    /**
     * Both malformed text and a bad structure surface to callers as InvalidMappingException.
     */
    public static JsonSource fromJsonString(String value) throws InvalidMappingException
    {
        try
        {
            return fromJson(new JSONObject(value));
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse from string", e);
        }
    }

}
