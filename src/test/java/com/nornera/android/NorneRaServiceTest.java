package com.nornera.android;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nornera.android.core.communication.DefaultCommunicator;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.LocationRig;
import com.nornera.android.models.LocationData2;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The location service as the SDK's dispatcher drives it (LocationIntents): the stop action ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaServiceTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final List<LocationData2> broadcasts = new CopyOnWriteArrayList<>();

    private LocationRig rig;

    private void start(String... bssids)
    {
        rig = new LocationRig(bssids);
        rig.app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                broadcasts.add((LocationData2) intent.getSerializableExtra("com.nornera.android.JT5FZJGG2BM5JURSRT09"));
            }
        }, new IntentFilter(LocationIntents.getLocationAction(rig.app)), Context.RECEIVER_NOT_EXPORTED);
        LocationIntents.sendWifiUnavailable(rig.app, new DefaultCommunicator(rig.app, "app-key"));
    }

    @After
    public void tearDown() throws Exception
    {
        rig.stop();
    }

    @Test
    public void stopActionEndsTheService() throws Exception
    {
        start("00:11:22:33:44:55");
        LocationIntents.requestLocation(rig.app, false);
        rig.await(() -> !broadcasts.isEmpty());
        assertTrue(rig.isServiceRunning());

        rig.start(new Intent(rig.app, NorneRaService.class).setAction("in.ubee.service.stop"));
        rig.await(() -> !rig.isServiceRunning());
    }
}
