/*
 * Holds a batch of events together with the callback to notify, with equality defined over both.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.Event;

import java.util.ArrayList;
import java.util.List;

public class EventsApiClientRequest
{

	@NonNull
	private List<Event> eventList;

	private EventCallback clientListener;

	public EventsApiClientRequest(
			@NonNull List<Event> eventList,
			EventCallback clientListener)
	{
		// Copies the list, so later changes to the caller's list do not change this request; the
		// event objects themselves are shared.
		this.eventList = new ArrayList<>(eventList);
		this.clientListener = clientListener;
	}

	@NonNull
	public List<Event> getEventList()
	{
		// Returns the internal copy, so changes made through it affect this request and its equals
		// and hashCode.
		return eventList;
	}

	public EventCallback getClientListener()
	{
		return clientListener;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		EventsApiClientRequest that = (EventsApiClientRequest) o;

		if (!eventList.equals(that.eventList))
		{
			return false;
		}
		// A null listener equals only another null listener.
		return clientListener != null ? clientListener.equals(that.clientListener) : that.clientListener == null;

	}

	@Override
	public int hashCode()
	{
		int result = eventList.hashCode();
		result = 31 * result + (clientListener != null ? clientListener.hashCode() : 0);
		return result;
	}

	@Override
	public @NonNull String toString()
	{
		return "EventsApiClientRequest{" +
				"eventList=" + eventList +
				", clientListener=" + clientListener +
				'}';
	}
}
