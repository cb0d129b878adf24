package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * A model whose fields marked with {@link JsonField} map to the JSON keys the annotation names.
 * Fields may be int, long, double, float, boolean or String, in any class of the hierarchy.
 * Parsing sets only the keys present in the JSON; the other fields keep their values.
 */
public abstract class JsonableModel implements JsonSerializable
{
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface JsonField
    {
        String key();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            for (Class<?> type = getClass(); type != null; type = type.getSuperclass())
            {
                for (Field field : type.getDeclaredFields())
                {
                    JsonField mapping = field.getAnnotation(JsonField.class);
                    if (mapping != null && json.has(mapping.key()))
                    {
                        field.setAccessible(true);
                        setField(field, json, mapping.key());
                    }
                }
            }
        }
        catch (JSONException | IllegalAccessException e)
        {
            throw new InvalidMappingException("Invalid JSON for " + getClass().getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        JSONObject json = new JSONObject();
        try
        {
            for (Class<?> type = getClass(); type != null; type = type.getSuperclass())
            {
                for (Field field : type.getDeclaredFields())
                {
                    JsonField mapping = field.getAnnotation(JsonField.class);
                    if (mapping != null)
                    {
                        field.setAccessible(true);
                        json.put(mapping.key(), field.get(this));
                    }
                }
            }
        }
        catch (JSONException | IllegalAccessException e)
        {
            throw new InvalidMappingException("Cannot write " + getClass().getSimpleName() + " as JSON: " + e.getMessage(), e);
        }
        return json;
    }

    private void setField(Field field, JSONObject json, String key) throws JSONException, IllegalAccessException
    {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class)
        {
            field.set(this, json.getInt(key));
        }
        else if (type == long.class || type == Long.class)
        {
            field.set(this, json.getLong(key));
        }
        else if (type == double.class || type == Double.class)
        {
            field.set(this, json.getDouble(key));
        }
        else if (type == float.class || type == Float.class)
        {
            field.set(this, (float) json.getDouble(key));
        }
        else if (type == boolean.class || type == Boolean.class)
        {
            field.set(this, json.getBoolean(key));
        }
        else if (type == String.class)
        {
            field.set(this, json.isNull(key) ? null : json.getString(key));
        }
        else
        {
            throw new JSONException("Unsupported field type " + type.getSimpleName() + " for key " + key);
        }
    }
}
