/*
 * Reads and writes the consents set of ConsentSetData as a JSON array under the key consents. Each
 * element is handled by ConsentEntry's own JSON methods.
 */
package com.nornera.android.common.usersession;

import java.util.HashSet;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentSetDataJson {

  public static JSONObject toJson(ConsentSetData obj) throws InvalidMappingException {
    try {
      JSONObject json = new JSONObject();

      // A null set writes no consents key at all, while an empty set writes an empty array; null
      // elements are skipped.
      if (obj.consents != null) {
        JSONArray consentsEntry = new JSONArray();
        for (ConsentEntry entry : obj.consents) {
          if (entry != null)
            consentsEntry.put(entry.parseToJSON());
        }
        json.put("consents", consentsEntry);
      }

      return json;
    }
    catch (JSONException e) {
      throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  public static void fromJson(ConsentSetData obj, JSONObject json) throws InvalidMappingException {
    try {
      if (!json.isNull("consents")) {
        // The existing set is replaced, not merged into. ConsentEntry does not override equals, so
        // identical elements in the array all stay in the HashSet.
        obj.consents = new HashSet<>();
        JSONArray consentsEntry = json.optJSONArray("consents");
        if(consentsEntry != null) {
          for (int i=0 ; i < consentsEntry.length() ; i++) {
            ConsentEntry entry = new ConsentEntry();
            // An element that is not a JSON object makes getJSONObject throw, and the catch below
            // converts that exception.
            entry.parseFromJSON(consentsEntry.getJSONObject(i));
            obj.consents.add(entry);
          }
        }
      }
    }
    catch (JSONException e) {
      throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
