/*
 * Records stored rows as two parallel lists, where index i of the timestamp list belongs to index
 * i of the values list; add appends to both, keeping them the same length. getTimestampFromValues
 * finds a row's timestamp through its map, and equals, hashCode and toString cover both lists in
 * order.
 */
package com.nornera.android.core.data.local;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class that holds a list of values and their equivalent timestamps.
 * WARNING! One does not exist without the other.
 */
public class StorageEntry {

    /**
     * The getters hand out these lists themselves, so a caller that adds to only one breaks the
     * pairing.
     */
    private List<Long> mTimestampsList = new ArrayList<>();
    private List<Map<String, Serializable>> mValuesList = new ArrayList<>();

    public void add(long timestamp, Map<String, Serializable> values) {
        mTimestampsList.add(timestamp);
        mValuesList.add(values);
    }

    public List<Map<String, Serializable>> getValuesList() {
        return mValuesList;
    }

    public List<Long> getTimestampsList() {
        return mTimestampsList;
    }

    /**
     * indexOf compares maps with equals, so the first row with equal contents wins; -1 means no
     * row matches. Example: after add(100, m1) and add(200, m2), with m2 equal to m1, looking up
     * m2 returns 100.
     */
    public long getTimestampFromValues(Map<String, Serializable> values) {
        int index = mValuesList.indexOf(values);
        if (index > -1) {
            return mTimestampsList.get(index);
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StorageEntry that = (StorageEntry) o;

        if (mTimestampsList != null ? !mTimestampsList.equals(that.mTimestampsList) : that.mTimestampsList != null) {
            return false;
        }
        return mValuesList != null ? mValuesList.equals(that.mValuesList) : that.mValuesList == null;
    }

    @Override
    public int hashCode() {
        int result = mTimestampsList != null ? mTimestampsList.hashCode() : 0;
        result = 31 * result + (mValuesList != null ? mValuesList.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "StorageEntry{" +
                "mTimestampsList=" + mTimestampsList +
                ", mValuesList=" + mValuesList +
                '}';
    }
}
