package com.nornera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.nornera.android.ads.AdsRig;
import com.nornera.android.core.communication.Await;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.listeners.CategoriesRequestListener;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.core.communication.listeners.StoresRequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.exception.MapInvalidImageException;
import com.nornera.android.exception.NetworkUnavailableException;
import com.nornera.android.exception.RetailMapImageInvalidException;
import com.nornera.android.exception.util.ExceptionMapping;
import com.nornera.android.models.Category;
import com.nornera.android.models.Retail;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapData;
import com.nornera.android.models.Store;
import com.nornera.android.models.exceptions.ModelException;
import com.nornera.android.private_.ServiceLocator;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * NorneRa's data calls (retails, their images, maps, map images, stores, ad categories) as an app
 * makes them after NorneRa.init, against the stub server's retail paths.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaDataTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private AdsRig rig;

    /**
     * A listener of one of NorneRa's data listener types that a test waits on; notes whether it was
     * called on the main thread.
     */
    static class Got<T> extends Await<T>
    {
        volatile boolean onMainThread;

        <L> L as(Class<L> type)
        {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
            {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                if (method.getName().equals("onRequestFinished"))
                {
                    onRequestFinished((T) args[0]);
                }
                else
                {
                    onRequestFailed((NorneRaException) args[0]);
                }
                return null;
            }));
        }

        T onMain() throws Exception
        {
            T result = result();
            assertTrue(onMainThread);
            return result;
        }

        String failureOnMain() throws Exception
        {
            String message = error().getMessage();
            assertTrue(onMainThread);
            return message;
        }
    }

    @Before
    public void setUp()
    {
        rig = new AdsRig();
        // the maps key and secret NorneRa.init hands on from NorneRaOptions.setMapsKey (the SDK
        // keeps the options of the process's first start, which may have been another test's)
        mapsKey("maps-key", "maps-secret");
    }

    private void mapsKey(String key, String secret)
    {
        ServiceLocator.initDefaultModels(rig.app, key, secret);
    }

    @Test
    public void eachCallHandsTheServersDataToItsListenerOnTheMainThread() throws Exception
    {
        Got<List<Retail>> retails = new Got<>();
        NorneRa.requestRetails(rig.app, retails.as(RetailsRequestListener.class));
        assertEquals("Norte Shopping", retails.onMain().get(0).getName());
        assertEquals("sul", retails.onMain().get(1).getId());

        Got<Bitmap> image = new Got<>();
        Got<Bitmap> thumbnail = new Got<>();
        NorneRa.requestRetailImage(rig.app, "norte", image.as(ImageRequestListener.class));
        NorneRa.requestRetailImageThumbNail(rig.app, "norte", thumbnail.as(ImageRequestListener.class));
        assertEquals(32, image.onMain().getWidth());
        assertEquals(8, thumbnail.onMain().getWidth());

        Got<List<RetailMap>> maps = new Got<>();
        NorneRa.requestMaps(rig.app, "norte", maps.as(RetailMapsRequestListener.class));
        assertEquals(2, maps.onMain().size());
        assertEquals("First floor", maps.onMain().get(1).getName());
        assertEquals(1, maps.onMain().get(1).getFloor());

        Got<RetailMapData> mapImage = new Got<>();
        NorneRa.requestMapImage(rig.app, "norte", "norte-1", mapImage.as(RetailMapImageRequestListener.class));
        byte[] png = mapImage.onMain().getData();
        assertEquals(48, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());

        Got<List<Store>> stores = new Got<>();
        NorneRa.requestStores(rig.app, "norte", new Locale("pt", "BR"), stores.as(StoresRequestListener.class));
        assertEquals("Padaria", stores.onMain().get(0).getName());
        assertEquals("Livraria", stores.onMain().get(1).getName());

        Got<List<Category>> categories = new Got<>();
        NorneRa.requestAdsCategories(rig.app, Locale.US, categories.as(CategoriesRequestListener.class));
        assertEquals(3, categories.onMain().size());
        assertEquals("en-US", server.get().received("ads/categories").get(0).param("locale"));
    }

    @Test
    public void mapsNeedCredentialsAndUnknownIdsAreNotFound() throws Exception
    {
        mapsKey(null, null);
        Got<List<RetailMap>> maps = new Got<>();
        Got<RetailMapData> mapImage = new Got<>();
        NorneRa.requestMaps(rig.app, "norte", maps.as(RetailMapsRequestListener.class));
        NorneRa.requestMapImage(rig.app, "norte", "norte-0", mapImage.as(RetailMapImageRequestListener.class));
        assertTrue(maps.failureOnMain().startsWith("You do not have authorization"));
        assertTrue(mapImage.failureOnMain().startsWith("You do not have authorization"));
        assertTrue(server.get().received("retails/norte/maps").isEmpty());

        mapsKey("maps-key", "maps-secret");
        Got<List<Store>> stores = new Got<>();
        Got<RetailMapData> unknownMap = new Got<>();
        NorneRa.requestStores(rig.app, "nowhere", Locale.US, stores.as(StoresRequestListener.class));
        NorneRa.requestMapImage(rig.app, "norte", "basement", unknownMap.as(RetailMapImageRequestListener.class));
        assertEquals("Invalid retail id nowhere", stores.failureOnMain());
        assertEquals("Invalid retail map id basement", unknownMap.failureOnMain());
    }

    @Test
    public void modelErrorsAreMapped()
    {
        assertTrue(ExceptionMapping.parseException(new MapInvalidImageException("bad image")) instanceof RetailMapImageInvalidException);
        assertEquals("And unregistered model exception was received",
                ExceptionMapping.parseException(new ModelException("bad model")).getMessage());
    }

    @Test
    public void anImageWithUseCacheComesFromTheCacheWhenTheServerIsDown() throws Exception
    {
        Got<Bitmap> first = new Got<>();
        NorneRa.requestRetailImage(rig.app, "sul", false, first.as(ImageRequestListener.class));
        first.result();

        server.get().override("retails/sul/image", Reply.status(503));
        Got<Bitmap> cached = new Got<>();
        Got<Bitmap> fresh = new Got<>();
        NorneRa.requestRetailImage(rig.app, "sul", true, cached.as(ImageRequestListener.class));
        assertEquals(32, cached.result().getWidth());
        NorneRa.requestRetailImage(rig.app, "sul", false, fresh.as(ImageRequestListener.class));
        assertTrue(fresh.error() instanceof NetworkUnavailableException);
        assertEquals(2, server.get().received("retails/sul/image").size());
    }

    @Test
    public void aCancelledRequestDeliversNothing() throws Exception
    {
        CountDownLatch answer = new CountDownLatch(1);
        server.get().hold("retails/norte/stores", answer);
        Got<List<Store>> cancelled = new Got<>();
        Request request = NorneRa.requestStores(rig.app, "norte", Locale.US, cancelled.as(StoresRequestListener.class));
        request.cancel();
        answer.countDown();

        Got<List<Store>> later = new Got<>();
        NorneRa.requestStores(rig.app, "sul", Locale.US, later.as(StoresRequestListener.class));
        later.result();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.isDone());
    }
}
