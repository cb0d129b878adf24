/*
 * Stand-in for the SDK's backend, which can't be had here: part of the stub server (stubs/server),
 * a plain HTTP server on 127.0.0.1 that the tests and the example's ExampleRun start.
 */
package com.nornera.android.stubserver;

/**
 * One area's routes on the stub server. Each implementation in the package
 * com.nornera.android.stubserver.areas (public, with a no-argument constructor) is found and
 * registered when a StubServer is made, so an area adds its paths in its own file.
 */
public interface Area
{
    void register(Routes routes);
}
