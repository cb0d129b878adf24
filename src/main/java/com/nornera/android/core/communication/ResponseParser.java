package com.nornera.android.core.communication;

import com.nornera.android.core.exception.NorneRaException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a response body as a JSON object (UTF-8).
 */
public final class ResponseParser
{
    public static final ResponseParser JSON = new ResponseParser();

    public static final ResponseParser INSTANCE = JSON;

    private ResponseParser()
    {
    }

    public JSONObject parse(byte[] data) throws NorneRaException, JSONException, UnsupportedEncodingException
    {
        if (data == null || data.length == 0)
        {
            throw new NorneRaException("Empty response");
        }
        return new JSONObject(new String(data, "UTF-8"));
    }
}
