/*
 * Wraps one event in a single-element list and passes it, with the callback, to
 * EventsApiClientRequest, which copies it.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.Event;

import java.util.Collections;

public class SingleEventApiClientRequest extends EventsApiClientRequest
{
	public SingleEventApiClientRequest(
			@NonNull Event event,
			EventCallback clientListener)
	{
		super(Collections.singletonList(event), clientListener);
	}
}
