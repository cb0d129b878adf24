package com.nornera.android.private_;

import android.widget.BaseAdapter;

/**
 * A ListView adapter as a FeedSource. The ad rows take the view type after the adapter's own.
 */
public class ListAdapterWrapper implements FeedSource
{
    private final BaseAdapter adapter;

    public ListAdapterWrapper(BaseAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public int getAdViewType()
    {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return adapter.getItemViewType(position);
    }

    @Override
    public Object getItem(int position)
    {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        return adapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getCount()
    {
        return adapter.getCount();
    }
}
