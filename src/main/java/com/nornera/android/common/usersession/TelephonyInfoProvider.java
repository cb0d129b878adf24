/*
 * Reads SIM and network details from the TelephonyManager into a TelephonyInfo. Country codes and
 * carrier names come from Device helpers, and an exception from any of those makes the whole
 * result null. The operator, network type and phone type are read here, each guarded so that its
 * own failure leaves only that field null.
 */
package com.nornera.android.common.usersession;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

public class TelephonyInfoProvider implements TelephonyInfoSource
{
  private static final String LOG_TAG = LogHelper.getTag(TelephonyInfoSource.class);

  private final DeviceSettings permissionChecker;

  /**
   * The permissionChecker decides whether the network type may be read, and the context goes to
   * ContextHolder.
   */
  public TelephonyInfoProvider(Context context, DeviceSettings permissionChecker)
  {
    ContextHolder.setContext(context);
    this.permissionChecker = permissionChecker;
  }

  @Nullable
  @Override
  public TelephonyInfo getTelephonyInfo()
  {
    try
    {
      TelephonyManager tm = (TelephonyManager) ContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
      // A missing telephony service means no info at all.
      if (tm == null) return null;
      return new TelephonyInfo.TelephonyInfoBuilder()
          .setSimCountryIso(Device.getSimCountryIso(tm))
          .setNetworkCountryIso(Device.getNetworkCountryIso(tm))
          .setSimCarrierName(Device.getSimCarrierName(tm))
          .setNetworkCarrierName(Device.getNetworkCarrierName(tm))
          .setNetworkOperator(getNetworkOperator(tm))
          .setNetworkType(getNetworkType(tm))
          .setPhoneType(getPhoneType(tm))
          .build();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Nullable
  private String getNetworkOperator(TelephonyManager tm)
  {
    try
    {
      // The numeric MCC plus MNC of the registered network.
      return tm.getNetworkOperator();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Nullable
  private Integer getPhoneType(TelephonyManager tm)
  {
    try
    {
      return tm.getPhoneType();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @SuppressLint("MissingPermission")
  @Nullable
  private Integer getNetworkType(TelephonyManager tm)
  {
    // This check sits before the try, so an exception from it escapes to getTelephonyInfo and
    // makes the whole result null. API 30 and up use getDataNetworkType, API 24 to 29 use
    // getNetworkType, and older versions give null.
    if (!permissionChecker.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) return null;

    try
    {
      if (Validator.isAboveOrEqualsToAndroid30())
        return tm.getDataNetworkType();
      if (Validator.isAboveOrEqualsToAndroid24())
        return tm.getNetworkType();
      return null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

}
