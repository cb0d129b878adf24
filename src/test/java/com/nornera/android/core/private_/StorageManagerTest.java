package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nornera.android.stubserver.Exchange;
import com.nornera.android.stubserver.Reply;
import com.nornera.android.stubserver.StubServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest
{
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final AtomicReference<Throwable> failure = new AtomicReference<>();

    @Test
    public void storedEventsAreUploadedAndDeletedOnlyAfterSuccess() throws Exception
    {
        StorageManager storage = new StorageManager.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setEndpoint(Endpoint.analytics())
                .setExceptionHandler((thread, error) -> failure.set(error))
                .build();

        storage.enqueue(event("first"));
        server.get().override("analytics", Reply.status(503));
        storage.sendRealtime(event("second"));
        assertEquals(Arrays.asList("first", "second"), names(upload(1)));

        server.get().clearOverrides();
        storage.sendRealtime(event("third"));
        assertEquals(Arrays.asList("first", "second", "third"), names(upload(2)));

        storage.sendRealtime(event("fourth"));
        assertEquals(Collections.singletonList("fourth"), names(upload(3)));
        assertNull(failure.get());
    }

    private static Event event(String name)
    {
        return new AnalyticsEvent(null, Collections.<String, Serializable>singletonMap("name", name), "test_event");
    }

    private Exchange upload(int count) throws InterruptedException
    {
        List<Exchange> uploads = server.get().awaitReceived("analytics", count, 5000);
        assertEquals(count, uploads.size());
        return uploads.get(count - 1);
    }

    private static List<String> names(Exchange upload) throws Exception
    {
        assertEquals("POST", upload.method);
        JSONArray records = new JSONObject(upload.bodyText()).getJSONArray("records");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < records.length(); i++)
        {
            names.add(records.getJSONObject(i).getString("name"));
        }
        Collections.sort(names);
        return names;
    }
}
