package com.nornera.android.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.util.GooglePlayServicesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown()
    {
        SharedPreferencesManager.reset(context);
    }

    @Test
    public void advertisingIdAndPlayServicesStateComeFromTheStandIn() throws Exception
    {
        // Play services are not asked on the main thread, so this runs as the SDK does, off it.
        Object[] values = OffMainThread.call(new Callable<Object[]>()
        {
            @Override
            public Object[] call()
            {
                return new Object[]{
                        GooglePlayServicesHelper.isGooglePlayServicesAvailable(context),
                        GooglePlayServicesHelper.getGooglePlayServicesVersion(context),
                        Device.getGoogleAdvertisingId(context),
                        Device.getAdOrDeviceId(context),
                        Device.isAdTrackingEnabled(context)};
            }
        });

        String standInId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        assertNotNull(standInId);
        assertEquals(true, values[0]);
        assertEquals(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE, values[1]);
        assertEquals(standInId, values[2]);
        assertEquals(standInId, values[3]);
        assertTrue((Boolean) values[4]);
    }
}
