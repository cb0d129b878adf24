package com.nornera.android.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.engagement.internal.EngageConfigHandler;
import com.nornera.android.engagement.internal.EngageSdkConfig;
import com.nornera.android.engagement.internal.EngageUrls;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    private ConfigManager manager;

    @After
    public void tearDown()
    {
        manager.reset();
        SharedPreferencesManager.reset(context);
    }

    @Test
    public void polledConfigReachesTheListenerAndIsKeptWhenTheServerFails() throws Exception
    {
        start();
        EngageSdkConfig config = ((EngageConfigHandler) results.poll(5, TimeUnit.SECONDS)).buildConfig();
        assertEquals(1700000000000L, config.getTimestamp());
        assertEquals(43200000L, config.getConfigHandlerConfig().getSuccessInterval());
        assertEquals(300, config.getAnalyticsConfig().getStorageLimit());
        assertTrue(config.getAnalyticsConfig().isRealtimeEvent("engage_integration_event"));
        assertEquals(50, config.getCriticalErrorConfig().getStorageLimit());
        manager.reset();

        // A day later the reload is due again, and the server fails.
        server.get().override("engage/config", Reply.status(500));
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        start();
        assertTrue(results.poll(5, TimeUnit.SECONDS) instanceof NorneRaException);
        assertEquals(config, new EngageConfigHandler(context).buildConfig());
        JSONObject secondRequest = new JSONObject(server.get().received("engage/config").get(1).bodyText());
        assertEquals(1700000000000L, secondRequest.getLong("config_timestamp"));
    }

    private void start()
    {
        manager = new ConfigManager(context, new ErrorHandlerManager(), null);
        manager.start(context, RestfulMethod.post(EngageUrls.configUrl()), new EngageConfigHandler(context),
                new RequestListener<ConfigurationModel>()
                {
                    @Override
                    public void onRequestFinished(ConfigurationModel model)
                    {
                        results.add(model);
                    }

                    @Override
                    public void onRequestFailed(NorneRaException e)
                    {
                        results.add(e);
                    }
                });
    }
}
