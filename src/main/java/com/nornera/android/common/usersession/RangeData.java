/*
 * Holds two nullable Long values taken from a UserSessionConfig or from JSON, rebuilds a
 * UserSessionConfig with snapshot, and delegates JSON reading and writing to
 * InterstitialConfigJson.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

/**
 * Mutable holder of user session settings, convertible to and from JSON.
 */
public class RangeData implements JsonSerializable
{
  Long lowerBound;
  Long upperBound;

  public RangeData()
  {
  }

  public RangeData( @NonNull UserSessionConfig source )
  {
    // lowerBound takes the session update interval and upperBound the app-open minimum interval,
    // and snapshot passes them back in that same order.
    this.lowerBound = source.getUserSessionUpdateInterval();
    this.upperBound = source.getAppOpenEventMinInterval();
  }

  public RangeData( JSONObject config ) throws InvalidMappingException
  {
    InterstitialConfigJson.fromJson( this, config );
  }

  public UserSessionConfig snapshot()
  {
    return new UserSessionConfig( lowerBound, upperBound );
  }

  /**
   * Resetting both values makes a later snapshot build a UserSessionConfig from two nulls.
   */
  public void clear()
  {
    lowerBound = null;
    upperBound = null;
  }

  @Override
  public void parseFromJSON( JSONObject json ) throws InvalidMappingException
  {
    InterstitialConfigJson.fromJson( this, json );
  }

  @Override
  public JSONObject parseToJSON() throws InvalidMappingException
  {
    return InterstitialConfigJson.toJson( this );
  }
}
