package com.nornera.android.models;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.util.JsonMapper;
import com.nornera.android.models.util.Persistence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A store of a retail, as the backend lists it.
 */
public class Store extends Persistence
{
    @SerializedField(key = "id")
    private String id;

    @SerializedField(key = "name")
    private String name;

    public Store()
    {
        super();
    }

    public static List<Store> parseListFromJSONArray(JSONArray json) throws InvalidMappingException
    {
        return (List<Store>) JsonMapper.fromJSONArray(json, Store.class, new ArrayList<Store>());
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
