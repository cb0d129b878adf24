/*
 * Writes a PovMetadataModel as a JSON object with snake_case keys for the four ids, a nested
 * user_address object and a transaction_addresses array, and reads such an object back into a
 * model, nesting PersistableAddress and TransactionAddressModel through their own JSON methods.
 */
package com.nornera.android.common.usersession;

import java.util.HashSet;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PovMetadataJson {

    public static JSONObject toJson(PovMetadataModel povMetadataModel) throws InvalidMappingException {
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put drops the key for a null value, so missing ids do not appear in the
            // output.
            jsonObject.put("account_id", povMetadataModel.accountId);
            jsonObject.put("sign_up_id", povMetadataModel.signUpId);
            jsonObject.put("login_id", povMetadataModel.loginId);
            jsonObject.put("transaction_id", povMetadataModel.transactionId);

            if (povMetadataModel.userAddress != null) {
                jsonObject.put("user_address", povMetadataModel.userAddress.parseToJSON());
            }

            // A null set writes no key while an empty set writes an empty array, and fromJson
            // restores them as null and as an empty set respectively.
            if (povMetadataModel.transactionAddresses != null) {
                JSONArray jsonArray = new JSONArray();
                for (TransactionAddressModel addressModel : povMetadataModel.transactionAddresses) {
                    // Null elements are skipped, so the array can be shorter than the set.
                    if (addressModel != null) {
                        jsonArray.put(addressModel.parseToJSON());
                    }
                }
                jsonObject.put("transaction_addresses", jsonArray);
            }
            return jsonObject;
        } catch (JSONException e) {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(PovMetadataModel povMetadataModel, JSONObject jsonObject)
            throws InvalidMappingException {
        try {
            // Keys that are missing or JSON null leave the model field as it was.
            if (!jsonObject.isNull("account_id")) {
                povMetadataModel.accountId = jsonObject.getString("account_id");
            }
            if (!jsonObject.isNull("sign_up_id")) {
                povMetadataModel.signUpId = jsonObject.getString("sign_up_id");
            }
            if (!jsonObject.isNull("login_id")) {
                povMetadataModel.loginId = jsonObject.getString("login_id");
            }
            if (!jsonObject.isNull("transaction_id")) {
                povMetadataModel.transactionId = jsonObject.getString("transaction_id");
            }
            if (!jsonObject.isNull("user_address")) {
                povMetadataModel.userAddress = new PersistableAddress();
                povMetadataModel.userAddress.parseFromJSON(jsonObject.getJSONObject("user_address"));
            }
            if (!jsonObject.isNull("transaction_addresses")) {
                povMetadataModel.transactionAddresses = new HashSet<>();
                // optJSONArray returns null when the value is not an array, so a string stored
                // under this key leaves an empty set instead of failing.
                JSONArray jsonArray = jsonObject.optJSONArray("transaction_addresses");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TransactionAddressModel addressModel = new TransactionAddressModel();
                        // getJSONObject throws for an element that is not an object, which ends
                        // the whole read with InvalidMappingException.
                        addressModel.parseFromJSON(jsonArray.getJSONObject(i));
                        // Elements that are equal under TransactionAddressModel's equals collapse
                        // into one in the HashSet.
                        povMetadataModel.transactionAddresses.add(addressModel);
                    }
                }
            }
        } catch (JSONException e) {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
