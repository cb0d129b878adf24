package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.UserApplicationsConfig;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.profile.UserApplicationsManagerImpl;
import com.nornera.android.core.profile.UserApplicationsUploader;
import com.nornera.android.location.geofencing.GeofenceCallback;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.nornera.android.log.Logger;
import com.nornera.android.models.LocationData2;

import org.json.JSONObject;

import java.util.Collection;

/**
 * The installed-apps upload of the SDK's start: scheduleUpload sends the snapshot (core
 * UserApplicationsUploader) off the main thread once the interval of the SDK config has passed
 * and the apps changed; as a geofence callback of its category it tries again when such a
 * geofence is entered.
 */
public final class UserApplicationsManager implements GeofenceCallback
{
    private static final String TAG = LogHelper.getTag(UserApplicationsManager.class);

    private static UserApplicationsManager instance;

    private final Context context;

    private UserApplicationsManager(Context context)
    {
        this.context = context;
    }

    public static synchronized UserApplicationsManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new UserApplicationsManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The SDK config turns the upload off with an interval of 0.
     */
    public static boolean isEnabled(Context context)
    {
        return ConfigManager.getUserApplicationsConfig(context).getIntervalBetweenUploads() > 0;
    }

    public static void scheduleUpload(final Context context)
    {
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    UserApplicationsConfig config = new UserApplicationsConfig(new JSONObject()
                            .put("inter_upload", ConfigManager.getUserApplicationsConfig(context).getIntervalBetweenUploads())
                            .put("inst_pkgs_enabled", isEnabled(context)));
                    new UserApplicationsUploader(context, new UserApplicationsManagerImpl(context))
                            .upload(config, new RequestListener<byte[]>()
                            {
                                @Override
                                public void onRequestFinished(byte[] response)
                                {
                                }

                                @Override
                                public void onRequestFailed(NorneRaException error)
                                {
                                    LogHelper.logWarning(TAG, "Installed apps not sent", error);
                                }
                            });
                }
                catch (Throwable t)
                {
                    Logger.logError(TAG, t, SdkState.Module.LOCATION);
                }
            }
        });
    }

    @Override
    public String getCategory()
    {
        return "user_applications";
    }

    @Override
    public void dispatch(int state, Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        if (GeofenceUtils.hasTransition(state, 1))
        {
            scheduleUpload(context);
        }
    }
}
