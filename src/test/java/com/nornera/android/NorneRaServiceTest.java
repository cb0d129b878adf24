package com.nornera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nornera.android.core.communication.DefaultCommunicator;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.LocationRig;
import com.nornera.android.models.LocationData2;
import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.LocationMode;
import com.nornera.android.private_.LocationProto;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The location service as the SDK's dispatcher drives it (LocationIntents): the client's token and
 * a location request, answered by the broadcast of the stub server's position; continuous updates
 * in FINE mode until power saving; the stop action.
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
    public void requestLocationBroadcastsThePositionOfKnownAccessPoints() throws Exception
    {
        start("00:11:22:33:44:55", "00:11:22:33:44:66", "12:34:56:78:9a:bc");

        LocationIntents.requestLocation(rig.app, false);
        rig.await(() -> !broadcasts.isEmpty());

        assertEquals(-8.0632, broadcasts.get(0).getLocation().getLatitude(), 1e-4);
        assertEquals(-34.8711, broadcasts.get(0).getLocation().getLongitude(), 1e-4);
        LocationProto.LocationProtoBuilder sent =
                LocationProto.LocationProtoBuilder.parseFrom(server.get().received("location").get(0).body);
        assertEquals("app-key", sent.getIdentifier());
        assertEquals(3, sent.getWifiScan().getRecordsCount());
        assertEquals(-8.05, sent.getLocation().getLatitude(), 1e-6);
        assertEquals(2, sent.getPermissionLevel());
    }

    @Test
    public void noKnownAccessPointGivesNoPosition() throws Exception
    {
        start("12:34:56:78:9a:bc");

        LocationIntents.requestLocation(rig.app, false);
        rig.await(() -> !broadcasts.isEmpty());

        assertFalse(broadcasts.get(0).hasLocation());
    }

    @Test
    public void fineModeUpdatesUntilPowerSaving() throws Exception
    {
        start("66:77:88:99:aa:bb");

        LocationIntents.registerLocation(rig.app, LocationMode.FINE, null);
        rig.await(() -> !broadcasts.isEmpty());
        final int first = broadcasts.size();
        rig.advance(Duration.ofMillis(ConfigManager.getLocationConfig(rig.app).getFineLocationRequestInterval()));
        rig.await(() -> broadcasts.size() > first);
        assertTrue(broadcasts.get(broadcasts.size() - 1).hasLocation());

        LocationIntents.registerPowerSaving(rig.app);
        rig.settle();
        int requests = server.get().received("location").size();
        rig.advance(Duration.ofMinutes(1));
        rig.settle();
        assertEquals(requests, server.get().received("location").size());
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
