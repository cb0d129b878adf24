/*
 * Converts between UTF-8 bytes, org.json values and Java maps, and logs JSON readably. toJson and
 * fromJson recurse through private value helpers. Maps and collections become JSON objects and
 * arrays, and those come back as HashMaps and ArrayLists, with null carried as JSONObject.NULL.
 * toHash flattens one level into Object[] and strings, and merge copies keys into an existing
 * object.
 */
package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.log.LogHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils
{

	/**
	 * Private constructor.
	 */
	private JsonUtils()
	{
	}

	/**
	 * Holds tag for debugging
	 */
	private static final String tag = LogHelper.getTag(JsonUtils.class);
	
	/**
	 * Prints with pretty format into the logcat.
	 */
	public static void print(String tag, JSONObject json)
	{
		try
		{
			// The indent is one space per level. If formatting throws, the compact form is logged
			// as a warning under this class's tag, not the caller's.
			String jsonFormattedString = json.toString(1);
			Log.d(tag, jsonFormattedString);
		}
		catch (JSONException e)
		{
			Log.w(JsonUtils.tag, json.toString());
		}
	}

	public static JSONObject toJsonObject(byte[] content) throws JSONException, UnsupportedEncodingException
	{
		String str = new String(content, "UTF-8");
		
		return new JSONObject(str);
		
	}

	/**
	 * Method responsible for converting a JSONObject into a HashMap. 
	 * All of the arrays and collections inside the JSONObject
	 * will be converted into an Object[] 
	 * 
	 * @param jsonObject the jsonObject to transform
	 * @return the Hash representing the jsonObject
	 */
	public static HashMap<String, Object> toHash(JSONObject jsonObject) throws JSONException
	{
		HashMap<String, Object> outMap = new HashMap<String, Object>();
		Iterator<String> keys = jsonObject.keys();
	
		String key;
		Object value;
		while (keys.hasNext())
		{
			key = keys.next();
			value = jsonObject.get(key);
			
			// Only one level is flattened: array elements, including nested objects and arrays,
			// are stored exactly as get returns them.
			if (value instanceof JSONArray)
			{
				JSONArray array = (JSONArray)value;
				Object[] objectArray = new Object[array.length()];
				
				for (int i=0; i<array.length(); i++)
				{
					objectArray[i] = array.get(i);
				}
				
				outMap.put(key, objectArray);
			}
			else if (value instanceof Collection<?>)
			{
				Collection<?> collection = (Collection<?>) value;
				Object[] objectArray = new Object[collection.size()];
				
				int k =0;
				for (Object o : collection)
				{
					objectArray[k]=o;
					k++;
				}
				
				outMap.put(key, objectArray);
			}
			else
			{
				// Every other value is stored as its string form, so 5 becomes "5", a nested
				// object becomes its JSON text, and JSON null becomes "null".
				outMap.put(key, value.toString());
			}
		}
		
		return outMap;		
	}
	

	public static JSONArray toJsonArray(byte[] content) throws JSONException, UnsupportedEncodingException
	{
		return new JSONArray(new String(content, "UTF-8"));
	}

	/**
	 * Nested maps become objects and collections become arrays.
	 */
	public static JSONObject toJson(Map<String, ? extends Serializable> map)
	{
		return (JSONObject) toJsonValue(map);
	}

	private static Object toJsonValue(Object value)
	{
		if (value instanceof Map)
		{
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
			{
				try
				{
					// Keys pass through String.valueOf, so a null key becomes "null". If put
					// rejects a value, only that entry is dropped, with a warning.
					json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
				}
				catch (JSONException e)
				{
					Log.w(tag, "Value left out of JSON: " + entry.getKey());
				}
			}
			return json;
		}
		if (value instanceof Collection)
		{
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value)
			{
				array.put(toJsonValue(item));
			}
			return array;
		}
		// Null becomes JSONObject.NULL so that the key or array slot is kept. Any other value
		// passes through unchanged.
		return value == null ? JSONObject.NULL : value;
	}

	/**
	 * The reverse of toJson: objects become HashMaps and arrays ArrayLists; JSON null is left out.
	 */
	public static HashMap<String, Serializable> fromJson(JSONObject json) throws JSONException
	{
		HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			Serializable value = fromJsonValue(json.get(key));
			// Null is skipped only for object keys. Inside arrays the null is added, so
			// {"a":null,"b":[1,null]} yields {b=[1, null]}.
			if (value != null)
			{
				map.put(key, value);
			}
		}
		return map;
	}

	private static Serializable fromJsonValue(Object value) throws JSONException
	{
		if (value instanceof JSONObject)
		{
			return fromJson((JSONObject) value);
		}
		if (value instanceof JSONArray)
		{
			JSONArray array = (JSONArray) value;
			ArrayList<Serializable> list = new ArrayList<Serializable>();
			for (int i = 0; i < array.length(); i++)
			{
				list.add(fromJsonValue(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : (Serializable) value;
	}

	/**
	 * Puts every key of source into target, replacing values target already has.
	 */
	public static JSONObject merge(JSONObject source, JSONObject target)
	{
		Iterator<String> keys = source.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			try
			{
				// target is changed in place and returned, and source is only read. Example:
				// merging source {a:1} into target {a:0,b:2} gives {a:1,b:2}.
				target.put(key, source.get(key));
			}
			catch (JSONException e)
			{
				Log.w(tag, "Value left out of merge: " + key);
			}
		}
		return target;
	}

}
