/*
 * Contract for starting, stopping and receiving error reports tagged by module.
 */
package com.nornera.android.core.log;

import com.nornera.android.core.Module;

public interface ErrorNotifier
{
	void start();

	void stop();

    void notifyError( final String tag, final Throwable e, Module module );
}
