package com.nornera.android.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.ads.core.AdRequestService;
import com.nornera.android.core.communication.Await;
import com.nornera.android.core.communication.Request;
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
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The retail data calls (and the ad categories) as NorneRa makes them, against the stub server's retail paths.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailRepositoryTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A callback a test waits on.
     */
    static class Got<T> extends Await<T> implements LoadCallback<T>
    {
        @Override
        public void onSuccess(T result)
        {
            onRequestFinished(result);
        }

        @Override
        public void onFailure(NorneRaException exception)
        {
            onRequestFailed(exception);
        }
    }

    @Before
    public void setUp()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        mapsKey("maps-key", "maps-secret");
    }

    /**
     * What NorneRa.init hands on from the options (SdkInitializer).
     */
    private void mapsKey(String key, String secret)
    {
        NorneRaOptions options = NorneRaOptions.newInstance(context);
        options.setMapsKey(key, secret);
        ServiceLocator.initDefaultModels(context, options.getMapsKey(), options.getMapsSecret());
        ServiceLocator.initDefaultCommunicator(context, "ads-key");
    }

    @Test
    public void eachCallHandsTheServersDataToItsCallback() throws Exception
    {
        Got<List<Retail>> retails = new Got<>();
        RetailRepository.requestRetails(context, retails);
        assertEquals("Norte Shopping", retails.result().get(0).getName());
        assertEquals("sul", retails.result().get(1).getId());

        Got<Bitmap> image = new Got<>();
        Got<Bitmap> thumbnail = new Got<>();
        RetailRepository.requestRetailImage(context, "norte", true, image);
        RetailRepository.requestRetailThumbnail(context, "norte", true, thumbnail);
        assertEquals(32, image.result().getWidth());
        assertEquals(8, thumbnail.result().getWidth());

        Got<List<RetailMap>> maps = new Got<>();
        RetailRepository.requestMaps(context, "norte", maps);
        assertEquals(2, maps.result().size());
        assertEquals("First floor", maps.result().get(1).getName());
        assertEquals(1, maps.result().get(1).getFloor());

        Got<RetailMapData> mapImage = new Got<>();
        RetailRepository.requestMapImage(context, "norte", "norte-1", true, mapImage);
        byte[] png = mapImage.result().getData();
        assertEquals(48, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());

        Got<List<Store>> stores = new Got<>();
        RetailRepository.requestStores(context, "norte", new Locale("pt", "BR"), stores);
        assertEquals("Padaria", stores.result().get(0).getName());
        assertEquals("Livraria", stores.result().get(1).getName());

        Got<List<Category>> categories = new Got<>();
        AdRequestService.fetchCategories(context, Locale.US, categories);
        assertEquals(3, categories.result().size());
        assertEquals("en-US", server.get().received("ads/categories").get(0).param("locale"));
    }

    @Test
    public void mapsNeedCredentialsAndUnknownIdsAreNotFound() throws Exception
    {
        mapsKey(null, null);
        Got<List<RetailMap>> maps = new Got<>();
        Got<RetailMapData> mapImage = new Got<>();
        RetailRepository.requestMaps(context, "norte", maps);
        RetailRepository.requestMapImage(context, "norte", "norte-0", true, mapImage);
        assertTrue(ExceptionMapping.parseException(maps.error()).getMessage().startsWith("You do not have authorization"));
        assertTrue(ExceptionMapping.parseException(mapImage.error()).getMessage().startsWith("You do not have authorization"));
        assertTrue(server.get().received().isEmpty());

        mapsKey("maps-key", "maps-secret");
        Got<List<Store>> stores = new Got<>();
        Got<RetailMapData> unknownMap = new Got<>();
        RetailRepository.requestStores(context, "nowhere", Locale.US, stores);
        RetailRepository.requestMapImage(context, "norte", "basement", true, unknownMap);
        assertEquals("Invalid retail id nowhere", ExceptionMapping.parseException(stores.error()).getMessage());
        assertEquals("Invalid retail map id basement", ExceptionMapping.parseException(unknownMap.error()).getMessage());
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
        RetailRepository.requestRetailImage(context, "sul", true, first);
        first.result();

        server.get().override("retails/sul/image", Reply.status(503));
        Got<Bitmap> cached = new Got<>();
        Got<Bitmap> fresh = new Got<>();
        RetailRepository.requestRetailImage(context, "sul", true, cached);
        assertEquals(32, cached.result().getWidth());
        RetailRepository.requestRetailImage(context, "sul", false, fresh);
        assertTrue(ExceptionMapping.parseException(fresh.error()) instanceof NetworkUnavailableException);
        assertEquals(2, server.get().received("retails/sul/image").size());
    }

    @Test
    public void aCancelledRequestDeliversNothing() throws Exception
    {
        final AtomicBoolean delivered = new AtomicBoolean();
        Request request = RetailRepository.requestRetails(context, new LoadCallback<List<Retail>>()
        {
            @Override
            public void onSuccess(List<Retail> result)
            {
                delivered.set(true);
            }

            @Override
            public void onFailure(NorneRaException exception)
            {
                delivered.set(true);
            }
        });
        request.cancel();

        Got<List<Retail>> later = new Got<>();
        RetailRepository.requestRetails(context, later);
        later.result();
        Thread.sleep(200);
        assertFalse(delivered.get());
    }
}
