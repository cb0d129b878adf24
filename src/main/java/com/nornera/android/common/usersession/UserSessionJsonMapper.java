/*
 * Maps the three UserSessionAdapter fields to and from the keys session_id, session_start_time and
 * session_end_time. Any JSONException is rethrown as InvalidMappingException with its message.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserSessionJsonMapper {

    public static JSONObject toJson(UserSessionAdapter session) throws InvalidMappingException {
        try {
            JSONObject jsonObject = new JSONObject();
            // A null sessionId leaves the key out, because org.json's put removes the mapping for
            // a null value; populateFromJson then skips the missing key on the way back.
            jsonObject.put("session_id", session.sessionId);
            jsonObject.put("session_start_time", session.startTime);
            jsonObject.put("session_end_time", session.endTime);
            return jsonObject;
        } catch (JSONException e) {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void populateFromJson(UserSessionAdapter session, JSONObject jsonObject)
            throws InvalidMappingException {
        try {
            // Absent or JSON-null keys are skipped and keep the adapter's current values. A value
            // that is present but of the wrong type raises InvalidMappingException.
            if (!jsonObject.isNull("session_id")) {
                session.sessionId = jsonObject.getString("session_id");
            }
            // For {"session_id":"a","session_start_time":100} only the id and the start time
            // change, and endTime keeps whatever the adapter already held.
            if (!jsonObject.isNull("session_start_time")) {
                session.startTime = jsonObject.getLong("session_start_time");
            }
            if (!jsonObject.isNull("session_end_time")) {
                session.endTime = jsonObject.getLong("session_end_time");
            }
        } catch (JSONException e) {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
