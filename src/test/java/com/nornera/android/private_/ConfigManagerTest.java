package com.nornera.android.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SDK config from the stub server's applications path: fetched, stored, and used until it
 * expires (self_update_time, one day in the data file).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final BlockingQueue<SdkConfig> updates = new ArrayBlockingQueue<>(2);
    private final BlockingQueue<NorneRaException> failures = new ArrayBlockingQueue<>(2);

    private final LoadCallback<SdkConfig> callback = new LoadCallback<SdkConfig>()
    {
        @Override
        public void onSuccess(SdkConfig result)
        {
            updates.add(result);
        }

        @Override
        public void onFailure(NorneRaException exception)
        {
            failures.add(exception);
        }
    };

    @Test
    public void configIsFetchedStoredAndUsedUntilItExpires() throws Exception
    {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());

        assertTrue(ConfigManager.updateConfigAsync(RuntimeEnvironment.getApplication(), callback));
        assertEquals(7000, updates.poll(5, TimeUnit.SECONDS).getLocationConfig().getFineLocationRequestInterval());
        assertEquals(120000, ConfigManager.getServiceConfig(RuntimeEnvironment.getApplication()).getStopDelay());
        assertEquals(7000, new SdkConfig(RuntimeEnvironment.getApplication()).getLocationConfig().getFineLocationRequestInterval());

        assertFalse(ConfigManager.updateConfigAsync(RuntimeEnvironment.getApplication(), callback));
        // A day passes.
        ConfigManager.getInstance(RuntimeEnvironment.getApplication()).sdkConfig.lastUpdatingTimestamp -= TimeUnit.DAYS.toMillis(1) + 1;
        long end = System.currentTimeMillis() + 5000;
        while (!ConfigManager.updateConfigAsync(RuntimeEnvironment.getApplication(), callback))
        {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        updates.poll(5, TimeUnit.SECONDS);
        assertEquals(2, server.get().received("applications").size());
    }

    @Test
    public void aFailedUpdateIsReportedAsAFailure() throws Exception
    {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        server.get().override("applications", Reply.status(503));
        ConfigManager.getInstance(RuntimeEnvironment.getApplication()).sdkConfig.lastUpdatingTimestamp = 0;

        long end = System.currentTimeMillis() + 5000;
        while (!ConfigManager.updateConfigAsync(RuntimeEnvironment.getApplication(), callback))
        {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertNotNull(failures.poll(5, TimeUnit.SECONDS));
        assertTrue(updates.isEmpty());
    }
}
