/*
 * Holds an opt-out flag and a set of country codes, filled from a PrivacyConfig or from JSON,
 * turned back into a PrivacyConfig by snapshot, and serialized through OptOutJsonMapper.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import java.util.Set;

import org.json.JSONObject;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

/**
 * Mutable holder of opt-out settings, convertible to and from JSON.
 */
public class OptOutData implements JsonSerializable
{
  /**
   * Both fields start null, and a null value leaves its key out of the JSON produced.
   */
  Boolean optOut;
  Set<String> disabledCountryIsos;

  public OptOutData()
  {
  }

  public OptOutData( @NonNull PrivacyConfig source )
  {
    this.optOut = source.isOptOut();
    this.disabledCountryIsos = source.getCountryCodes();
  }

  /**
   * Fields whose keys are absent or JSON null stay null.
   */
  public OptOutData( JSONObject config ) throws InvalidMappingException
  {
    parseFromJSON( config );
  }

  public void setOptOut( Boolean optOut )
  {
    this.optOut = optOut;
  }

  public PrivacyConfig snapshot()
  {
    return new PrivacyConfig( optOut, disabledCountryIsos );
  }

  /**
   * After clearing, toJson produces an empty object and snapshot passes two nulls to
   * PrivacyConfig.
   */
  public void clear()
  {
    optOut = null;
    disabledCountryIsos = null;
  }

  @Override
  public void parseFromJSON( JSONObject json ) throws InvalidMappingException
  {
    OptOutJsonMapper.fromJson( this, json );
  }

  @Override
  public JSONObject parseToJSON() throws InvalidMappingException
  {
    return OptOutJsonMapper.toJson( this );
  }
}
