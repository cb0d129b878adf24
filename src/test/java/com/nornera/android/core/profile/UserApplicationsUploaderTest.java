package com.nornera.android.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.UserApplicationsConfig;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserApplicationsUploaderTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown()
    {
        SharedPreferencesManager.reset(context);
    }

    @Test
    public void snapshotIsUploadedAndSentAgainOnlyAfterAChange() throws Exception
    {
        install("com.example.maps");
        assertTrue(upload());
        assertFalse(upload());
        install("com.example.games");
        assertTrue(upload());

        List<Exchange> uploads = server.get().received("user_applications");
        assertEquals(2, uploads.size());
        JSONObject last = new JSONObject(uploads.get(1).bodyText());
        assertEquals("user_profile", last.getString("type"));
        String names = last.getJSONArray("ipn").toString();
        assertTrue(names.contains(base64("com.example.maps")));
        assertTrue(names.contains(base64("com.example.games")));
    }

    @Test
    public void oneManagerSeesAppsInstalledAfterItsFirstUpload() throws Exception
    {
        UserApplicationsManagerImpl manager = new UserApplicationsManagerImpl(context);
        install("com.example.maps");
        assertTrue(upload(manager));
        install("com.example.games");
        assertTrue(upload(manager));
        assertTrue(server.get().received("user_applications").get(1).bodyText().contains(base64("com.example.games")));
    }

    /**
     * One run of the SDK: a new manager reads the installed packages again.
     */
    private boolean upload() throws Exception
    {
        return upload(new UserApplicationsManagerImpl(context));
    }

    private boolean upload(final UserApplicationsManager manager) throws Exception
    {
        final UserApplicationsConfig config = new UserApplicationsConfig(
                new JSONObject("{\"inst_pkgs_enabled\":true,\"inter_upload\":0}"));
        return OffMainThread.call(() -> new UserApplicationsUploader(context, manager)
                .upload(config, new RequestListener<byte[]>()
                {
                    @Override
                    public void onRequestFinished(byte[] response)
                    {
                    }

                    @Override
                    public void onRequestFailed(NorneRaException e)
                    {
                        throw new AssertionError(e);
                    }
                }));
    }

    private void install(String packageName)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static String base64(String name)
    {
        return Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
