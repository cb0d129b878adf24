/*
 * Turns a storage dump into one JSON document shaped as {"records":[...]} and returns it as
 * SerializedData tagged JSON and gzip. Each value map in every entry is merged with the
 * accumulated extra info, converted recursively into a JSONObject and written, comma-separated,
 * into a byte stream. convertValue picks the conversion for each value: lists and sets become
 * JSONArrays, maps become JSONObjects, and any other value is kept as it is.
 */
package com.nornera.android.core.data.remote;

import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link Processor} to get data from the storage and process them in JSON format
 */
public class JSONProcessor implements Processor
{
    private static final String logTag = LogHelper.getTag(JSONProcessor.class);
    /**
     * Grows across addExtraInfo calls, and a later key replaces an earlier one; its contents go
     * into every record.
     */
    private Map<String, Serializable> extraInfo;

    public JSONProcessor()
    {
        extraInfo = new HashMap<>();
    }

    @Override
    public SerializedData process(SparseArray<StorageEntry> dumpDictionary) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // Open the records array
        output.write("{\"records\":[".getBytes());

        // Now lets iterate through all the events in the storage
        for (int i = 0, length = dumpDictionary.size(); i < length; i++)
        {
            // Get the entry
            StorageEntry entry = dumpDictionary.get(dumpDictionary.keyAt(i));

            // Iterate through all values within this event
            for (int j = 0, lengthValuesList = entry.getValuesList().size(); j < lengthValuesList; j++)
            {
                // putAll writes into the map held by the storage entry, and extra-info keys
                // replace event fields with the same name.
                Map<String, Serializable> dataMap = entry.getValuesList().get(j);

                // Add the extraInfo to this object
                dataMap.putAll(extraInfo);

                JSONObject json = convertMap(dataMap);

                // Write it into the stream
                output.write(json.toString().getBytes());

                // Avoid putting ", " in the last iteration.
                if (i != length - 1 || j != lengthValuesList - 1)
                {
                    // Writes the separator after every value except the last value of the last
                    // entry; with two entries of one value each, only i=0, j=0 gets ", ".
                    output.write(", ".getBytes());
                }
            }
        }

        output.write("]}".getBytes());

        return new SerializedData(output.toByteArray(), SerializedData.SERIALIZATION_TYPE_JSON, SerializedData.COMPRESSION_TYPE_GZIP);
    }

    @Override
    public void addExtraInfo(Map<String, Serializable> extraInfo)
    {
        this.extraInfo.putAll(extraInfo);
    }

    private JSONArray convertList(List<Serializable> value)
    {
        JSONArray jsonArray = new JSONArray();

        for (Serializable serializable : value)
        {
            Object object = convertValue(serializable);
            // Null elements are left out of the array.
            if(object != null)
            {
                jsonArray.put(object);
            }
        }
        return jsonArray;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    JSONObject convertMap(Map<String, Serializable> extraInfo) {
        JSONObject extraInfoJSON = new JSONObject();
        for (Map.Entry<String, Serializable> extraInfoEntry : extraInfo.entrySet()) {
            try {
                // putOpt skips an entry whose key or value is null; a JSONException leaves that
                // entry out without stopping the rest.
                extraInfoJSON.putOpt(extraInfoEntry.getKey(), convertValue(extraInfoEntry.getValue()));
            } catch (JSONException e) {
                // not supported
            }
        }
        return extraInfoJSON;
    }

    private <T extends Serializable> JSONArray convertSet(Set<T> value)
    {
        JSONArray jsonArray = new JSONArray();

        for (T serializable : value)
        {
            Object object = convertValue(serializable);
            if(object != null)
            {
                jsonArray.put(object);
            }
        }
        return jsonArray;
    }

    private Object convertValue(Serializable serializable)
    {
        // Nested collections recurse through this method, so a list of maps becomes a JSONArray of
        // JSONObjects.
        if (serializable instanceof List<?>)
        {
            return convertList((List<Serializable>) serializable);
        }

        if (serializable instanceof Map<?, ?>)
        {
            return convertMap((Map<String, Serializable>) serializable);
        }

        if (serializable instanceof Set<?>)
        {
            return convertSet((Set<Serializable>) serializable);
        }

        return serializable;
    }
}
