/*
 * Turns raw response bytes into a typed value. The three shared constants decode the bytes as a
 * JSON object or a JSON array through JsonUtils, or as an Android Bitmap.
 */
package com.nornera.android.core.communication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornera.android.core.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DataConversor<T>
{

    /**
     * Implementations may throw any exception on malformed input, so callers must catch Exception.
     */
    T convert( byte[] data ) throws Exception;

    DataConversor<JSONObject> JSON = new DataConversor<JSONObject>()
    {

        @Override
        public JSONObject convert( byte[] data ) throws Exception
        {
            return toJsonObject( data );
        }

        public JSONObject toJsonObject( byte[] data ) throws Exception
        {
            return JsonUtils.toJsonObject( data );
        }

    };

    DataConversor<JSONArray> JSON_ARRAY = new DataConversor<JSONArray>()
    {

        @Override
        public JSONArray convert( byte[] data ) throws Exception
        {
            return toJsonArray( data );
        }

        public JSONArray toJsonArray( byte[] data ) throws Exception
        {
            return JsonUtils.toJsonArray( data );
        }

    };

    DataConversor<Bitmap> BITMAP = new DataConversor<Bitmap>()
    {

        @Override
        public Bitmap convert( byte[] data ) throws Exception
        {
            return toBitmap( data );
        }

        public Bitmap toBitmap( byte[] data ) throws Exception
        {
            // BitmapFactory.decodeByteArray returns null instead of throwing when the bytes are
            // not a decodable image, so BITMAP can yield null. A null array fails at data.length.
            return BitmapFactory.decodeByteArray( data, 0, data.length );
        }
    };

}
