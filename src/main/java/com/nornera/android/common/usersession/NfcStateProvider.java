/*
 * Reports whether NFC is switched on, fetching the Context that the constructor handed to
 * ContextHolder on each call. The boxed Boolean result allows a third state, null, which keeps a
 * failed check apart from NFC being off.
 */
package com.nornera.android.common.usersession;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;

public final class NfcStateProvider implements NfcStateSource
{
  final static String LOG_TAG = LogHelper.getTag(NfcStateProvider.class);

  public NfcStateProvider(Context context)
  {
    ContextHolder.setContext(context);
  }

  @Override
  public Boolean isNfcEnabled()
  {
    try
    {
      NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(ContextHolder.getContext());
      // False when the device has no NFC adapter. Null only when the lookup throws.
      return nfcAdapter != null && nfcAdapter.isEnabled();
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
