package com.nornera.android.profile;

import android.content.Context;

import com.nornera.android.private_.ApplicationsRequestProto;

/**
 * The device and app fields of the SDK config request.
 */
public final class DeviceProfile
{
    private DeviceProfile()
    {
    }

    public static void fillRequest(Context context, ApplicationsRequestProto.ApplicationsRequest.Builder builder)
    {
        builder.setDeviceModel(AdProfile.DEVICE_MODEL)
                .setDeviceManufacturer(AdProfile.DEVICE_MANUFACTURER)
                .setOsVersion(AdProfile.OS_VERSION)
                .setAppPackage(context.getPackageName());
    }
}
