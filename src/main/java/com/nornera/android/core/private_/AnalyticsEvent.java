package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.Map;

/**
 * An analytics event; without a timestamp it happened now.
 */
public class AnalyticsEvent extends Event
{
    public AnalyticsEvent(Long timestamp, Map<String, ? extends Serializable> values, String type)
    {
        super(timestamp != null ? timestamp : System.currentTimeMillis(), values, type);
    }
}
