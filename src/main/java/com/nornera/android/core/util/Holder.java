package com.nornera.android.core.util;

/**
 * A mutable box for one value, for handing a result out of a callback.
 */
public class Holder<T>
{
    private T value;

    public Holder()
    {
    }

    public Holder(T value)
    {
        this.value = value;
    }

    public T get()
    {
        return value;
    }

    public void set(T value)
    {
        this.value = value;
    }
}
