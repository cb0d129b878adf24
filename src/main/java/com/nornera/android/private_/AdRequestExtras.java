package com.nornera.android.private_;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.nornera.android.core.Environment;
import com.nornera.android.models.Location;
import com.nornera.android.profile.AdProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an ad request tells about the app and the device besides the app's AdRequest: package and
 * version, SDK version, advertising and device ids, device model, and the last known position.
 */
public final class AdRequestExtras
{
    private final JSONObject values;

    private AdRequestExtras(JSONObject values)
    {
        this.values = values;
    }

    /**
     * Reads the values now; the advertising id is read from Play services, so not on the main
     * thread.
     */
    public static AdRequestExtras collect(Context context) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("package_name", context.getPackageName());
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.putOpt("app_version", info.versionName);
        }
        catch (Exception ignored)
        {
        }
        json.put("sdk_version", Environment.VERSION_NAME);
        json.putOpt("mad_id", AdProfile.getMadId(context));
        json.putOpt("device_id", AdProfile.getDeviceId(context));
        json.put("device_model", AdProfile.DEVICE_MODEL);
        json.put("device_manufacturer", AdProfile.DEVICE_MANUFACTURER);
        json.put("os_version", AdProfile.OS_VERSION);

        Location location = LocationStore.getLastLocation(context);
        if (location != null)
        {
            JSONObject position = new JSONObject();
            position.put("latitude", location.getLatitude());
            position.put("longitude", location.getLongitude());
            position.put("accuracy", location.getAccuracy());
            position.put("timestamp", location.getTimestamp());
            json.put("location", position);
        }
        return new AdRequestExtras(json);
    }

    public JSONObject toJson()
    {
        return values;
    }
}
