package com.nornera.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.nornera.android.location.LocationRig;
import com.nornera.android.location.geofencing.GeofenceCallback;
import com.nornera.android.location.geofencing.GeofencingRegistrar;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.nornera.android.models.LocationData2;
import com.nornera.android.private_.ServiceLocator;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * NorneRaReceiver in a process Android starts for it (after boot, for an alarm or a geofence
 * transition) before the app calls NorneRa.init: the ads key comes from the app's stored options.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaReceiverTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final LocationRig rig = new LocationRig("00:11:22:33:44:55", "00:11:22:33:44:66");

    @After
    public void tearDown() throws Exception
    {
        GeofencingRegistrar.clearListeners(rig.app);
        rig.stop();
    }

    @Test
    public void afterBootTheStoredCategoriesAreFetchedWithTheStoredAdsKey() throws Exception
    {
        // before the reboot: the app's options and a category
        NorneRaOptions.getInstance(rig.app).setAdsKey("app-key");
        ServiceLocator.initDefaultCommunicator(rig.app, "app-key");
        GeofencingRegistrar.registerListener(rig.app, new GeofenceCallback()
        {
            @Override
            public String getCategory()
            {
                return "shops";
            }

            @Override
            public void dispatch(int state, Collection<SimpleGeofence> geofences, LocationData2 location)
            {
            }
        });
        rig.await(() -> server.get().received("geofences").size() == 1);
        // the new process, where NorneRa.init has not run
        Field communicator = ServiceLocator.class.getDeclaredField("defaultCommunicator");
        communicator.setAccessible(true);
        communicator.set(null, null);

        rig.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        rig.await(() -> server.get().received("geofences").size() > 1);

        assertEquals(2, server.get().received("geofences").size());
        assertEquals("app-key", server.get().received("geofences").get(1).param("app_id"));
    }
}
