package com.nornera.android.models;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.util.JsonMapper;
import com.nornera.android.models.util.Persistence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A retail, as the backend lists it.
 */
public class Retail extends Persistence
{
    @SerializedField(key = "id")
    private String id;

    @SerializedField(key = "name")
    private String name;

    public Retail()
    {
        super();
    }

    public static List<Retail> parseListFromJSONArray(JSONArray json) throws InvalidMappingException
    {
        return (List<Retail>) JsonMapper.fromJSONArray(json, Retail.class, new ArrayList<Retail>());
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
