package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * An INSTALL_REFERRER broadcast (to InstallTrackerReceiver) from the ad service's campaign (source
 * exampleads) sends its token, decoded; one from another source sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void referrerOfTheAdServiceSendsItsToken() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        receive("source=othernetwork&token=other");
        receive("source=exampleads&token=island%2042");

        List<Exchange> sent = server.get().awaitReceived("ads/token", 1, 5000);
        Thread.sleep(200);
        assertEquals(1, server.get().received("ads/token").size());
        assertEquals("island 42", sent.get(0).param("token"));
    }

    private static void receive(String referrer)
    {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
        // The Play Store's broadcast, to the manifest's InstallTrackerReceiver.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
