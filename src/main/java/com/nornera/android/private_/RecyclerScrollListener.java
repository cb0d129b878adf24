package com.nornera.android.private_;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Tells which adapter positions a RecyclerView shows each time it scrolls (or lays out again).
 */
public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener
{
    /**
     * @param first the first visible position
     * @param last  the last visible position
     * @param total the adapter's item count
     */
    public abstract void onScrolled(RecyclerView recyclerView, int first, int last, int total);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int first;
        int last;
        if (layoutManager instanceof LinearLayoutManager)
        {
            first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        else if (layoutManager instanceof StaggeredGridLayoutManager)
        {
            first = min(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
            last = max(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        }
        else
        {
            return;
        }
        if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION)
        {
            onScrolled(recyclerView, first, last, layoutManager.getItemCount());
        }
    }

    private static int min(int[] positions)
    {
        int min = RecyclerView.NO_POSITION;
        for (int position : positions)
        {
            if (position != RecyclerView.NO_POSITION && (min == RecyclerView.NO_POSITION || position < min))
            {
                min = position;
            }
        }
        return min;
    }

    private static int max(int[] positions)
    {
        int max = RecyclerView.NO_POSITION;
        for (int position : positions)
        {
            max = Math.max(max, position);
        }
        return max;
    }
}
