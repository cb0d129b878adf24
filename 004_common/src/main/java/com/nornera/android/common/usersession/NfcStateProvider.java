package com.nornera.android.common.usersession;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.nornera.android.core.SdkCore;
import com.nornera.android.core.log.LogFactory;

public final class NfcStateProvider implements NfcStateSource
{
  final static String LOG_TAG = LogFactory.createTag(NfcStateProvider.class);

  public NfcStateProvider(Context context)
  {
    SdkCore.initialize(context);
  }

  @Override
  public Boolean isNfcEnabled()
  {
    try
    {
      NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(SdkCore.getContext());
      // False when the device has no NFC adapter. Null only when the lookup throws.
      return nfcAdapter != null && nfcAdapter.isEnabled();
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
