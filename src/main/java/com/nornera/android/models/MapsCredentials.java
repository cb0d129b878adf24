package com.nornera.android.models;

import android.content.Context;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.core.private_.AppToken;
import com.nornera.android.private_.AdValidatorBase;

/**
 * The maps key and secret the app set in NorneRaOptions; maps calls need both.
 */
public class MapsCredentials implements AppToken
{
    private final String key;
    private final String secret;

    /**
     * The credentials stored in the app's NorneRaOptions.
     */
    public MapsCredentials(Context context)
    {
        this(context, NorneRaOptions.getInstance(context).getMapsKey(), NorneRaOptions.getInstance(context).getMapsSecret());
    }

    public MapsCredentials(Context context, String key, String secret)
    {
        this.key = key;
        this.secret = secret;
    }

    @Override
    public String getId()
    {
        return key;
    }

    @Override
    public String getSecret()
    {
        return secret;
    }

    public boolean isMapsEnabled()
    {
        return !AdValidatorBase.isEmpty(key) && !AdValidatorBase.isEmpty(secret);
    }
}
