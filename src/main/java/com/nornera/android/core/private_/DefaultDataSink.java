package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the latest values accepted until they are taken.
 */
public class DefaultDataSink implements DataSink
{
    private Map<String, Serializable> data;

    @Override
    public synchronized void accept(Map<String, Serializable> data)
    {
        this.data = new HashMap<>(data);
    }

    @Override
    public synchronized Map<String, Serializable> take()
    {
        Map<String, Serializable> taken = data;
        data = null;
        return taken;
    }
}
