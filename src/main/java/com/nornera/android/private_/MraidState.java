package com.nornera.android.private_;

/**
 * The MRAID states of an ad, as the bridge script names them.
 */
public enum MraidState
{
    LOADING("loading"),
    DEFAULT("default"),
    EXPANDED("expanded"),
    RESIZED("resized"),
    HIDDEN("hidden");

    private final String value;

    MraidState(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
