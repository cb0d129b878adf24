/*
 * Value object pairing a requirement type with whether it holds. Equality and hashing use both
 * fields, so lists of them compare by content. Example: type 3, satisfied, hashes to 3*31 = 93,
 * then 31*93 + 1 = 2884.
 */
package com.nornera.android.engagement.internal;

public class Requirement
{
    private int type;
    private boolean satisfied;

    public Requirement(int type, boolean satisfied)
    {
        this.type = type;
        this.satisfied = satisfied;
    }

    public int getType()
    {
        return type;
    }

    public boolean isSatisfied()
    {
        return satisfied;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Requirement that = (Requirement) o;

        if (satisfied != that.satisfied) return false;
        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = type * 31;
        result = 31 * result + (satisfied ? 1 : 0);
        return result;
    }
}
