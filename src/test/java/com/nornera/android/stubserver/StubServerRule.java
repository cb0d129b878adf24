package com.nornera.android.stubserver;

import com.nornera.android.core.Environment;

import org.junit.rules.ExternalResource;

/**
 * Runs a StubServer on a free port for each test and points the SDK's base-URL setting at it:
 * {@code @Rule public final StubServerRule server = new StubServerRule();}, then
 * {@code server.get().awaitReceived("analytics", 1, 5000)}.
 */
public class StubServerRule extends ExternalResource
{
    private StubServer server;

    @Override
    protected void before() throws Throwable
    {
        server = StubServer.start(0);
        Environment.setBaseUrl(server.url());
    }

    @Override
    protected void after()
    {
        Environment.setBaseUrl(null);
        server.stop();
    }

    public StubServer get()
    {
        return server;
    }
}
