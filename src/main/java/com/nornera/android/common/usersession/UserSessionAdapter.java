/*
 * Converts a UserSession to and from JSON text, using this adapter as a mutable holder of the
 * session's three fields. serialize copies a session into a new adapter and hands it to
 * UserSessionJsonMapper.toJson. deserialize parses the text, lets the mapper fill a new adapter
 * and builds a UserSession from it.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialization Adapter for a UserSession.
 */
public class UserSessionAdapter implements JsonSerializable {

    //region Attributes
    String sessionId;

    /**
     * The mapper skips absent keys, so this field stays at 0 and sessionId at null when the JSON
     * has no value for them.
     */
    long startTime;

    long endTime;
    //endregion

    //region Constructor
    public UserSessionAdapter() {
    }

    /**
     * Both this constructor and parseFromJSON hand the fields to the mapper, so they only
     * overwrite keys that are present.
     */
    private UserSessionAdapter(JSONObject json) throws InvalidMappingException {
        UserSessionJsonMapper.populateFromJson(this, json);
    }

    private UserSessionAdapter(UserSession userSession) {
        this.sessionId = userSession.getSessionId();
        this.startTime = userSession.getStartTime();
        this.endTime = userSession.getEndTime();
    }
    //endregion

    //region Public Methods
    public static String serialize(@NonNull UserSession userSession) throws InvalidMappingException {
        return new UserSessionAdapter(userSession).parseToJSON().toString();
    }

    /**
     * Malformed text raises JSONException, which is wrapped so callers only need to catch
     * InvalidMappingException.
     */
    public static UserSession deserialize(String rawJson) throws InvalidMappingException {
        try {
            return new UserSessionAdapter(new JSONObject(rawJson)).toUserSession();
        } catch (JSONException e) {
            throw new InvalidMappingException("UserSessionAdapter has failed", e);
        }
    }

    /**
     * A session deserialized from {"session_id":"a"} comes out with start and end times of 0.
     */
    private UserSession toUserSession() {
        return new UserSession(sessionId, startTime, endTime);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException {
        UserSessionJsonMapper.populateFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException {
        return UserSessionJsonMapper.toJson(this);
    }
    //endregion
}
