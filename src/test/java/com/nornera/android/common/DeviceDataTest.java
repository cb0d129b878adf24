package com.nornera.android.common;

import static com.nornera.android.common.SdkStart.APP_ID;
import static com.nornera.android.common.SdkStart.EVENTS_UPLOAD;
import static com.nornera.android.common.SdkStart.await;
import static com.nornera.android.common.SdkStart.awaitEvents;
import static com.nornera.android.common.SdkStart.context;
import static com.nornera.android.common.SdkStart.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.nornera.android.common.usersession.CoreServices;
import com.nornera.android.common.usersession.DeviceDataRequests;
import com.nornera.android.core.schedulers.SchedulerTest;
import com.nornera.android.core.schedulers.jobscheduler.JobTriggeredService;
import com.nornera.android.stubserver.StubServer;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception
    {
        SdkStart.reset();
    }

    @After
    public void tearDown() throws Exception
    {
        SdkStart.reset();
    }

    /**
     * The stub server's config turns the part on with the wallpaper's switch off; the device has
     * memory and storage, and one app more than the sample holds.
     */
    @Test
    public void theScheduledRunSendsTheValuesOfTheCollectorsSwitchedOn() throws Exception
    {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(StubServer.dataFile("common/config.json")),
                StandardCharsets.UTF_8));
        JSONObject common = config.getJSONObject("configs").getJSONObject("common");
        int sampleSize = common.getJSONObject("dvc_inf").getInt("apps_spl_size");
        int storageMaxSize = common.getJSONObject("core").getInt("storage_max_size");
        for (int i = 0; i <= sampleSize; i++)
        {
            PackageInfo app = new PackageInfo();
            app.packageName = "com.example.app" + i;
            app.applicationInfo = new ApplicationInfo();
            app.firstInstallTime = 1000L * (i + 1);
            shadowOf(context().getPackageManager()).installPackage(app);
        }

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3L << 30;
        shadowOf(context().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);

        InLoco.init(context(), options(APP_ID));
        server.get().awaitReceived("config", 1, 10000);
        // the served config is in force once its storage limit is
        await(() -> CoreServices.getConfigurationManager().getCoreConfig().getStorageMaxSize() == storageMaxSize);
        JobInfo job = await(() -> {
            for (JobInfo pending : context().getSystemService(JobScheduler.class).getAllPendingJobs())
            {
                if (DeviceDataRequests.REQUEST_KEY.equals(pending.getExtras().getString(JobTriggeredService.EXTRA_ACTION)))
                {
                    return pending;
                }
            }
            return null;
        });
        JobService service = Robolectric.setupService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class));
        // the job runs on until the handler's work is done, and is then finished
        assertTrue(service.onStartJob(SchedulerTest.parameters(job)));
        await(() -> shadowOf(service).getIsJobFinished());

        JSONObject event = awaitEvents(server.get(), "analytics", "device_info_event", 1, EVENTS_UPLOAD).get(0);
        assertEquals(Build.BRAND, event.getString("devb"));
        assertEquals(Build.MODEL, event.getString("mdl"));
        assertEquals(3L << 30, event.getLong("tram"));
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, event.getLong("tis"));
        assertEquals(context().getSystemService(TelephonyManager.class).getPhoneType(), event.getInt("phtp"));
        assertEquals(sampleSize, event.getJSONArray("eia").length());
        assertTrue(event.has("rgrm"));
        assertFalse(event.has("wid"));
    }
}
