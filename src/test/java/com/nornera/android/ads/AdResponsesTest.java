package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.custom.CustomAdManager;
import com.nornera.android.ads.custom.CustomAdResponse;
import com.nornera.android.ads.nativeads.NativeAdManager;
import com.nornera.android.ads.nativeads.NativeAdResponse;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Custom and native ads requested from the stub server reach the app's listener with their fields;
 * a native ad registers its impression once and its click opens AdActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AdResponsesTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private AdsRig rig;

    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void setUp()
    {
        rig = new AdsRig();
    }

    @Test
    public void customAdFieldsReachTheListener() throws Exception
    {
        CustomAdManager.requestAd(rig.app, AdsRig.request(AdsRig.UNIT), new CustomAdManager.RequestListener()
        {
            @Override
            public void onAdReceived(CustomAdResponse response)
            {
                result.set(response);
            }

            @Override
            public void onAdError(AdError error)
            {
                result.set(error);
            }
        });
        rig.await(() -> result.get() != null);

        CustomAdResponse ad = (CustomAdResponse) result.get();
        assertEquals(server.get().url("files/image.png"), ad.getPrimaryImageUrl());
        assertEquals("Fresh bread every morning", ad.getStringField("headline", null));
        assertEquals(12, ad.getIntField("stock", 0));
        assertEquals(4.5, ad.getDoubleField("price", 0), 0);
        assertTrue(ad.getBooleanField("open", false));
    }

    @Test
    public void nativeAdFieldsImpressionOnceAndClick() throws Exception
    {
        requestNative(AdsRig.UNIT);
        NativeAdResponse ad = (NativeAdResponse) result.get();
        assertEquals("Corner Bakery", ad.getTitle());
        assertEquals("Bread, cakes and coffee two streets away.", ad.getDescription());
        assertEquals("Get directions", ad.getCallToAction());
        assertEquals(server.get().url("files/image.png"), ad.getMainImageUrl());
        assertEquals(server.get().url("files/image.png"), ad.getIconUrl());

        ad.registerImpression(rig.app);
        ad.registerImpression(rig.app);
        server.get().awaitReceived("ads/view/cp-native-1", 1, 5000);
        ad.registerImpression(rig.app);
        Thread.sleep(300);
        assertEquals(1, server.get().received("ads/view/cp-native-1").size());

        assertTrue(ad.performClick(rig.app));
        Intent started = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.get().url("files/page.html"), ((AdClickTarget) started.getSerializableExtra("adClickUrls")).getUrl());
    }

    private void requestNative(String unit) throws Exception
    {
        NativeAdManager.requestAd(rig.app, AdsRig.request(unit), new NativeAdManager.RequestListener()
        {
            @Override
            public void onAdReceived(NativeAdResponse response)
            {
                result.set(response);
            }

            @Override
            public void onAdError(AdError error)
            {
                result.set(error);
            }
        });
        rig.await(() -> result.get() != null);
    }
}
