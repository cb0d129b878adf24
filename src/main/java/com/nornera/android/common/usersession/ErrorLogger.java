/*
 * Forwards errors to an EventLogger tagged with the stream module, and drops them silently when no
 * logger was given.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.common.core.SdkModules;

public class ErrorLogger
{

	private EventLogger logger;

	public ErrorLogger(EventLogger eventLogger)
	{
		this.logger = eventLogger;
	}

	public void logError(String context, Throwable throwable)
	{
		if (logger != null)
		{
			logger.logError(context, throwable, SdkModules.STREAM_MODULE);
		}
	}

}
