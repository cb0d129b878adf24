package com.nornera.android.models;

import android.location.Location;

import com.nornera.android.private_.LocationProto;
import com.nornera.android.private_.ScanResult2;
import com.nornera.android.private_.WifiScan;
import com.nornera.android.profile.AdProfile;

import java.util.List;

/**
 * What the device sends to compute its location: the client identifier, the last Wi-Fi scan, the
 * last device fix, the device profile and the location permission level.
 */
public class LocationData
{
    private String identifier;
    private WifiScan wifiScan;
    private Location location;
    private AdProfile profile;
    private int permissionLevel;

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public void setWifiScan(List<ScanResult2> scanResults, long timestamp)
    {
        this.wifiScan = WifiScan.fromResults(scanResults, timestamp);
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

    public void setProfile(AdProfile profile)
    {
        this.profile = profile;
    }

    public void setPermissionLevel(int permissionLevel)
    {
        this.permissionLevel = permissionLevel;
    }

    public LocationProto.LocationProtoBuilder toProto()
    {
        LocationProto.LocationProtoBuilder.Builder builder = LocationProto.LocationProtoBuilder.newBuilder()
                .setPermissionLevel(permissionLevel);
        if (identifier != null)
        {
            builder.setIdentifier(identifier);
        }
        if (wifiScan != null)
        {
            builder.setWifiScan(wifiScan.toProto());
        }
        if (location != null)
        {
            builder.setLocation(LocationProto.GpsLocation.newBuilder()
                    .setLatitude(location.getLatitude())
                    .setLongitude(location.getLongitude())
                    .setAccuracy(location.getAccuracy())
                    .setTimestamp(location.getTime()));
        }
        if (profile != null)
        {
            LocationProto.Profile.Builder device = LocationProto.Profile.newBuilder()
                    .setDeviceModel(AdProfile.DEVICE_MODEL)
                    .setDeviceManufacturer(AdProfile.DEVICE_MANUFACTURER)
                    .setOsVersion(AdProfile.OS_VERSION);
            if (profile.getMadId() != null)
            {
                device.setMadId(profile.getMadId());
            }
            if (profile.getDeviceId() != null)
            {
                device.setDeviceId(profile.getDeviceId());
            }
            builder.setProfile(device);
        }
        return builder.build();
    }
}
