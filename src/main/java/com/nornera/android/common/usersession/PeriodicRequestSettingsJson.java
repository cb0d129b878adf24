/*
 * Maps the eleven fields of MutablePeriodicRequestSettings to and from a flat JSON object with
 * snake_case keys, reading and writing the package-private fields directly. toJson writes every
 * field. fromJson overwrites only the fields whose key holds a non-null value, so parsing into a
 * new object leaves the missing ones at null, 0 or false. Errors from org.json are rethrown as
 * InvalidMappingException with the original message appended.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PeriodicRequestSettingsJson
{

    /**
     * These strings are the stored form of saved settings: renaming one makes values saved under
     * the old key read back as defaults, which then differ from the current settings under equals.
     */
    private static final String ACTION_PERIODIC = "periodic_action";

    private static final String DESC_PERIODIC = "periodic_description";

    private static final String ID_PERIODIC = "periodic_id";

    private static final String PERIOD = "period";

    private static final String PERIOD_FLEX = "period_flex";

    private static final String ACTION_RETRY = "retry_action";

    private static final String DESC_RETRY = "retry_description";

    private static final String ID_RETRY = "retry_id";

    private static final String RETRIES_MAX = "max_retries";

    private static final String BACKOFF_TIME = "backoff_time";

    private static final String OPPORTUNISTIC_UPDATES = "opportunistic_updates_enabled";


    public static JSONObject toJson(MutablePeriodicRequestSettings settings) throws InvalidMappingException
    {
        try
        {
            // org.json's put with a null value removes the key, so a null action or description is
            // simply absent from the output and reads back as null through the isNull checks in
            // fromJson.
            JSONObject json = new JSONObject();

            // Periodic
            json.put(ACTION_PERIODIC, settings.periodicTaskAction);
            json.put(DESC_PERIODIC, settings.periodicTaskDescription);
            // Ints and longs are written as JSON numbers; for example period 3600000 becomes
            // "period":3600000.
            json.put(ID_PERIODIC, settings.periodicTaskId);
            json.put(PERIOD, settings.period);
            json.put(PERIOD_FLEX, settings.periodFlex);

            // Retry
            json.put(ACTION_RETRY, settings.retryTaskAction);
            json.put(DESC_RETRY, settings.retryTaskDescription);
            json.put(ID_RETRY, settings.retryTaskId);
            json.put(RETRIES_MAX, settings.maxRetries);
            json.put(BACKOFF_TIME, settings.backoffTime);

            // Extra feature
            json.put(OPPORTUNISTIC_UPDATES, settings.opportunisticUpdatesEnabled);

            return json;

        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(MutablePeriodicRequestSettings settings, JSONObject json)
            throws InvalidMappingException
    {
        try
        {
            // A value that cannot be read as the expected type throws JSONException, which is
            // rethrown as InvalidMappingException. The fields read before the failure stay assigned.
            if (!json.isNull(ACTION_PERIODIC))
            {
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case leaves the field as it was.
                settings.periodicTaskAction = json.getString(ACTION_PERIODIC);
            }
            if (!json.isNull(DESC_PERIODIC))
            {
                settings.periodicTaskDescription = json.getString(DESC_PERIODIC);
            }
            if (!json.isNull(ID_PERIODIC))
            {
                // getInt and getLong also accept numeric strings such as "42", and a fractional
                // number is truncated toward zero.
                settings.periodicTaskId = json.getInt(ID_PERIODIC);
            }
            if (!json.isNull(PERIOD))
            {
                settings.period = json.getLong(PERIOD);
            }
            if (!json.isNull(PERIOD_FLEX))
            {
                settings.periodFlex = json.getLong(PERIOD_FLEX);
            }
            if (!json.isNull(ACTION_RETRY))
            {
                settings.retryTaskAction = json.getString(ACTION_RETRY);
            }
            if (!json.isNull(DESC_RETRY))
            {
                settings.retryTaskDescription = json.getString(DESC_RETRY);
            }
            if (!json.isNull(ID_RETRY))
            {
                settings.retryTaskId = json.getInt(ID_RETRY);
            }
            if (!json.isNull(RETRIES_MAX))
            {
                settings.maxRetries = json.getInt(RETRIES_MAX);
            }
            if (!json.isNull(BACKOFF_TIME))
            {
                settings.backoffTime = json.getLong(BACKOFF_TIME);
            }
            if (!json.isNull(OPPORTUNISTIC_UPDATES))
            {
                // getBoolean also accepts the strings "true" and "false" in any letter case.
                settings.opportunisticUpdatesEnabled = json.getBoolean(OPPORTUNISTIC_UPDATES);
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
