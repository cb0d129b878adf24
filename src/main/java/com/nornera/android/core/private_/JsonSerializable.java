package com.nornera.android.core.private_;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONObject;

/**
 * A model that reads itself from and writes itself to JSON.
 */
public interface JsonSerializable
{
    void parseFromJSON(JSONObject json) throws InvalidMappingException;

    JSONObject parseToJSON() throws InvalidMappingException;
}
