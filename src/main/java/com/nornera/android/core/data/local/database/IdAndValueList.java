/*
 * Keeps two parallel lists so that index i pairs the i-th id with the i-th value, and add appends
 * to both so their lengths stay equal. getIds and getValues return the backing lists themselves,
 * so changes made through them affect this object and its pairing.
 */
package com.nornera.android.core.data.local.database;

import java.util.ArrayList;
import java.util.List;

public class IdAndValueList<E> {

    private ArrayList<Long> ids;
    private ArrayList<E> values;

    public IdAndValueList() {
        ids = new ArrayList<>();
        values = new ArrayList<>();
    }

    public void add(long id, E value) {
        ids.add(id);
        values.add(value);
    }

    public long getId(int i) {
        return ids.get(i);
    }

    public E getValue(int i) {
        return values.get(i);
    }

    public List<Long> getIds() {
        return ids;
    }

    public List<E> getValues() {
        return values;
    }

    public int size() {
        return ids.size();
    }

    public boolean isEmpty() {
        return ids.size() == 0;
    }

    @Override
    public String toString() {
        return "IdAndValueList{" +
                "mIdList=" + ids +
                ", mValueList=" + values +
                '}';
    }

}
