/*
 * Maps a PovEventModel to a JSON object with the keys operation_id, version and metadata, and
 * fills a model back from such an object, nesting PovMetadataModel through its own JSON methods.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts PovEventModel to and from JSON, turning org.json errors into InvalidMappingException.
 */
public final class PovEventJson {

    public static JSONObject toJson(PovEventModel povEventModel) throws InvalidMappingException {
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put removes the key when the value is null, so a null id or version is
            // simply left out of the output.
            jsonObject.put("operation_id", povEventModel.operationId);
            jsonObject.put("version", povEventModel.version);

            if (povEventModel.metadata != null) {
                jsonObject.put("metadata", povEventModel.metadata.parseToJSON());
            }
            return jsonObject;
        } catch (JSONException e) {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(PovEventModel povEventModel, JSONObject jsonObject) throws InvalidMappingException {
        try {
            // isNull is true for a missing key as well as an explicit JSON null, so absent fields
            // leave the model's current values in place.
            if (!jsonObject.isNull("operation_id")) {
                povEventModel.operationId = jsonObject.getString("operation_id");
            }
            if (!jsonObject.isNull("version")) {
                povEventModel.version = jsonObject.getInt("version");
            }
            if (!jsonObject.isNull("metadata")) {
                // A fresh metadata model replaces any previous one before the nested object is
                // read into it.
                povEventModel.metadata = new PovMetadataModel();
                povEventModel.metadata.parseFromJSON(jsonObject.getJSONObject("metadata"));
            }
        } catch (JSONException e) {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
