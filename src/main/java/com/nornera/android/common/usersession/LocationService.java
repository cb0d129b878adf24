package com.nornera.android.common.usersession;

import android.location.Address;

import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.RequestResult;

import java.util.Locale;

/**
 * A service object to handle tasks related to the NorneRa remote API over HTTP.
 */

public interface LocationService {

  Address geocode(Locale locale, String place);

  /**
   * The callback receives the response body unparsed.
   */
  RequestResult fetchConfig(Long configTimestamp, final Callback<byte[]> callback);
}
