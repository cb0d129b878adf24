/*
 * Builds an instance of a chosen UserRequestParams subclass by reflection and fills its fields
 * with a snapshot of device and app state. The snapshot covers time zone, clock, hour, package, a
 * fixed SDK version, OS and hardware details, advertising and device identifiers, SIM and network
 * data, and the active connection. newParams is the entry point that first calls
 * Validator.notMainThread; getUserRequestParams skips that check. Fields are assigned directly,
 * which the protected fields allow because this class is in the same package.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.TimeZone;

/**
 * Utility class responsible for building the fields for the classes that inherit from
 * UserRequestParams.
 *
 * @see UserRequestParams
 */
public class UserRequestParamsFactory<T extends UserRequestParams>
{

  private static final String logTag = LogHelper.getTag(UserRequestParamsFactory.class);

  private Class<T> paramsClass;

  private TimeProvider timeProvider;
  private ScreenHelper screenHelper;

  public UserRequestParamsFactory(Class<T> paramsClass,
      TimeProvider timeProvider, ScreenHelper screenHelper)
  {
    this.paramsClass = paramsClass;
    this.timeProvider = timeProvider;
    this.screenHelper = screenHelper;
  }

  public T getUserRequestParams(Context context)
  {
    try
    {
      // The subclass needs a public no-argument constructor; otherwise a caught reflection
      // exception makes this method return null instead of throwing.
      T params = paramsClass.getConstructor().newInstance();
      populateParams(params, context);
      return params;
    }
    catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e)
    {
      return null;
    }
  }

  private void populateParams(T params, Context context)
  {
    // Each step writes its own fields, so the order only affects the moment at which each value is
    // sampled.
    populateTimezone(params);
    populateTimestamp(params);
    populateHour(params);
    populatePackageName(params, context);
    populateSdkVersion(params);
    populateOsInfo(params);
    populateDeviceInfo(params);
    populateAdInfo(params, context);
    populateTelephonyInfo(params, context);
    populateConnectionInfo(params, context);
  }

  private void populateTimezone(T params)
  {
    params.mTimezone = TimeZone.getDefault().getID();
  }

  private void populateTimestamp(T params)
  {
    // The timestamp comes from the injected TimeProvider, while the hour comes from TimeUtils.
    params.mTimestamp = timeProvider.currentTimeMillis();
  }

  private void populateHour(T params)
  {
    params.mHour = TimeUtils.getCurrentHour();
  }

  private void populatePackageName(T params, Context context)
  {
    params.mPackageName = context.getPackageName();
  }

  private void populateSdkVersion(T params)
  {
    params.mSdkVersionName = "3.3.3";
    // The code encodes the version name with two digits per part: 3·10000 + 3·100 + 3 = 30303.
    params.mSdkCodeVersion = 30303;
  }

  private void populateOsInfo(T params)
  {
    params.mOsName = "android";
    params.mOsVersionCode = Device.ANDROID_VERSION_CODE;
  }

  private void populateDeviceInfo(T params)
  {
    params.mDeviceModel = Device.MODEL;
    params.mDeviceManufacturer = Device.MANUFACTURER;
    params.mDeviceDesignName = Device.INDUSTRIAL_DESIGN_NAME;
    params.mScreenDensityRatio = screenHelper.getDensity();
  }

  private void populateAdInfo(T params, Context context)
  {
    params.mGoogleAId = Device.getGoogleAdvertisingId(context);
    params.mAdIdentifier = Device.getAdOrDeviceId(context);
    params.mAdTrackingEnabled = Device.isAdTrackingEnabled(context);
    params.mNorneRaId = Device.getDeviceId(context);
  }

  private void populateTelephonyInfo(T params, Context context)
  {
    // One TelephonyManager is shared by all four Device lookups below.
    final TelephonyManager manager = (TelephonyManager) context.getSystemService(
        Context.TELEPHONY_SERVICE);
    params.mSimCountryISO = Device.getSimCountryIso(manager);
    params.mNetworkCountryISO = Device.getNetworkCountryIso(manager);
    params.mSimOperator = Device.getSimOperator(manager);
    params.mNetworkOperator = Device.getNetworkCarrierName(manager);
  }

  /**
   * Retrieves and populates the fields 'connectionType' and 'mobileConnectionType'. They are
   * only set when the active network is connected or connecting; 'mobileConnectionType' is only
   * set for mobile connections.
   */
  private void populateConnectionInfo(T params, Context context)
  {
    NetworkInfo info = NetworkAccessTools.getActiveNetworkInfo(context);
    if (info != null && info.isConnectedOrConnecting())
    {
      // The numeric ConnectivityManager type is stored as text: a Wi-Fi connection (TYPE_WIFI, 1)
      // yields "1" and leaves mMobileConnectionType null.
      params.mConnectionType = String.valueOf(info.getType());
      if (info.getType() == ConnectivityManager.TYPE_MOBILE)
      {
        // Only a mobile connection (TYPE_MOBILE, 0) also records its numeric subtype as a string.
        params.mMobileConnectionType = String.valueOf(info.getSubtype());
      }
    }
  }

  public T newParams(Context context)
  {
    // The thread check runs before any field is gathered; building itself is delegated unchanged.
    Validator.notMainThread("Get UserRequestParams");
    return getUserRequestParams(context);
  }
}
