package com.nornera.android.ads.nativeads.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.private_.ListAdapterWrapper;

import java.lang.ref.WeakReference;

/**
 * An Android BaseAdapter that wraps another BaseAdapter and is able to automatically
 * insert native ad components at certain points in the original list or grid, so that
 * the ad does not interfere with the rest of the data.
 *
 * @see ListView
 * @see BaseAdapter
 * @see AdRequest
 */
public class NativeAdListAdapter extends BaseAdapter
{

  /**
   * Only original positions are ever passed to this adapter. Positions that include ads are
   * translated through the manager first.
   */
  private final BaseAdapter mOriginalAdapter;
  private final NativeAdManager mManager;
  private WeakReference<ListView> mListViewRef;
  private DataSetObserver mDataSetObserver;

  /**
   * Creates a new NativeAdListAdapter to be attached to a ListView.
   * The adapter internally uses {@link com.nornera.android.ads.nativeads.AdAdapterItemView} to render
   * the native ads.
   *
   * @param context the Activity Context. Cannot be null.
   * @param originalAdapter the BaseAdapter that will be used to render the original list data. Cannot be null.
   * @param adItemResId the layout resource that will be used to render the native ad.
   *
   */
  public NativeAdListAdapter(Context context, BaseAdapter originalAdapter, @LayoutRes int adItemResId)
  {
    // -1 means no item view id was given. The manager then uses the layout root when it is an
    // AdAdapterItemView, or wraps the layout in one.
    this(context, originalAdapter, adItemResId, -1);
  }

  /**
   * Creates a new NativeAdListAdapter to be attached to a ListView.
   * @param context the Activity Context. Cannot be null.
   * @param originalAdapter the BaseAdapter that will be used to render the original list data. Cannot be null.
   * @param adItemResId the layout resource that will be used to render the native ad.
   * @param adFeedItemResId the resource identifier that references the
   *                        {@link com.nornera.android.ads.nativeads.AdAdapterItemView} defined in the ad
   *                        item layout, or -1 to use the layout root or a default one wrapping the layout.
   */
  public NativeAdListAdapter(Context context, BaseAdapter originalAdapter, @LayoutRes int adItemResId,
                             @IdRes int adFeedItemResId)
  {
    // Changes in the wrapped adapter are forwarded, so the ListView re-reads the merged count and
    // positions.
    registerDataSetObserver(originalAdapter);
    mOriginalAdapter = originalAdapter;
    mListViewRef = new WeakReference<ListView>(null);
    mManager = new NativeAdManager(context,
        new ListAdapterWrapper(originalAdapter),
        adItemResId,
        adFeedItemResId,
        new NativeAdManager.AdInsertListener() {
          @Override
          public void onAdInserted(int position) {
            // BaseAdapter has no per-item insert notification, so a placed ad causes a full data
            // set change.
            notifyDataSetChanged();
          }
        });
  }

  /**
   * Requests native ads to populate the list.
   *
   * @param adRequest the ad request to be used on the request connections.
   */
  public void loadAds(AdRequest adRequest)
  {
    mManager.loadAds(adRequest);
  }

  // Registers a DataSetObserver that is called when the underlying adapter changes.
  private void registerDataSetObserver(BaseAdapter adapter)
  {
    mDataSetObserver = new DataSetObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onInvalidated() {
        notifyDataSetInvalidated();
      }
    };
    adapter.registerDataSetObserver(mDataSetObserver);
  }

  @Override
  public int getCount() {
    return mManager.getCount();
  }

  @Override
  public int getViewTypeCount() {
    return mManager.getViewTypeCount();
  }

  @Override
  public int getItemViewType(int position) {
    return mManager.getItemViewType(position);
  }

  @Override
  public Object getItem(int position) {
    return mManager.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return mManager.getItemId(position);
  }

  @Override
  public boolean areAllItemsEnabled() {
    return mOriginalAdapter.areAllItemsEnabled();
  }

  @Override
  public boolean hasStableIds() {
    return mOriginalAdapter.hasStableIds();
  }

  @Override
  public boolean isEnabled(int position) {
    // Ad rows are always enabled. Other rows are mapped back to their original index before the
    // wrapped adapter is asked.
    return mManager.isAdPosition(position) || mOriginalAdapter.isEnabled(mManager.getOriginalPosition(position));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // The adapter is not told which ListView it is attached to, so the first ListView seen as a
    // parent is captured here.
    updateListViewInstance(parent);

    View view;
    if (mManager.isAdPosition(position))
    {
      view = getAdItemView(position, convertView, parent);
    }
    else
    {
      int originalPosition = mManager.getOriginalPosition(position);
      view = mOriginalAdapter.getView(originalPosition, convertView, parent);
    }
    return view;
  }

  private void updateListViewInstance(ViewGroup parent)
  {
    // The scroll listener is attached only once. The reference is weak, so if the view is
    // collected, the next getView attaches the listener again.
    if (mListViewRef.get() == null && parent instanceof ListView) {
      ListView listView = (ListView) parent;
      mListViewRef = new WeakReference<ListView>(listView);
      listView.setOnScrollListener(mOnScrollListener);
    }
  }


  private View getAdItemView(int position, View convertView, ViewGroup parent)
  {

    NativeAdManager.AdViewHolder holder;
    // A recycled view is reused only when its tag is an AdViewHolder. Any other view, or one
    // without a tag, gets a fresh ad view and holder.
    if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof NativeAdManager.AdViewHolder))
    {
      convertView = mManager.createAdView(parent);
      holder = mManager.createViewHolder(convertView);
      convertView.setTag(holder);
    }

    // When no ad is stored at this position, the holder hides the ad view instead of failing.
    mManager.bindViewHolder((NativeAdManager.AdViewHolder)convertView.getTag(), position);
    return convertView;
  }


  /**
   * Translates the adapter position of an unfiltered item to a position in the adapter that
   * includes ad items.
   *
   * @param originalPosition The position of an item in the original adapter as it appears on the UI.
   * @return An adjusted position to be used on UI scrolling.
   */
  public int getAdjustedPosition(int originalPosition)
  {
    return mManager.getAdjustedPosition(originalPosition);
  }

  /**
   * Stops any ads that may be loading and cleans
   * up any remaining reference to ad visualizations.
   */
  public void destroy()
  {
    if (mDataSetObserver != null) {
      mOriginalAdapter.unregisterDataSetObserver(mDataSetObserver);
      mDataSetObserver = null;
    }
    mManager.destroy();
  }

  /**
   * @return The internal adapter set by the user to be used to display
   * the original items.
   */
  public BaseAdapter getOriginalAdapter()
  {
    return mOriginalAdapter;
  }

  private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // The last visible index is first + count - 1. For example, first 10 with count 5 gives the
      // range 10..14.
      mManager.onVisibleRangeChanged(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
    }
  };

}
