/*
 * Writes a TransactionAddressModel as a JSON object with a type string and a nested address
 * object, and reads one back into an existing model.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts TransactionAddressModel to and from JSON, turning org.json errors into
 * InvalidMappingException.
 */
public final class TransactionAddressJson {

    public static JSONObject toJson(TransactionAddressModel model) throws InvalidMappingException {
        try {
            JSONObject jsonObject = new JSONObject();

            // A null type leaves the key out, since org.json's put removes keys given null.
            jsonObject.put("type", model.type);

            // The address is nested through PersistableAddress's own parseToJSON and is omitted
            // when null.
            if (model.address != null) {
                jsonObject.put("address", model.address.parseToJSON());
            }

            return jsonObject;
        } catch (JSONException e) {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(TransactionAddressModel model, JSONObject jsonObject)
            throws InvalidMappingException {
        try {
            // Missing or JSON-null keys leave the model's fields unchanged; the address gets a new
            // PersistableAddress only when present.
            if (!jsonObject.isNull("type")) {
                model.type = jsonObject.getString("type");
            }
            if (!jsonObject.isNull("address")) {
                model.address = new PersistableAddress();
                model.address.parseFromJSON(jsonObject.getJSONObject("address"));
            }
        } catch (JSONException e) {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
