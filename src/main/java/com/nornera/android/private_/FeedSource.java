package com.nornera.android.private_;

/**
 * The app's list data as the native ad list engine sees it, whichever adapter holds it.
 */
public interface FeedSource
{
    /**
     * A view type of its own for the ad rows.
     */
    int getAdViewType();

    int getItemViewType(int position);

    Object getItem(int position);

    long getItemId(int position);

    int getViewTypeCount();

    int getCount();
}
