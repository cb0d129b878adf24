/*
 * Builds the registration body: the config's user profile JSON from UserProfileJson with a
 * register_count key added on top.
 */
package com.nornera.android.engagement.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationJson {

    public static JSONObject toJson(ServerConfigRequest request) throws JSONException {
        JSONObject parsedData = UserProfileJson.toJson(request.getConfig());
        parsedData.putOpt("register_count", request.getRegisterCount());
        return parsedData;
    }

}
