/*
 * Holds one geofencing reply from the server: an optional list of micro geofences (type 1), an
 * optional macro geofence (type 2) and a sleep value. parse reads the JSON object and builds each
 * geofence through parseGeofence. Any failure, such as a missing required key, is logged and
 * rethrown as a GeofenceException. toGeofenceList merges both kinds into one list.
 */
package com.nornera.android.location.geofencing;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.exception.GeofenceException;
import com.nornera.android.log.ErrorLogger;
import com.nornera.android.log.LogTagFactory;
import com.nornera.android.private_.LogCategory;
import com.nornera.android.private_.Preconditions;
import com.nornera.android.resources.exception.NorneRaException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofencesServerModel
{
  private static final String TAG = LogTagFactory.getTag(GeofencesServerModel.class);

  public List<SimpleGeofence> microGeofences;
  public SimpleGeofence macroGeofence;
  public long sleep;

  public GeofencesServerModel(List<SimpleGeofence> microGeofences,
                              SimpleGeofence macroGeofence, long sleep)
  {
    this.microGeofences = microGeofences;
    this.macroGeofence = macroGeofence;
    this.sleep = sleep;
  }

  /**
   * Parses the geofences from the server response.
   *
   * @param jsonObject JSONObject
   * @return Return the parsed model
   */
  @Nullable
  public static GeofencesServerModel parse(@NonNull JSONObject jsonObject) throws GeofenceException
  {
    try
    {
      List<SimpleGeofence> micros = null;
      // Without a "micro" key, micros stays null rather than becoming an empty list.
      if (jsonObject.has("micro"))
      {
        JSONArray microsJSON = jsonObject.getJSONArray("micro");
        if (microsJSON != null)
        {
          micros = new ArrayList<>();
          for (int i = 0; i < microsJSON.length(); i++)
          {
            micros.add(
                parseGeofence(1, microsJSON.getJSONObject(i))
            );
          }
        }
      }

      SimpleGeofence macro = null;
      if (jsonObject.has("macro"))
      {
        macro = parseGeofence(2, jsonObject.getJSONObject("macro"));
      }

      // "sleep" is read with getLong, so a reply without it throws and the whole parse fails.
      long sleep = jsonObject.getLong("sleep");

      return new GeofencesServerModel(micros, macro, sleep);
    } catch (Throwable throwable)
    {
      ErrorLogger.logError(TAG, throwable, LogCategory.Module.GEOFENCING);
      throw new GeofenceException("Geofence Serialization has failed: " + NorneRaException.getFormattedMessage(throwable), throwable);
    }
  }

  public static SimpleGeofence parseGeofence(int type, JSONObject jsonObject) throws JSONException
  {
    SimpleGeofence.Builder builder = new SimpleGeofence.Builder();

    // Type
    builder.type = type;

    // Transition Types
    JSONArray visitTypes = jsonObject.optJSONArray("visit_types");
    // Default
    builder.initialTrigger = 0;
    // Bits for a micro: "enter" sets 1 in transitionTypes and monitoredTransition, "exit" sets 2
    // in transitionTypes only, "dwell" sets 4 in transitionTypes and 5 in monitoredTransition. For
    // example, ["enter","dwell"] gives transitionTypes 5 and monitoredTransition 5, while ["exit"]
    // gives 2 and 0. Unknown strings add no bits.
    builder.transitionTypes = 0;
    builder.monitoredTransition = 0;
    // A micro entry without "visit_types" keeps these defaults.
    if (type == 1)
    {
      builder.transitionTypes = 0;
      for (int i = 0; visitTypes != null && i < visitTypes.length(); i++)
      {
        switch (visitTypes.getString(i))
        {
          case "enter":
            builder.transitionTypes |= 1;
            builder.monitoredTransition |= 1;
            break;
          case "exit":
            builder.transitionTypes |= 2;
            break;
          case "dwell":
            builder.transitionTypes |= 4;
            builder.monitoredTransition |= 5;
            break;
        }
        // Set after each entry, so once the loop ends initialTrigger equals the final
        // transitionTypes, e.g. 5 for ["enter","dwell"].
        builder.initialTrigger = builder.transitionTypes;
      }
    } else
    {
      // Any type other than 1 gets these fixed values and ignores "visit_types".
      builder.initialTrigger = 3;
      builder.transitionTypes = 2;
      builder.monitoredTransition = 3;
    }

    builder.loiteringDelay = jsonObject.optInt("visit_dwell_time", SimpleGeofence.DEFAULT_LOITERING_DELAY);

    // generateId is called every time, but its value is used only when "id" is absent.
    builder.geofenceId = jsonObject.optString("id", SimpleGeofence.generateId());
    // A micro needs "category", and getString throws without it; a macro always gets a null
    // category.
    builder.category = type == 1 ? jsonObject.getString("category") : null;
    builder.latitude = jsonObject.getDouble("lat");
    builder.longitude = jsonObject.getDouble("lng");
    builder.radius = jsonObject.getDouble("radius");
    // ttl is added as-is to the milliseconds since boot, e.g. 1,000,000 plus a ttl of 3,600,000
    // gives 4,600,000.
    builder.expirationDate = SystemClock.elapsedRealtime() + jsonObject.getLong("ttl");
    // Missing poll rates become 0 through optLong.
    builder.inPollRate = jsonObject.optLong("in_poll_rate");
    builder.outPollRate = jsonObject.optLong("out_poll_rate");
    builder.retailIds = new ArrayList<>();

    // Indoor ids become the retail ids; without the key, the list stays empty.
    JSONArray indoorIds = jsonObject.optJSONArray("indoor_ids");
    if (indoorIds != null)
    {
      for (int i = 0; i < indoorIds.length(); i++)
      {
        String s = indoorIds.getString(i);
        builder.retailIds.add(s);
      }
    }

    builder.trackTransition = jsonObject.optBoolean("register_visit", false);
    // Uses null rather than an empty string when "visit_url" is missing.
    builder.registerTransitionUrl = jsonObject.optString("visit_url", null);
    builder.responseDelay = jsonObject.optInt("response_delay", SimpleGeofence.DEFAULT_RESPONSE_DELAY);

    return builder.build();
  }

  /**
   * Returns all geofences from this model as a list.
   *
   * @return A list with all geofences from this model
   */
  public ArrayList<SimpleGeofence> toGeofenceList()
  {

    ArrayList<SimpleGeofence> geofenceList = new ArrayList<>();
    // Micros go first and the macro, if any, last.
    if (!Preconditions.isEmpty(microGeofences))
    {
      geofenceList.addAll(microGeofences);
    }
    if (macroGeofence != null)
    {
      geofenceList.add(macroGeofence);
    }
    return geofenceList;
  }

  @Override
  public String toString()
  {
    final StringBuilder sb = new StringBuilder("GeofencesServerModel{");
    // Missing parts are left out, so with null micros the text after the brace starts with ",
    // macroGeofence=".
    sb.append(microGeofences != null ? "microGeofences=" + microGeofences : "");
    sb.append(macroGeofence != null ? ", macroGeofence=" + macroGeofence : "");
    sb.append(", sleep=").append(sleep);
    sb.append('}');
    return sb.toString();
  }


}
