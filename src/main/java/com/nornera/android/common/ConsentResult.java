/*
 * Wraps a map from consent type to ConsentState and answers questions about it. An empty map, such
 * as the one the no-arg constructor makes for failures, makes every check return false.
 */
package com.nornera.android.common;

import android.support.annotation.NonNull;

import com.nornera.android.core.annotations.ApiAccess;

import java.util.HashMap;
import java.util.Map;

@ApiAccess
public class ConsentResult {

  private final Map<String, ConsentState> result;

  ConsentResult(@NonNull Map<String, ConsentState> result) {
    this.result = result;
  }

  ConsentResult() {
    this.result = new HashMap<>();
  }

  /**
   * Check if all consent types were previously given.
   */
  public boolean areAllConsentTypesGiven() {
    for (Map.Entry<String, ConsentState> entry : result.entrySet()) {
      if (!entry.getValue().equals(ConsentState.GIVEN)) {
        return false;
      }
    }
    return !result.isEmpty();
  }

  /**
   * Check if consent dialog should be shown
   */
  public boolean isWaitingConsent() {
    // A single answered type is enough to return false: {location: GIVEN, engage: any other state}
    // gives false. A non-empty map with no GIVEN or DENIED entry gives true.
    for (Map.Entry<String, ConsentState> entry : result.entrySet()) {
      if (entry.getValue().equals(ConsentState.GIVEN) || entry.getValue().equals(ConsentState.DENIED)) {
        return false;
      }
    }
    return !result.isEmpty();
  }

  /**
   * Check if result was already computed.
   */
  public boolean hasFinished(){
    return !result.isEmpty();
  }

  public Map<String, ConsentState> getResult() {
    return result;
  }

  @NonNull @Override public String toString() {
    return result.toString();
  }

}
