package com.nornera.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.nornera.android.core.communication.Await;
import com.nornera.android.core.communication.AuthToken;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.private_.ApplicationsRequestProto;
import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestApiTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        RequestApi.reset();
    }

    @Test
    public void registerCallsReachTheServerWithTheirParameters() throws Exception
    {
        Await<Void> registered = new Await<>();
        RequestApi.registerUrl(context, server.get().url("trackers/click?campaign=7&ad=3"), registered);
        assertNull(registered.result());

        Exchange click = server.get().received("trackers/click").get(0);
        assertEquals("GET", click.method);
        assertEquals("7", click.param("campaign"));
        assertEquals("3", click.param("ad"));

        // several urls end in one callback, which fails when any of them failed
        Await<Void> all = new Await<>();
        List<?> requests = RequestApi.registerUrls(context, Arrays.asList(
                server.get().url("trackers/view?campaign=7"), server.get().url("no/such/path")), all);
        NorneRaException error = all.error();
        assertEquals(2, requests.size());
        assertTrue(error.getMessage(), error.getMessage().contains("404"));
        assertEquals("7", server.get().received("trackers/view").get(0).param("campaign"));
    }

    @Test
    public void anEmptyListOfUrlsEndsAtOnce() throws Exception
    {
        Await<Void> none = new Await<>();
        assertEquals(0, RequestApi.registerUrls(context, Collections.<String>emptyList(), none).size());
        assertNull(none.result());
    }

    @Test
    public void anAuthenticatedImageRequestFetchesAndSendsAnAccessToken() throws Exception
    {
        Await<Bitmap> image = new Await<>();
        RequestApi.requestBitmap(context, server.get().url("files/image.png"), image, "image", new AuthToken("app", "secret"));

        assertEquals(16, image.result().getWidth());
        Exchange token = server.get().received("oauth/token").get(0);
        assertEquals("client_credentials", token.param("grant_type"));
        assertTrue(token.header("Authorization").startsWith("Basic "));
        assertTrue(server.get().received("files/image.png").get(0).header("Authorization").startsWith("Bearer "));
    }

    @Test
    public void htmlDownloadReturnsThePage() throws Exception
    {
        Await<String> page = new Await<>();
        RequestApi.requestHtml(context, server.get().url("files/page.html"), page);

        assertTrue(page.result().contains("<p>Página de teste</p>"));
        assertEquals("text/html", server.get().received("files/page.html").get(0).header("Accept"));
    }

    @Test
    public void aProtobufBodyIsLabelledAsProtobuf() throws Exception
    {
        Await<byte[]> sent = new Await<>();
        byte[] body = ApplicationsRequestProto.ApplicationsRequest.newBuilder().setAppPackage("com.example").build().toByteArray();
        new DataRequestor(context, new ErrorHandlerManager()).sendRequestWithData(
                new SerializedData(body, SerializedData.SERIALIZATION_TYPE_PROTOBUF), RestfulMethod.post(server.get().url("applications")), sent);
        sent.result();

        assertEquals("application/x-protobuf", server.get().received("applications").get(0).header("Content-Type"));
    }
}
