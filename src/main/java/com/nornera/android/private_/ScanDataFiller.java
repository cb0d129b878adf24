/*
 * Static helpers that copy location sources into a LocationData and add one MessageInfo per source
 * to an ErrorMessage. The wifi and GPS helpers each add an availability entry, and they fill the
 * matching LocationData field only when there is data to store. The profile and permission helpers
 * write straight into the LocationData. Each call stands alone, so a caller runs only the ones it
 * needs.
 */
package com.nornera.android.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.MessageInfo;
import com.nornera.android.profile.AdProfile;

import java.util.List;

/**
 * Implements methods for adding wifi scan, gps, profile and permission data to a {@link ErrorMessage}
 */
public final class ScanDataFiller {

    private final static String TAG = LogHelper.getTag(ScanDataFiller.class);

    private ScanDataFiller() {

    }

    /**
     * Availability comes from the trusted flag, not from whether data exists. The scan is stored
     * only when the list is non-empty and has a timestamp, so a null pair or empty list leaves
     * locationData untouched but still adds the entry.
     */
    public static void addWifiData(ErrorMessage message,
                                   LocationData locationData,
                                   Pair<List<ScanResult2>, Long> wifiData,
                                   boolean trusted) {

        MessageInfo info = new MessageInfo(MessageInfo.MessageSource.WIFI);
        info.setAvailable(trusted);

        if (wifiData != null) {
            List<ScanResult2> response = wifiData.first;
            Long timestamp = wifiData.second;
            if (response != null && !response.isEmpty() && timestamp != null) {
                locationData.setWifiScan(response, timestamp);
            }
        }
        message.addInfo(info);
    }

    public static void addGpsData(ErrorMessage message,
                                  LocationData locationData,
                                  Location lastLocation) {
        // GPS availability is true exactly when a last location was given, and only then is that
        // location stored.
        MessageInfo info = new MessageInfo(MessageInfo.MessageSource.GPS);

        if (lastLocation != null) {
            locationData.setLocation(lastLocation);
            info.setAvailable(true);
        } else {
            info.setAvailable(false);
        }
        message.addInfo(info);
    }

    public static void addProfileData(Context context, LocationData locationData) {
        locationData.setProfile(AdProfile.fromContext(context));
    }

    public static void addEmptyData(LocationData data) {
    }

    public static void addPermissionLevel(Context context, LocationData data) {
        // 0 = no location permission, 1 = coarse, 2 = fine
        int permissionLevel = 0;
        int finePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        // Fine wins when both are granted; coarse is checked only when fine is missing.
        if (finePermission == PackageManager.PERMISSION_GRANTED) {
            permissionLevel = 2;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            permissionLevel = 1;
        }

        data.setPermissionLevel(permissionLevel);
    }
}
