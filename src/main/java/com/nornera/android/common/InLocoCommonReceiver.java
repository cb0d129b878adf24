package com.nornera.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Forwards every broadcast to the shared CommonActionHandler.
 */
@ApiAccess
public class InLocoCommonReceiver extends BroadcastReceiver {

  private CommonActionHandler receiverHandler;

  /**
   * goAsync() keeps the broadcast alive after onReceive returns, so the handler can finish its
   * work later.
   */
  @Override
  public final void onReceive(Context context, Intent intent) {

    if (receiverHandler == null) {
      receiverHandler = CommonActionHandler.getInstance();
    }

    // The handler finishes the pending result once it is done with the intent
    receiverHandler.handleIntent(context, intent, goAsync(), null);
  }

}
