/*
 * Builds a JSON object whose single timestamp key holds the provider's current date as formatted
 * by TimeProvider.format; EngagementApiImpl sends it as the body of each tracking ping.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.util.time.TimeProvider;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampJson {


    public static JSONObject toJson(TimeProvider deviceInfo) throws JSONException {
        JSONObject parsedData = new JSONObject();
        parsedData.putOpt("timestamp", formatDate(deviceInfo.currentDate()));

        return parsedData;
    }

    private static String formatDate(Date date) {
        return TimeProvider.format(date);
    }
}
