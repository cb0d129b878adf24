/*
 * Callbacks that LifecycleGraph invokes when a component is started, stopped or destroyed.
 */
package com.nornera.android.location;

public interface LocationLifecycle
{
	void start();

	void stop();

	void destroy();
}
