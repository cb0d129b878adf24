package com.nornera.android.ads.rewarded;

import java.io.Serializable;

/**
 * What a rewarded ad gives the user for watching it: an item and its amount, as the ad's "reward"
 * carries them.
 */
public final class Reward implements Serializable
{
    private final String item;
    private final int amount;

    public Reward(String item, int amount)
    {
        this.item = item;
        this.amount = amount;
    }

    public String getItem()
    {
        return item;
    }

    public int getAmount()
    {
        return amount;
    }
}
