package com.nornera.android.mediation.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.mediation.MediationNativeListener;
import com.google.android.gms.ads.mediation.NativeContentAdMapper;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdsRig;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Does Google Mobile Ads' part: creates each adapter (the dfp ones by class name), requests an ad
 * of its kind from the stub server and records what the adapter tells its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final List<String> events = new CopyOnWriteArrayList<>();

    private final Map<String, Object[]> arguments = new ConcurrentHashMap<>();

    private AdsRig rig;

    private Activity activity;

    @Before
    public void setUp()
    {
        rig = new AdsRig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void nativeAdapterHandsTheListenerTheAdWithItsImages() throws Exception
    {
        MediationNativeAdapter adapter = create("NorneRaNativeAdapter");
        adapter.requestNativeAd(activity, recorder(MediationNativeListener.class), unit(AdsRig.UNIT),
                request(true, false), null);
        rig.await(() -> events.contains("onAdLoaded"));

        UnifiedNativeAdMapper mapper = (UnifiedNativeAdMapper) arguments.get("onAdLoaded")[1];
        assertEquals("Corner Bakery", mapper.getHeadline());
        assertEquals("Bread, cakes and coffee two streets away.", mapper.getBody());
        assertEquals("Get directions", mapper.getCallToAction());
        NativeAd.Image image = mapper.getImages().get(0);
        assertNotNull(image.getDrawable());
        assertNotNull(mapper.getIcon().getDrawable());
        assertEquals(server.get().url("files/image.png"), image.getUri().toString());
        assertEquals("dfp", new JSONObject(server.get().received("ads").get(0).bodyText()).getString("request_agent"));
    }

    @Test
    public void nativeCustomEventHandsImageUrlsOnlyWhenAsked() throws Exception
    {
        CustomEventNative customEvent = create("NorneRaNativeCustomEvent");
        customEvent.requestNativeAd(activity, recorder(CustomEventNativeListener.class),
                "{\"ad_unit_id\": \"" + AdsRig.UNIT + "\"}", request(false, true), null);
        rig.await(() -> events.contains("onAdLoaded"));

        NativeContentAdMapper mapper = (NativeContentAdMapper) arguments.get("onAdLoaded")[0];
        assertEquals("Corner Bakery", mapper.getHeadline());
        assertEquals("Get directions", mapper.getCallToAction());
        assertNull(mapper.getImages().get(0).getDrawable());
        assertEquals(server.get().url("files/image.png"), mapper.getLogo().getUri().toString());
        assertTrue(server.get().received("files/image.png").isEmpty());
    }

    @Test
    public void noFillIsGoogleNoFill() throws Exception
    {
        MediationNativeAdapter adapter = create("NorneRaNativeAdapter");
        adapter.requestNativeAd(activity, recorder(MediationNativeListener.class), unit("unknown-unit"),
                request(true, false), null);
        rig.await(() -> events.contains("onAdFailedToLoad"));
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, arguments.get("onAdFailedToLoad")[1]);
    }

    @Test
    public void bannerAdapterHandsBackTheViewOnceLoaded() throws Exception
    {
        MediationBannerAdapter adapter = create("NorneRaBannerAdapter");
        adapter.requestBannerAd(activity, recorder(MediationBannerListener.class), unit(AdsRig.UNIT),
                new AdSize(320, 50), request(false, false), null);
        rig.finishPageLoad(adapter.getBannerView());
        rig.await(() -> events.contains("onAdLoaded"));

        assertTrue(((AdView) adapter.getBannerView()).isLoaded());
        JSONObject body = new JSONObject(server.get().received("ads").get(0).bodyText());
        assertEquals("display_small", body.getString("type"));
        assertEquals("bakery", body.getJSONArray("keywords").getString(0));
        assertEquals(1, body.getInt("tagged_for_children"));
    }

    @Test
    public void interstitialAdapterLoadsAndShows() throws Exception
    {
        MediationInterstitialAdapter adapter = create("NorneRaInterstitialAdapter");
        adapter.requestInterstitialAd(activity, recorder(MediationInterstitialListener.class), unit(AdsRig.UNIT),
                request(false, false), null);
        rig.finishPageLoad(adView(adapter, "interstitialAd"));
        rig.await(() -> events.contains("onAdLoaded"));

        adapter.showInterstitial();
        showAndClose();
        assertEquals(List.of("onAdLoaded", "onAdOpened", "onAdClosed"), events);
    }

    @Test
    public void rewardedAdapterRewardsTheWatchedAd() throws Exception
    {
        NorneRaRewardedVideoAdapter adapter = create("NorneRaRewardedVideoAdapter");
        Bundle parameters = new Bundle();
        parameters.putString("parameter", "{\"app_id\": \"example-app\", \"ad_unit_id\": \"rewarded-unit\"}");
        adapter.initialize(activity, request(false, false), null, recorder(MediationRewardedVideoAdListener.class),
                parameters, null);
        assertTrue(adapter.isInitialized());

        adapter.loadAd(request(false, false), parameters, null);
        rig.finishPageLoad(adView(adapter, "rewardedAd"));
        rig.await(() -> events.contains("onAdLoaded"));
        adapter.showVideo();
        showAndClose();

        assertEquals(List.of("onInitializationSucceeded", "onAdLoaded", "onAdOpened", "onVideoStarted", "onRewarded",
                "onAdClosed"), events);
        RewardItem reward = (RewardItem) arguments.get("onRewarded")[1];
        assertEquals("coffee", reward.getType());
        assertEquals(1, reward.getAmount());
    }

    /**
     * Google Mobile Ads loads the dfp adapters by class name through their no-argument constructors.
     */
    @SuppressWarnings("unchecked")
    private static <T> T create(String simpleName) throws Exception
    {
        return (T) Class.forName("com.nornera.android.mediation.dfp." + simpleName).getConstructor().newInstance();
    }

    private static Bundle unit(String adUnitId)
    {
        Bundle parameters = new Bundle();
        parameters.putString("ad_unit_id", adUnitId);
        return parameters;
    }

    private static NativeMediationAdRequest request(boolean unified, boolean urlsOnly)
    {
        NativeAdOptions options = new NativeAdOptions.Builder().setReturnUrlsForImageAssets(urlsOnly).build();
        return (NativeMediationAdRequest) Proxy.newProxyInstance(NativeMediationAdRequest.class.getClassLoader(),
                new Class<?>[]{NativeMediationAdRequest.class}, (proxy, method, args) ->
                {
                    switch (method.getName())
                    {
                        case "getNativeAdOptions":
                            return options;
                        case "isContentAdRequested":
                            return !unified;
                        case "isUnifiedNativeAdRequested":
                            return unified;
                        case "getKeywords":
                            return Collections.singleton("bakery");
                        default:
                            return MediationAdRequest.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
                    }
                });
    }

    /**
     * A listener that records each call's name and arguments.
     */
    private <T> T recorder(Class<T> type)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
        {
            arguments.put(method.getName(), args);
            events.add(method.getName());
            return null;
        }));
    }

    /**
     * The view of the adapter's interstitial once its ad has come, whose page load the test reports
     * in place of a web view.
     */
    private View adView(Object adapter, String adField) throws Exception
    {
        Object ad = read(adapter, adField);
        View[] view = new View[1];
        rig.await(() -> (view[0] = (View) read(ad, "mInterstitialAdView")) != null);
        return view[0];
    }

    private static Object read(Object owner, String name) throws Exception
    {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass())
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            }
            catch (NoSuchFieldException e)
            {
                // declared further up
            }
        }
    }

    private void showAndClose() throws Exception
    {
        Intent[] started = new Intent[1];
        rig.await(() -> (started[0] = shadowOf(rig.app).getNextStartedActivity()) != null);
        ActivityController<AdActivity> adActivity = Robolectric.buildActivity(AdActivity.class, started[0]).setup();
        adActivity.get().onBackPressed();
        adActivity.pause().stop().destroy();
    }
}
