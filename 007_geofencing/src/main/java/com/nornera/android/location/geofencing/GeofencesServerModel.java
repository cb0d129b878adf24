/*
 * Parses the server's geofence response into micro geofences (type 1), an optional macro geofence
 * (type 2) and a sleep time. fromJson reads the optional "micro" array and "macro" object, then
 * requires "sleep". parseGeofence turns each JSON object into a SimpleGeofence through its
 * Builder. getGeofences merges both kinds into one list.
 */
package com.nornera.android.location.geofencing;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.exception.GeofenceException;
import com.nornera.android.log.ErrorLogger;
import com.nornera.android.log.LogTag;
import com.nornera.android.private_.SdkFeatures;
import com.nornera.android.private_.Validator;
import com.nornera.android.resources.exception.NorneRaException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DTO class to hold geofences data parsed from JSON
 */
public class GeofencesServerModel
{

  private static final String logTag = LogTag.forClass(GeofencesServerModel.class);

  public List<SimpleGeofence> microGeofences;
  public SimpleGeofence macroGeofence;
  public long sleep;

  public GeofencesServerModel(List<SimpleGeofence> microGeofences, SimpleGeofence macroGeofence, long sleep)
  {
    this.microGeofences = microGeofences;
    this.macroGeofence = macroGeofence;
    this.sleep = sleep;
  }

  /**
   * Returns a model or throws: any failure, such as a missing "sleep" or a bad geofence field, is
   * logged and rethrown as GeofenceException.
   */
  @Nullable
  public static GeofencesServerModel fromJson(@NonNull JSONObject json) throws GeofenceException
  {
    try
    {
      //---- Parse Micro Geofences ----

      List<SimpleGeofence> microGeofences = null;

      // Without "micro" the list stays null, which getGeofences and toString both handle.
      if (json.has("micro"))
      {
        JSONArray microGeofencesArray = json.getJSONArray("micro");

        if (microGeofencesArray != null)
        {
          microGeofences = new ArrayList<>();

          for (int i = 0; i < microGeofencesArray.length(); i++)
          {
            JSONObject json_mi_geo = microGeofencesArray.getJSONObject(i);
            // One malformed entry aborts the whole parse through the outer catch.
            SimpleGeofence geofence = parseGeofence(1, json_mi_geo);
            microGeofences.add(geofence);
          }
        }
      }

      //---- Parse Macro Geofence ----

      SimpleGeofence macroGeofence = null;

      if (json.has("macro"))
      {
        JSONObject json_macro_geo = json.getJSONObject("macro");
        macroGeofence = parseGeofence(2, json_macro_geo);
      }

      //---- Parse Sleep time ----

      long sleep = json.getLong("sleep");

      return new GeofencesServerModel(microGeofences, macroGeofence, sleep);
    }
    catch (Throwable e)
    {
      ErrorLogger.log(logTag, e, SdkFeatures.Feature.GEOFENCING);
      throw new GeofenceException("Geofence Serialization has failed: " + NorneRaException.getFormattedMessage(e), e);
    }
  }

  /**
   * For type 1, each "visit_types" string ORs in bits. "enter" sets transition 1 and notification
   * 1, "exit" sets transition 2 only, and "dwell" sets transition 4 and notification 5. For
   * example, ["enter","dwell"] gives transition 5, notification 5 and initial triggers 5, while
   * ["exit"] gives transition 2 and notification 0. Unknown strings are ignored. Any other type
   * gets fixed values: initial triggers 3, transition 2, notification 3.
   */
  public static SimpleGeofence parseGeofence(int type, JSONObject json) throws JSONException
  {
    SimpleGeofence.Builder geofenceBuilder = new SimpleGeofence.Builder();

    geofenceBuilder.type = type;

    // Type 1 without a "visit_types" array keeps the zero flags below.
    JSONArray triggerTypes = json.optJSONArray("visit_types");
    geofenceBuilder.notificationTypes = 0;
    geofenceBuilder.transitionTypes = 0;
    geofenceBuilder.initialTriggers = 0;
    // Type 1 is a micro geofence; transition flags are 1 (enter), 2 (exit) and 4 (dwell)
    if (type == 1)
    {
      geofenceBuilder.transitionTypes = 0;
      for (int i = 0; triggerTypes != null && i < triggerTypes.length(); i++)
      {
        switch (triggerTypes.getString(i))
        {
          case "enter":
            geofenceBuilder.transitionTypes = geofenceBuilder.transitionTypes | 1;
            geofenceBuilder.notificationTypes = geofenceBuilder.notificationTypes | 1;
            break;
          case "exit":
            geofenceBuilder.transitionTypes = geofenceBuilder.transitionTypes | 2;
            break;
          case "dwell":
            geofenceBuilder.transitionTypes = geofenceBuilder.transitionTypes | 4;
            geofenceBuilder.notificationTypes = geofenceBuilder.notificationTypes | 5;
            break;
          default:
            break;
        }
        // Copied after each entry, so it ends equal to the final transitionTypes.
        geofenceBuilder.initialTriggers = geofenceBuilder.transitionTypes;
      }
    }
    else
    {
      geofenceBuilder.initialTriggers = 3;
      geofenceBuilder.transitionTypes = 2;
      geofenceBuilder.notificationTypes = 3;
    }

    geofenceBuilder.dwellTime = json.optInt("visit_dwell_time", SimpleGeofence.DEFAULT_DWELL_TIME);
    // generateId is evaluated even when "id" is present, because arguments are computed before the
    // call.
    geofenceBuilder.id = json.optString("id", SimpleGeofence.generateId());
    // "category" is required only for micro geofences; if it is missing, a JSONException is
    // thrown.
    geofenceBuilder.category = type == 1 ? json.getString("category") : null;
    geofenceBuilder.latitude = json.getDouble("lat");
    geofenceBuilder.longitude = json.getDouble("lng");
    geofenceBuilder.radius = json.getDouble("radius");
    // The ttl becomes an absolute time on the elapsed-realtime clock; for example, ttl 3600000
    // read at elapsed 10000 expires at 3610000.
    geofenceBuilder.expirationTime = SystemClock.elapsedRealtime() + json.getLong("ttl");
    // Both poll rates default to 0 when absent.
    geofenceBuilder.inPollRate = json.optLong("in_poll_rate");
    geofenceBuilder.outPollRate = json.optLong("out_poll_rate");
    geofenceBuilder.indoorIds = new ArrayList<>();
    JSONArray indoorIds = json.optJSONArray("indoor_ids");
    if (indoorIds != null)
    {
      for (int i = 0; i < indoorIds.length(); i++)
      {
        String indoorId = indoorIds.getString(i);
        geofenceBuilder.indoorIds.add(indoorId);
      }
    }

    geofenceBuilder.registerVisit = json.optBoolean("register_visit", false);
    // Stays null when "visit_url" is absent.
    geofenceBuilder.visitUrl = json.optString("visit_url", null);
    geofenceBuilder.responseDelay = json.optInt("response_delay", SimpleGeofence.DEFAULT_RESPONSE_DELAY);

    return geofenceBuilder.build();
  }

  /**
   * Gets the necessary geofences for the server results
   *
   * @return a geofence's list that combines both micro and macrogeofences
   */
  public ArrayList<SimpleGeofence> getGeofences()
  {
    // A new list on each call: micro geofences first, the macro last, and empty when neither is
    // set.
    ArrayList<SimpleGeofence> combinedGeofences = new ArrayList<>();
    if (!Validator.isNullOrEmpty(microGeofences))
    {
      combinedGeofences.addAll(microGeofences);
    }
    if (macroGeofence != null)
    {
      combinedGeofences.add(macroGeofence);
    }
    return combinedGeofences;
  }

  @Override
  public String toString()
  {
    final StringBuilder sb = new StringBuilder("GeofencesServerModel{");
    sb.append(microGeofences != null ? "microGeofences=" + microGeofences : "");
    sb.append(macroGeofence != null ? ", macroGeofence=" + macroGeofence : "");
    sb.append(", sleep=").append(sleep);
    sb.append('}');
    return sb.toString();
  }
}
