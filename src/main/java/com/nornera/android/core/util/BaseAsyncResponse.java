/*
 * Callback pair that signals an operation finished or failed, with no payload.
 */
package com.nornera.android.core.util;

public interface BaseAsyncResponse {

  void onOperationFinished();

  void onOperationFailure();
}
