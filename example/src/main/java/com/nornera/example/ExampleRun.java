package com.nornera.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.nornera.android.core.Environment;
import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Runs the example app in Robolectric against the stub server and prints what came back: to the
 * app, and to the server. README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun
{
    @Test
    public void run() throws Exception
    {
        StubServer server = StubServer.start(0);
        Environment.setBaseUrl(server.url());
        // a device grants the manifest's normal permissions at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        try
        {
            Robolectric.buildActivity(ExampleActivity.class).setup();
            waitUntilQuiet(server);
            for (String result : ExampleActivity.results)
            {
                System.out.println("app    <- " + result);
            }
            for (Exchange exchange : server.received())
            {
                System.out.println("server <- " + exchange.method + " /" + exchange.path + " " + exchange.bodyText());
            }
        }
        finally
        {
            Environment.setBaseUrl(null);
            server.stop();
        }
    }

    /**
     * Waits until nothing new has reached the server or the app for two seconds (at most 30 s).
     */
    private static void waitUntilQuiet(StubServer server) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000)
        {
            shadowOf(Looper.getMainLooper()).idle();
            List<Exchange> received = server.received();
            int now = received.size() + ExampleActivity.results.size();
            if (now != seen)
            {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }
}
