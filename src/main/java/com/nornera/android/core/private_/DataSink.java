package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.Map;

/**
 * Takes values that are sent with a StorageManager's next upload without being stored as an
 * event (the latest values replace earlier ones).
 */
public interface DataSink
{
    void accept(Map<String, Serializable> data);

    /**
     * The values accepted since the last take, or null.
     */
    Map<String, Serializable> take();
}
