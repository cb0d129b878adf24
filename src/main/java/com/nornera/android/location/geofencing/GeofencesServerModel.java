/*
 * Holds a parsed server answer: an optional list of micro geofences, an optional macro geofence
 * and a sleep time. fromJson builds it with parseGeofence (type 1 for micro, 2 for macro); any
 * failure is logged and rethrown as GeofenceException. getGeofences flattens both parts into one
 * list for callers.
 */
package com.nornera.android.location.geofencing;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.nornera.android.exception.GeofenceException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;
import com.nornera.android.private_.AdValidatorBase;
import com.nornera.android.private_.SdkState;
import com.nornera.android.core.exception.NorneRaException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofencesServerModel
{
    private static final String logTag = LogHelper.getTag(GeofencesServerModel.class);

    public long sleepTime;
    /**
     * Null when the JSON had no "micro" key, as macroGeofence is without "macro".
     */
    public List<SimpleGeofence> microGeofences;
    public SimpleGeofence macroGeofence;

    public GeofencesServerModel(List<SimpleGeofence> microGeofences, SimpleGeofence macroGeofence,
                                long sleepTime)
    {
        this.microGeofences = microGeofences;
        this.macroGeofence = macroGeofence;
        this.sleepTime = sleepTime;
    }

    @Nullable
    public static GeofencesServerModel fromJson(@NonNull JSONObject json)
            throws GeofenceException
    {
        try
        {
            List<SimpleGeofence> microGeofences = null;
            SimpleGeofence macroGeofence = null;

            // A "micro" value that is not an array makes getJSONArray throw, ending in
            // GeofenceException rather than an empty list.
            if (json.has("micro"))
            {
                JSONArray microGeofencesJson = json.getJSONArray("micro");
                if(microGeofencesJson != null)
                {
                    microGeofences = new ArrayList<SimpleGeofence>();
                    for (int i = 0; i < microGeofencesJson.length(); i++)
                    {
                        // type 1: micro geofence
                        microGeofences.add(parseGeofence(1,
                                microGeofencesJson.getJSONObject(i)));
                    }
                }
            }

            if (json.has("macro"))
            {
                // type 2: macro geofence
                macroGeofence = parseGeofence(2,
                        json.getJSONObject("macro"));
            }

            // Read after the geofences, so a missing or non-numeric "sleep" discards geofences
            // already parsed.
            long sleepTime = json.getLong("sleep");

            return new GeofencesServerModel(microGeofences, macroGeofence, sleepTime);
        }
        catch (Throwable t)
        {
            Logger.error(logTag, t, SdkState.Module.GEOFENCING);
            throw new GeofenceException("Geofence Serialization has failed: "
                    + NorneRaException.getFormattedMessage(t),t);
        }
    }

    /**
     * Type 1 takes its transition masks from "visit_types"; every other type gets fixed masks.
     * Throws JSONException when a required key is missing: "category" for type 1, and "lat",
     * "lng", "radius" and "ttl" for every type.
     */
    public static SimpleGeofence parseGeofence(int type, JSONObject json) throws JSONException
    {
        SimpleGeofence.Builder builder = new SimpleGeofence.Builder();

        builder.type = type;

        JSONArray visitTypes = json.optJSONArray("visit_types");

        builder.initialTriggerTransitions = 0;
        builder.monitoredTransitions = 0;
        builder.triggeringTransitionTypes = 0;

        if (type == 1)
        {
            builder.monitoredTransitions = 0;
            // Entries are ORed in, so repeats change nothing. Example: ["enter", "dwell"] gives
            // monitored ENTER|DWELL and initial ENTER|DWELL. Without "visit_types" all stay zero.
            for (int i = 0; visitTypes != null && i < visitTypes.length(); i++)
            {
                switch (visitTypes.getString(i))
                {
                    case "enter":
                        builder.monitoredTransitions = builder.monitoredTransitions | Geofence.GEOFENCE_TRANSITION_ENTER;
                        builder.initialTriggerTransitions = builder.initialTriggerTransitions | Geofence.GEOFENCE_TRANSITION_ENTER;
                        break;

                    case "exit":
                        builder.monitoredTransitions = builder.monitoredTransitions | Geofence.GEOFENCE_TRANSITION_EXIT;
                        builder.triggeringTransitionTypes = builder.triggeringTransitionTypes | Geofence.GEOFENCE_TRANSITION_EXIT;
                        break;

                    case "dwell":
                        builder.monitoredTransitions = builder.monitoredTransitions | Geofence.GEOFENCE_TRANSITION_DWELL;
                        builder.initialTriggerTransitions = builder.initialTriggerTransitions | Geofence.GEOFENCE_TRANSITION_ENTER
                                | Geofence.GEOFENCE_TRANSITION_DWELL;
                        builder.triggeringTransitionTypes = builder.triggeringTransitionTypes | Geofence.GEOFENCE_TRANSITION_DWELL;
                        break;

                    default:
                        break;
                }

                // triggering transitions follow the monitored ones
                builder.triggeringTransitionTypes = builder.monitoredTransitions;
            }
        }
        else
        {
            // trigger on entries and exits
            builder.triggeringTransitionTypes = Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_ENTER;

            // only monitor exits
            builder.monitoredTransitions = Geofence.GEOFENCE_TRANSITION_EXIT;

            // immediately trigger if already inside macro
            builder.initialTriggerTransitions = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
        }

        builder.loiteringDelay = json.optInt("visit_dwell_time", SimpleGeofence.defaultPollInterval);

        // optString evaluates its default first, so generateRequestId runs even when "id" is
        // present; only the returned id is kept.
        builder.geofenceId = json.optString("id", SimpleGeofence.generateRequestId());
        builder.category = type == 1 ?
                json.getString("category") : null;
        builder.latitude = json.getDouble("lat");
        builder.longitude = json.getDouble("lng");
        builder.radius = json.getDouble("radius");
        // Expiry is on the SystemClock.elapsedRealtime clock at parse time, with "ttl" added in
        // milliseconds. Example: parsed at 5,000 with ttl 3,600,000 gives 3,605,000.
        builder.expirationDate = SystemClock.elapsedRealtime() + json.getLong("ttl");

        // Missing poll rates become 0.
        builder.inPollRate = json.optLong("in_poll_rate");
        builder.outPollRate = json.optLong("out_poll_rate");

        builder.monitoredRetailIds = new ArrayList<String>();

        JSONArray indoorIds = json.optJSONArray("indoor_ids");
        if(indoorIds != null)
        {
            for (int i = 0; i < indoorIds.length(); i++)
            {
                String retailId = indoorIds.getString(i);
                builder.monitoredRetailIds.add(retailId);
            }
        }

        builder.trackTransition = json.optBoolean("register_visit", false);
        // A null fallback leaves the URL null when "visit_url" is absent.
        builder.registerTransitionUrl = json.optString("visit_url", null);
        builder.responsivenessDelay = json.optInt("response_delay", SimpleGeofence.defaultExpiryWindow);

        return builder.build();
    }

    /**
     * Builds a new list each call, micro geofences first and the macro last, skipping either when
     * absent; adding or removing items does not touch this model's fields.
     */
    public ArrayList<SimpleGeofence> getGeofences()
    {
        ArrayList<SimpleGeofence> temp = new ArrayList<>();
        if(!AdValidatorBase.isEmpty(microGeofences))
        {
            temp.addAll(microGeofences);
        }
        if(macroGeofence != null)
        {
            temp.add(macroGeofence);
        }

        return temp;
    }


    @Override
    public String toString()
    {
        return "GeofencesServerModel{" +
                (microGeofences != null ? "microGeofences=" + microGeofences : "") +
                (macroGeofence != null ? ", macroGeofence=" + macroGeofence : "") +
                ", sleep=" + sleepTime +
                '}';
    }
}
