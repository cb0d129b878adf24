package com.nornera.android.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CriticalErrorManagerTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Module module = Environment.CoreModulesManager.SDK;

    @After
    public void tearDown()
    {
        module.enable();
    }

    @Test
    public void anSdkErrorReachesTheErrorUploadPathOncePerModule() throws Exception
    {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        // an earlier test's SDK start may have made the manager, for that test's (stopped) server
        Field instance = CriticalErrorManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        CriticalErrorManager.notifyError("Core Receiver", new IllegalStateException("boom"), module, true);

        JSONObject record = new JSONObject(server.get().awaitReceived("errors", 1, 5000).get(0).bodyText())
                .getJSONArray("records").getJSONObject(0);
        assertEquals("sdk_error_log", record.getString("type"));
        assertEquals("Core_Receiver", record.getString("tag"));
        assertTrue(record.getString("error_msg").contains("boom"));
        assertTrue(record.getString("stacktrace").contains("IllegalStateException"));

        // the error disabled the module: its next error is not sent
        assertFalse(module.isValid());
        CriticalErrorManager.notifyError("Core Receiver", new IllegalStateException("again"), module, true);
        assertEquals(1, server.get().awaitReceived("errors", 2, 500).size());
    }
}
