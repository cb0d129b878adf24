package com.nornera.android.core.util;

import java.io.Serializable;

/**
 * General purpose data holder class with two elements
 */

public class Pair<F, S> implements Serializable
{

    private F first;

    private S second;

    public Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    public F getFirst()
    {
        return first;
    }

    public S getSecond()
    {
        return second;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Pair))
        {
            return false;
        }

        Pair<F,S> otherPair = (Pair<F, S>) obj;

        // A null first or second is equal only to a null element in the same position.
        return Utils.equals(otherPair.first, first) && Utils.equals(otherPair.second, second);
    }

    @Override
    public int hashCode()
    {
        // The sum ignores order, e.g. Pair(a, b) and Pair(b, a) hash the same.
        return (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }
}
