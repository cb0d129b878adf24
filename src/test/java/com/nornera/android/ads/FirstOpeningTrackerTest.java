package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first opening goes to the ad service's install path once: a failed report is sent again at
 * the next start, a successful one never.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstOpeningTrackerTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void firstOpeningIsReportedOnceAfterItSucceeds() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        server.get().override("ads/install", Reply.status(503));
        FirstOpeningTracker.track(context);
        server.get().awaitReceived("ads/install", 1, 5000);

        server.get().clearOverrides();
        FirstOpeningTracker.track(context);
        assertEquals(context.getPackageName(), server.get().awaitReceived("ads/install", 2, 5000).get(1).param("package_name"));
        long end = System.currentTimeMillis() + 5000;
        while (FirstOpeningTracker.getPreferences(context).getAll().isEmpty())
        {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }

        FirstOpeningTracker.track(context);
        Thread.sleep(300);
        assertEquals(2, server.get().received("ads/install").size());
    }
}
