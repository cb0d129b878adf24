/*
 * Supplies a TelephonyInfo snapshot, or null when one cannot be built.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.Nullable;

public interface TelephonyInfoSource
{
  @Nullable
  TelephonyInfo getTelephonyInfo();
}
