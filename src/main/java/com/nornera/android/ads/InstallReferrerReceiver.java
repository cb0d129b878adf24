/*
 * Handles the Play Store install-referrer broadcast and forwards a campaign token to the ad
 * server. handleIntent checks the intent action, reads the "referrer" extra and parses it as query
 * parameters. Only when the source parameter equals "exampleads" and a token parameter is present
 * does it pass the token to sendInstallReferrer, which sends it through AdRequestService.sendToken
 * and only logs the outcome. The whole of handleIntent is wrapped in a catch of Throwable that
 * logs under the ADS module, so no failure reaches the broadcast caller. getInstance returns one
 * static Factory whose create builds a new, stateless receiver each time.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.log.Logger;
import com.nornera.android.log.Logger2;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.core.util.UrlUtils;
import com.nornera.android.ads.core.AdRequestService;
import com.nornera.android.core.exception.NorneRaException;

import java.util.HashMap;

/**
 * Responsible for handling install actions
 */
public class InstallReferrerReceiver
{
    public static final String TAG = LogHelper.getTag(InstallReferrerReceiver.class);

    public InstallReferrerReceiver() {}

    /**
     * Handles the intent that can contain referrer url
     *
     * @param context the current context
     * @param intent  the received intent
     */
    public void handleIntent(Context context, Intent intent)
    {
        try
        {
            // A null intent is logged and dropped before the context is stored.
            if (intent == null)
            {
                Logger2.error("Error: Null intent received");
                return;
            }

            Logger2.info("Intent received with action: " + intent.getAction());
            // The broadcast may be the first thing that runs in the app's process.
            ContextHolder.setContext(context);

            // Without the required permissions the broadcast is dropped without any log entry.
            if (!PermissionUtils.hasPermissions())
            {
                return;
            }

            // Broadcasts with any other action are ignored.
            if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()))
            {
                Bundle bundleIntent = intent.getExtras();

                if (bundleIntent != null)
                {
                    String referrer = bundleIntent.getString("referrer");

                    if (referrer != null)
                    {
                        // For example, a referrer of "source=exampleads&token=abc" yields a source
                        // of "exampleads" and a token of "abc", which leads to
                        // sendInstallReferrer(context, "abc").
                        HashMap<String, String> referrerData = UrlUtils.parseQueryParameters(referrer);

                        if (referrerData.containsKey("source"))
                        {
                            String source = referrerData.get("source");

                            // The comparison is exact and case-sensitive, so a source of
                            // "ExampleAds" is ignored.
                            if (source != null && source.equals("exampleads"))
                            {
                                if (referrerData.containsKey("token"))
                                {
                                    String token = referrerData.get("token");
                                    if (token != null)
                                    {
                                        // A NorneRaException thrown here is caught by the
                                        // Throwable handler below and logged instead of
                                        // propagating.
                                        sendInstallReferrer(context, token);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable e)
        {
            Logger.logException(TAG, e, SdkState.Module.ADS);
        }
    }

    /**
     * Sends the token to the server so the Ad Server can recognize it
     *
     * @param token The token recovered from referral source
     */
    protected void sendInstallReferrer(Context context, final String token)
            throws NorneRaException
    {
        Logger2.info("Sending installation information from token: " + token);

        // The result only affects logging: success logs at info, failure logs the formatted
        // message as a warning, and nothing is retried or stored.
        AdRequestService.sendToken(context, token, new LoadCallback<Void>()
        {
            @Override
            public void onSuccess(Void item)
            {
                Logger2.info("Installation information sent to server successfully");
            }

            @Override
            public void onError(NorneRaException e)
            {
                Logger2.warn(e.getFormattedMessage());
            }
        });
    }

    /**
     * Shared by every caller of getInstance; Factory holds no state, so sharing it has no side
     * effects.
     */
    private static InstallReferrerReceiver.Factory instance = new InstallReferrerReceiver.Factory();

    public static InstallReferrerReceiver.Factory getInstance()
    {
        return instance;
    }

    public static class Factory
    {
        public InstallReferrerReceiver create()
        {
            return new InstallReferrerReceiver();
        }
    }
}
