/*
 * Writes the fields of an EventSettings into a flat JSONObject under fixed snake_case keys, with a
 * nested "events" object holding each EventPolicy's JSON, and reads the same keys back into an
 * existing EventSettings. The key strings in toJson and fromJson must stay identical for a round
 * trip to restore every field. Any JSONException in either direction is rethrown as
 * InvalidMappingException with the cause attached.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.exception.InvalidMappingException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts {@link EventSettings} to and from JSON.
 */
public final class ConfigJsonMapper
{
  /**
   * Builds a new object on each call, and keys are written exactly as spelled here rather than
   * derived from field names.
   */
  public static JSONObject toJson(EventSettings settings) throws InvalidMappingException
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put( "max_transf_3g", settings.maxEvents );
      json.put( "tt_interval", settings.timeWindow );
      json.put( "min_space_req", settings.minInterval );
      json.put( "max_mem_size", settings.batchSize );
      json.put( "max_file_size", settings.retryDelay );
      json.put( "max_db_rows", settings.retryCount );
      json.put( "max_request_size", settings.expiryTime );
      json.put( "v2_enabled", settings.reportEnabled );
      // A null policy map writes no "events" key, and null entries are skipped, so reading the
      // result back yields only the non-null policies.
      if( settings.policies != null )
      {
        JSONObject policies = new JSONObject();
        for( Map.Entry<String, EventPolicy> entry : settings.policies.entrySet() )
        {
          if( entry.getValue() != null )
          {
            policies.put( entry.getKey(), entry.getValue().parseToJSON() );
          }
        }
        json.put( "events", policies );
      }
      json.put( "enabled", settings.collectEnabled );
      json.put( "gzip_enabled", settings.forceEnabled );
      return json;
    } catch( JSONException e )
    {
      throw new InvalidMappingException( "Failed to parse json: " + e.getMessage(), e );
    }
  }

  /**
   * Updates settings in place, and isNull is true for both an absent key and JSON null, so such
   * keys leave the field untouched; for example {"enabled":false} changes only collectEnabled.
   */
  public static void fromJson( EventSettings settings, JSONObject json ) throws InvalidMappingException
  {
    try
    {
      if( !json.isNull( "max_transf_3g" ) ) { settings.maxEvents = json.getInt( "max_transf_3g" ); }
      if( !json.isNull( "tt_interval") ) { settings.timeWindow = json.getLong( "tt_interval" ); }
      if( !json.isNull( "min_space_req" ) ) { settings.minInterval = json.getLong( "min_space_req" ); }
      if( !json.isNull( "max_mem_size" ) ) { settings.batchSize = json.getInt(  "max_mem_size" ); }
      if( !json.isNull( "max_file_size") ) { settings.retryDelay = json.getLong( "max_file_size" ); }
      if( !json.isNull( "max_db_rows" ) ) { settings.retryCount = json.getInt( "max_db_rows" ); }
      if( !json.isNull( "max_request_size" ) ) { settings.expiryTime = json.getLong( "max_request_size" ); }
      if( !json.isNull( "v2_enabled" ) ) { settings.reportEnabled = json.getBoolean( "v2_enabled" ); }
      if( !json.isNull( "events" ) )
      {
        // A present "events" key replaces the whole map, and a non-object value leaves it empty
        // because optJSONObject returns null.
        settings.policies = new HashMap<String, EventPolicy>();
        JSONObject policies = json.optJSONObject( "events" );
        if( policies != null )
        {
          Iterator<String> keys = policies.keys();
          while( keys.hasNext() )
          {
            String key = keys.next();
            EventPolicy eventPolicy = new EventPolicy();
            // A non-object entry makes getJSONObject throw, and any fields and policies already
            // assigned stay in settings.
            eventPolicy.parseFromJSON( policies.getJSONObject( key ) );
            settings.policies.put( key, eventPolicy );
          }
        }
      }
      if( !json.isNull( "enabled" ) ) { settings.collectEnabled = json.getBoolean( "enabled" ); }
      if( !json.isNull( "gzip_enabled" ) ) { settings.forceEnabled = json.getBoolean( "gzip_enabled" ); }
    } catch( JSONException e )
    {
      throw new InvalidMappingException( "Failed to parse json: " + e.getMessage(), e );
    }
  }

}
