package com.nornera.android.core.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.nornera.android.NorneRa;
import com.nornera.android.NorneRaActivity;
import com.nornera.android.ads.AdsRig;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.provider.CoreDependencyBundleImpl;
import com.nornera.android.core.provider.DependencyProvider;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runtime permission requests from an app's Activity, answered in the system dialog that the host
 * activity's fragment shows: NorneRa's (PermissionRequester, in NorneRaActivity) and the core's
 * (PermissionsManager with DefaultPermissionsFragment, in core.NorneRaActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestsTest
{
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String BUNDLE = CoreDependencyBundle.class.getName();

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final List<HashMap<String, PermissionResult>> results = new CopyOnWriteArrayList<>();

    private final PermissionsListener listener = results::add;

    private AdsRig rig;

    private Activity activity;

    /**
     * The core bundle another part of the SDK registered (the engagement's start does), put back
     * after the test.
     */
    private CoreDependencyBundle registered;

    @Before
    public void setUp()
    {
        rig = new AdsRig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown()
    {
        DependencyProvider.clearDependencyBundle(BUNDLE);
        if (registered != null)
        {
            DependencyProvider.registerDependencyBundle(BUNDLE, registered);
        }
        // the static notifyError makes its own manager again
        CriticalErrorManager.reset();
    }

    /**
     * Opens the host activity the request started and answers its permission dialog: each
     * permission asked granted or denied; gives the permissions asked.
     */
    private List<String> answer(Class<? extends Activity> host, boolean grant) throws Exception
    {
        // the activities started: the host, the dialogs it showed
        final Intent[] intent = new Intent[1];
        rig.await(() ->
        {
            Intent next = shadowOf(rig.app).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
            {
                intent[0] = next;
            }
            return intent[0] != null;
        });
        assertEquals(host.getName(), intent[0].getComponent().getClassName());
        Activity sdkActivity = Robolectric.buildActivity(host, intent[0]).setup().get();

        ShadowActivity.IntentForResult dialog = shadowOf(sdkActivity).getNextStartedActivityForResult();
        String[] asked = dialog.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] answers = new int[asked.length];
        Arrays.fill(answers, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant)
        {
            shadowOf(rig.app).grantPermissions(asked);
        }
        shadowOf(sdkActivity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers));
        assertTrue(sdkActivity.isFinishing());
        return Arrays.asList(asked);
    }

    @Test
    public void norneRaRequestHandsTheAnswersToTheListener() throws Exception
    {
        NorneRa.requestPermissions(activity, new String[]{FINE}, true, listener);
        assertEquals(Arrays.asList(FINE), answer(NorneRaActivity.class, false));
        NorneRa.requestPermissions(activity, new String[]{COARSE}, true, listener);
        answer(NorneRaActivity.class, true);
        rig.await(() -> results.size() == 2);

        assertFalse(results.get(0).get(FINE).isAuthorized());
        assertTrue(results.get(1).get(COARSE).isAuthorized());
        assertTrue(results.get(1).get(COARSE).hasChanged());
    }

    @Test
    public void grantedLocationPermissionRequestsALocation() throws Exception
    {
        NorneRa.requestLocationPermission(activity, true);
        assertEquals(Arrays.asList(FINE, COARSE), answer(NorneRaActivity.class, true));

        final List<String> started = new ArrayList<>();
        rig.await(() ->
        {
            Intent service;
            while ((service = shadowOf(rig.app).getNextStartedService()) != null)
            {
                if (service.getBooleanExtra("service.advertisement.request_message_tag", false))
                {
                    started.add(service.getAction());
                }
            }
            return !started.isEmpty();
        });
        assertEquals("in.ubee.service.request_location", started.get(0));
    }

    @Test
    public void coarseLocationPermissionRequestAsksForCoarseOnly() throws Exception
    {
        NorneRa.requestCoarseLocationPermission(activity, true);
        assertEquals(Arrays.asList(COARSE), answer(NorneRaActivity.class, true));
    }

    @Test
    public void coreRequestHandsEachAnswerToTheListener() throws Exception
    {
        DataControllerConfig errors = new DataControllerConfig();
        errors.setDatabaseName("PermissionRequestsTestErrors");
        errors.setDatabaseVersion(1);
        errors.setDataControllerId("PermissionRequestsTestErrors");
        // the host's bundle, as the engagement's start registers it
        CoreDependencyBundle bundle = new CoreDependencyBundleImpl.Builder().context(rig.app).errorConfig(errors)
                .permissionsFragmentBuilder(new DefaultPermissionsFragment.Builder()).build();
        registered = DependencyProvider.getDependencyBundle(BUNDLE);
        DependencyProvider.clearDependencyBundle(BUNDLE);
        DependencyProvider.registerDependencyBundle(BUNDLE, bundle);

        bundle.getPermissionsHandler().requestPermissions(activity, new String[]{FINE}, true, listener);
        answer(com.nornera.android.core.NorneRaActivity.class, true);
        bundle.getPermissionsHandler().requestPermissions(activity, new String[]{COARSE}, true, listener);
        answer(com.nornera.android.core.NorneRaActivity.class, false);
        rig.await(() -> results.size() == 2);

        assertTrue(results.get(0).get(FINE).isAuthorized());
        assertFalse(results.get(1).get(COARSE).isAuthorized());
        assertTrue(bundle.getPermissionsHandler().isPermissionDeniedForever(rig.app, COARSE));
    }
}
