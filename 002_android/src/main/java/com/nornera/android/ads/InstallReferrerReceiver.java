/*
 * Receives install referrer broadcasts and parses the referrer extra into URL-style parameters.
 * When the source parameter is "sdkvendor" and a token is present, it passes the token to
 * AdRequestHelper.b with a callback that ignores both success and failure. onReceive does the
 * filtering and catches every Throwable, logging it under the ADS scope, so no error escapes to
 * the caller. handleReferrerToken is the protected step that does the forwarding, and a static
 * Factory instance builds new receivers.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.core.AdRequestHelper;
import com.nornera.android.log.ExceptionLogger;
import com.nornera.android.log.LogTags;
import com.nornera.android.private_.ResultCallback;
import com.nornera.android.private_.SdkStatus;
import com.nornera.android.private_.SdkVersions;
import com.nornera.android.private_.UrlParamParser;
import com.nornera.android.resources.exception.NorneRaException;

import java.util.HashMap;

public class InstallReferrerReceiver
{

    public static final String LOG_TAG = LogTags.a(InstallReferrerReceiver.class);

    public InstallReferrerReceiver()
    {
        super();
    }

    public static Factory getFactory()
    {
        return sFactory;
    }

    /**
     * Handles install referrer intents and forwards the referrer token when the source matches.
     *
     * @param context
     * @param intent
     */
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Nothing is processed unless SdkVersions.b() is true; the method returns before the
            // intent is read.
            if (!SdkVersions.b()) {
                return;
            }
            // A null action, or a missing extras bundle on the next line, throws and ends in the
            // catch below, which logs it.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
            {
                String referrer = intent.getExtras().getString("referrer");
                if (referrer != null)
                {
                    HashMap<String, String> params = UrlParamParser.a(referrer);
                    // The source key must be present and equal "sdkvendor", and a token key must
                    // exist, before anything is forwarded.
                    if (params.containsKey("source") && params.get("source").equals("sdkvendor") && params.containsKey("token"))
                    {
                        String token = params.get("token");
                        handleReferrerToken(context, token);
                    }
                }
            }
        }
        catch (Throwable e)
        {
            ExceptionLogger.a(LOG_TAG, e, SdkStatus.Scope.ADS);
        }
    }

    /**
     * Subclasses can override this to change what happens with a matching token; the default
     * callback drops both outcomes.
     */
    protected void handleReferrerToken(Context context, String token) throws NorneRaException
    {
        AdRequestHelper.b(context, token, new ResultCallback<Void>()
        {
            @Override
            public void a(Void content)
            {
            }

            @Override
            public void a(NorneRaException exception)
            {
            }
        });
    }

    public static class Factory
    {
        public InstallReferrerReceiver create()
        {
            return new InstallReferrerReceiver();
        }
    }

    /**
     * Shared instance handed out by getFactory; create on it returns a new receiver on each call.
     */
    private static Factory sFactory = new Factory();
}
