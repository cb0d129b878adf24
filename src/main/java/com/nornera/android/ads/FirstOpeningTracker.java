/*
 * Records whether the app's first opening has been reported to the ad server, and reports it until
 * one report succeeds. track builds a tracker, which stores the context in ContextHolder and
 * derives a preference key from the package name plus the ad profile id. sendIfFirstOpening then
 * reads that key and, when it is unset, calls AdRequestService.reportInstall with a callback that
 * sets the flag only on success. A failed report leaves the flag false, so the next call sends
 * again.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.profile.AdProfile;
import com.nornera.android.ads.core.AdRequestService;
import com.nornera.android.core.exception.NorneRaException;

/**
 * Tracks the first ever opening of the App using this SDK
 */
public class FirstOpeningTracker
{
    private static final String TAG = LogHelper.getTag(FirstOpeningTracker.class);

    /**
     * Package name followed by the profile id, so each package and profile pair has its own flag;
     * a new profile id starts out unreported.
     */
    private String preferenceKey;

    @VisibleForTesting
    protected FirstOpeningTracker(Context context)
    {
        // Must run before isOpened and setOpened, which read the context back from ContextHolder
        // instead of taking it as a parameter.
        ContextHolder.setContext(context);
        preferenceKey = context.getPackageName() + AdProfile.getId(context);
    }

    /**
     * Reports the first opening of the app, unless it was already reported
     */
    public static void track(Context context)
    {
        new FirstOpeningTracker(context).sendIfFirstOpening();
    }

    /**
     * Sends the first opening to the server in the background, unless a previous
     * report already succeeded
     */
    public void sendIfFirstOpening()
    {
        if (!isOpened())
        {
            LoadCallback loadCallback = new LoadCallback<Void>()
            {
                @Override
                public void onSuccess(Void item)
                {
                    setOpened(true);
                }

                @Override
                public void onError(NorneRaException e) {}
            };

            String packageName = ContextHolder.getContext().getPackageName();
            String adProfile = AdProfile.getId(ContextHolder.getContext());

            AdRequestService.reportInstall(ContextHolder.getContext(), packageName,
                    adProfile, loadCallback);
        }
    }

    @VisibleForTesting
    protected static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences("com.nornera.android.ads.FirstOpeningTracker",
                Context.MODE_PRIVATE);
    }

    @VisibleForTesting
    protected void setOpened(boolean opened)
    {
        // apply() writes in the background, so the flag may reach disk after this method returns.
        getPreferences(ContextHolder.getContext()).edit().putBoolean(preferenceKey, opened).apply();
    }

    @VisibleForTesting
    protected boolean isOpened()
    {
        // A missing key reads as false, which means "not reported yet".
        return getPreferences(ContextHolder.getContext()).getBoolean(preferenceKey, false);
    }
}
