/*
 * Maps OptOutData to a JSON object with an "opt_out" flag and a "disabled_country_isos" array, and
 * back again, rethrowing any JSONException as InvalidMappingException.
 */
package com.nornera.android.common.usersession;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.exception.InvalidMappingException;

/**
 * Converts {@link OptOutData} to and from JSON.
 */
public final class OptOutJsonMapper
{
  public static JSONObject toJson( OptOutData data ) throws InvalidMappingException
  {
    try
    {
      JSONObject json = new JSONObject();
      // optOut is a Boolean, so this call resolves to put(String, Object), and a null value
      // removes the key instead of writing JSON null.
      json.put( "opt_out", data.optOut );
      if( data.disabledCountryIsos != null )
      {
        JSONArray countryCodes = new JSONArray();
        for( String countryIso : data.disabledCountryIsos )
        {
          // Null codes are dropped, so the set {"DE", null} is written as ["DE"].
          if( countryIso != null )
          {
            countryCodes.put( countryIso );
          }
        }
        json.put( "disabled_country_isos", countryCodes );
      }
      return json;
    } catch( JSONException e )
    {
      throw new InvalidMappingException( "Failed to parse json: " + e.getMessage(), e );
    }
  }

  public static void fromJson( OptOutData data, JSONObject json ) throws InvalidMappingException
  {
    try
    {
      if( !json.isNull( "opt_out" ) ) { data.optOut = json.getBoolean( "opt_out" ); }
      // An absent or JSON-null key keeps the current set, while a present key replaces it
      // entirely, and a non-array value gives an empty set because optJSONArray returns null.
      if( !json.isNull( "disabled_country_isos" ) )
      {
        data.disabledCountryIsos = new HashSet<String>();
        JSONArray countryCodes = json.optJSONArray( "disabled_country_isos" );
        if( countryCodes != null )
        {
          for( int i = 0; i < countryCodes.length(); i++ )
          {
            data.disabledCountryIsos.add( countryCodes.getString( i ) );
          }
        }
      }
    } catch( JSONException e )
    {
      throw new InvalidMappingException( "Failed to parse json: " + e.getMessage(), e );
    }
  }
}
