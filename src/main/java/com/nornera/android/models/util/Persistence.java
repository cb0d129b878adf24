package com.nornera.android.models.util;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A model whose fields marked with {@link SerializedField} map to the JSON key the annotation names
 * (key, or name). Fields may be numbers, booleans, strings, string lists and sets, or other
 * Persistence models. Parsing sets the keys present; a missing required key is an error, other
 * fields keep their values.
 */
public abstract class Persistence implements JsonSerializable, Serializable
{
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface SerializedField
    {
        String key() default "";

        String name() default "";

        boolean required() default false;
    }

    protected Persistence()
    {
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            for (Field field : getSerializedFields())
            {
                SerializedField mapping = field.getAnnotation(SerializedField.class);
                String key = keyOf(mapping);
                if (json.has(key))
                {
                    setField(field, json, key);
                }
                else if (mapping.required())
                {
                    throw new InvalidMappingException("Missing " + key + " in " + getClass().getSimpleName());
                }
            }
        }
        catch (JSONException | ReflectiveOperationException e)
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
            for (Field field : getSerializedFields())
            {
                Object value = field.get(this);
                if (value instanceof Persistence)
                {
                    value = ((Persistence) value).parseToJSON();
                }
                else if (value instanceof Collection)
                {
                    value = new JSONArray((Collection<?>) value);
                }
                json.put(keyOf(field.getAnnotation(SerializedField.class)), value);
            }
        }
        catch (JSONException | IllegalAccessException e)
        {
            throw new InvalidMappingException("Cannot write " + getClass().getSimpleName() + " as JSON: " + e.getMessage(), e);
        }
        return json;
    }

    private List<Field> getSerializedFields()
    {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass())
        {
            for (Field field : type.getDeclaredFields())
            {
                if (field.getAnnotation(SerializedField.class) != null && !Modifier.isStatic(field.getModifiers()))
                {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String keyOf(SerializedField mapping)
    {
        return mapping.key().isEmpty() ? mapping.name() : mapping.key();
    }

    private void setField(Field field, JSONObject json, String key) throws JSONException, ReflectiveOperationException,
            InvalidMappingException
    {
        Class<?> type = field.getType();
        if (json.isNull(key))
        {
            if (!type.isPrimitive())
            {
                field.set(this, null);
            }
        }
        else if (type == int.class || type == Integer.class)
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
            field.set(this, json.getString(key));
        }
        else if (Persistence.class.isAssignableFrom(type))
        {
            // An existing model is filled in place; a missing one is made with its no-argument
            // constructor.
            Persistence model = (Persistence) field.get(this);
            if (model == null)
            {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                model = (Persistence) constructor.newInstance();
                field.set(this, model);
            }
            model.parseFromJSON(json.getJSONObject(key));
        }
        else if (Collection.class.isAssignableFrom(type))
        {
            JSONArray array = json.getJSONArray(key);
            Collection<String> values = Set.class.isAssignableFrom(type) ? new HashSet<String>() : new ArrayList<String>();
            for (int i = 0; i < array.length(); i++)
            {
                values.add(array.getString(i));
            }
            field.set(this, values);
        }
        else
        {
            throw new JSONException("Unsupported field type " + type.getSimpleName() + " for key " + key);
        }
    }
}
