package com.nornera.android.private_;

import android.support.v7.widget.RecyclerView;

import com.nornera.android.R;

/**
 * A RecyclerView adapter as a FeedSource. Its view types are not known in advance, so the ad rows
 * take the SDK's ilm_native_ad id as theirs, a value no app resource has.
 */
public class RecyclerAdapterWrapper implements FeedSource
{
    private final RecyclerView.Adapter adapter;

    public RecyclerAdapterWrapper(RecyclerView.Adapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public int getAdViewType()
    {
        return R.id.ilm_native_ad;
    }

    @Override
    public int getItemViewType(int position)
    {
        return adapter.getItemViewType(position);
    }

    /**
     * A RecyclerView adapter hands out no items.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return adapter.getItemId(position);
    }

    /**
     * Unknown for a RecyclerView adapter; counted as one.
     */
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getCount()
    {
        return adapter.getItemCount();
    }
}
