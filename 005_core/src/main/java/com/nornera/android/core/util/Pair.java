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

        // A null first or second in either pair throws NullPointerException here and in hashCode.
        return otherPair.first.equals(first) && otherPair.second.equals(second);
    }

    @Override
    public int hashCode()
    {
        // The sum ignores order, e.g. Pair(a, b) and Pair(b, a) hash the same.
        return first.hashCode() + second.hashCode();
    }
}
