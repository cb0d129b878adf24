package com.nornera.android.models.util;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collections of {@link Persistence} models to and from JSON arrays, and string maps to and from
 * JSON objects.
 */
public final class JsonMapper
{
    private JsonMapper()
    {
    }

    /**
     * Adds to the collection one model of the class, made with its no-argument constructor, per
     * element of the array, and returns it.
     */
    public static <T extends Persistence> Collection<T> fromJSONArray(JSONArray array, Class<T> type, Collection<T> into)
            throws InvalidMappingException
    {
        try
        {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (int i = 0; i < array.length(); i++)
            {
                T model = constructor.newInstance();
                model.parseFromJSON(array.getJSONObject(i));
                into.add(model);
            }
            return into;
        }
        catch (JSONException | ReflectiveOperationException e)
        {
            throw new InvalidMappingException("Invalid JSON array of " + type.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads the array under the key of the object.
     */
    public static <T extends Persistence> Collection<T> fromJSON(JSONObject json, Class<T> type, String key, Collection<T> into)
            throws InvalidMappingException
    {
        try
        {
            return fromJSONArray(json.getJSONArray(key), type, into);
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Missing " + key + " array of " + type.getSimpleName(), e);
        }
    }

    public static JSONArray toJSONArray(Collection<? extends Persistence> models) throws InvalidMappingException
    {
        JSONArray array = new JSONArray();
        for (Persistence model : models)
        {
            array.put(model.parseToJSON());
        }
        return array;
    }

    /**
     * An object holding the array of the models under the key.
     */
    public static JSONObject toJSON(Collection<? extends Persistence> models, String key) throws InvalidMappingException
    {
        try
        {
            return new JSONObject().put(key, toJSONArray(models));
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Cannot write " + key + ": " + e.getMessage(), e);
        }
    }

    public static HashMap<String, String> toStringMap(JSONObject json) throws JSONException
    {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    public static JSONObject toJSONObject(Map<String, String> map)
    {
        return new JSONObject(map);
    }
}
