/*
 * Wraps a RequestOverview so that a performed request can travel through the event stream.
 * Equality and hashing delegate to the overview, and two null overviews count as equal. It is one
 * of the classes EventClassRegistrar subscribes.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.RequestOverview;

public class RequestPerformedEvent implements Event
{

    /**
     * The field is package-private and non-final, so code in this package can replace the overview
     * after construction. Doing so changes the results of equals and hashCode.
     */
    RequestOverview requestOverview;

    public RequestPerformedEvent(RequestOverview requestOverview)
    {
        this.requestOverview = requestOverview;
    }

    public RequestOverview getRequestOverview()
    {
        return requestOverview;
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

        RequestPerformedEvent that = (RequestPerformedEvent) o;

        // Delegates to RequestOverview.equals. A null overview matches only another null overview.
        return requestOverview != null ? requestOverview.equals(that.requestOverview) :
                that.requestOverview == null;

    }

    @Override
    public int hashCode()
    {
        return requestOverview != null ? requestOverview.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("RequestPerformedEvent{");
        sb.append("requestOverview=").append(requestOverview);
        sb.append('}');
        return sb.toString();
    }
}
