package com.nornera.android.private_;

import java.util.ArrayDeque;

/**
 * Reuses objects: acquire gives a released one, or a new one from the factory; release keeps at
 * most size of them.
 */
public class ObjectPool<T>
{
    private final ObjectFactory factory;
    private final int size;
    private final ArrayDeque<T> free;

    public ObjectPool(ObjectFactory factory, int size)
    {
        this.factory = factory;
        this.size = size;
        this.free = new ArrayDeque<>(size);
    }

    @SuppressWarnings("unchecked")
    public synchronized T acquire()
    {
        T object = free.poll();
        return object != null ? object : (T) factory.create();
    }

    public synchronized void release(T object)
    {
        if (free.size() < size)
        {
            free.push(object);
        }
    }
}
