package com.nornera.android.ads.nativeads.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.private_.RecyclerScrollListener;
import com.nornera.android.private_.RecyclerAdapterWrapper;

import java.lang.ref.WeakReference;

/**
 * An Android RecyclerView.Adapter that wraps another RecyclerView.Adapter and is able to automatically
 * insert native ad components at certain points in the original list or grid, so that
 * the ad does not interfere with the rest of the data.
 *
 * @see RecyclerView
 * @see RecyclerView.Adapter
 * @see AdRequest
 */
public class NativeAdRecyclerAdapter extends RecyclerView.Adapter
{

  private final RecyclerView.Adapter mOriginalAdapter;
  private final NativeAdManager mManager;
  private WeakReference<RecyclerView> mRecyclerViewRef;
  private RecyclerView.AdapterDataObserver mDataObserver;

  /**
   * Creates a new NativeAdRecyclerAdapter to be attached to a RecyclerView.
   * The adapter internally uses {@link com.nornera.android.ads.nativeads.AdAdapterItemView} to render
   * the native ads.
   *
   * @param context the Activity Context. Cannot be null.
   * @param originalAdapter the RecyclerView.Adapter that will be used to render the original list data. Cannot be null.
   * @param adItemResId the layout resource that will be used to render the native ad.
   *
   */
  public NativeAdRecyclerAdapter(Context context, RecyclerView.Adapter originalAdapter, @LayoutRes int adItemResId)
  {
    // -1 means no item view id was given. The layout root or a wrapping AdAdapterItemView is used
    // instead.
    this(context, originalAdapter, adItemResId, -1);
  }

  /**
   * Creates a new NativeAdRecyclerAdapter to be attached to a RecyclerView.
   * @param context the Activity Context. Cannot be null.
   * @param originalAdapter the RecyclerView.Adapter that will be used to render the original list data. Cannot be null.
   * @param adItemResId the layout resource that will be used to render the native ad.
   * @param adFeedItemResId the resource identifier that references the
   *                        {@link com.nornera.android.ads.nativeads.AdAdapterItemView} defined in the ad
   *                        item layout, or -1 to use the layout root or a default one wrapping the layout.
   */
  public NativeAdRecyclerAdapter(Context context, RecyclerView.Adapter originalAdapter, @LayoutRes int adItemResId,
                                 @IdRes int adFeedItemResId)
  {
    // The observer translates positions from the original adapter into positions in this adapter,
    // which include ads.
    registerDataSetObserver(originalAdapter);
    mOriginalAdapter = originalAdapter;
    mRecyclerViewRef = new WeakReference<RecyclerView>(null);
    mManager = new NativeAdManager(context,
        new RecyclerAdapterWrapper(originalAdapter),
        adItemResId,
        adFeedItemResId,
        new NativeAdManager.AdInsertListener() {
      @Override public void onAdInserted(int position) {
        // Unlike the list adapter, a single insert notification is sent, so the RecyclerView
        // updates only the new ad row.
        notifyItemInserted(position);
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

  // Registers an AdapterDataObserver that is called when the underlying adapter changes.
  private void registerDataSetObserver(RecyclerView.Adapter adapter)
  {
    mDataObserver = new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        // Only the start position is translated. The item count is passed through unchanged.
        notifyItemRangeChanged(getAdjustedPosition(positionStart), itemCount);
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        notifyItemRangeChanged(getAdjustedPosition(positionStart), itemCount, payload);
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(getAdjustedPosition(positionStart), itemCount);
      }

      @Override
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // A move is reported as a full refresh rather than a translated move, because the ads
        // between the two positions could shift.
        notifyDataSetChanged();
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(getAdjustedPosition(positionStart), itemCount);
      }
    };
    adapter.registerAdapterDataObserver(mDataObserver);
  }

  @Override
  public int getItemCount() {
    return mManager.getCount();
  }

  @Override
  public int getItemViewType(int position) {
    return  mManager.getItemViewType(position);
  }

  @Override
  public long getItemId(int position) {
    return mManager.getItemId(position);
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // Here the parent is the RecyclerView itself. It is captured once so scroll events can drive
    // ad placement.
    updateRecyclerViewInstance(parent);

    // View types from the original adapter must differ from the ad view type. Otherwise, its
    // holders would be created as ad holders.
    if (mManager.isAdViewType(viewType))
    {
      View view = mManager.createAdView(parent);
      return mManager.createViewHolder(view);
    }
    else
    {
      return mOriginalAdapter.onCreateViewHolder(parent, viewType);
    }
  }

  private void updateRecyclerViewInstance(ViewGroup parent)
  {
    // The listener is added only when no live RecyclerView is held. This keeps it from being added
    // twice to the same view.
    if (mRecyclerViewRef.get() == null && parent instanceof RecyclerView) {
      RecyclerView recyclerView = (RecyclerView) parent;
      recyclerView.addOnScrollListener(mOnScrollListener);
      mRecyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Dispatch depends on the holder's class, not its position. Ad holders never reach the
    // original adapter.
    if (holder instanceof NativeAdManager.AdViewHolder)
    {
      mManager.bindViewHolder((NativeAdManager.AdViewHolder)holder, position);
    }
    else
    {
      // The original adapter always receives its own index, with ads subtracted.
      mOriginalAdapter.onBindViewHolder(holder, mManager.getOriginalPosition(position));
    }
  }

  @Override
  public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
    // Ad holders use the default base behaviour. Other holders go to the original adapter, so it
    // only ever sees holders it created.
    if (holder instanceof NativeAdManager.AdViewHolder)
    {
      return super.onFailedToRecycleView(holder);
    }
    else
    {
      return mOriginalAdapter.onFailedToRecycleView(holder);
    }
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    if (holder instanceof NativeAdManager.AdViewHolder)
    {
      super.onViewAttachedToWindow(holder);
    }
    else
    {
      mOriginalAdapter.onViewAttachedToWindow(holder);
    }
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    if (holder instanceof NativeAdManager.AdViewHolder)
    {
      super.onViewDetachedFromWindow(holder);
    }
    else
    {
      mOriginalAdapter.onViewDetachedFromWindow(holder);
    }
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    if (holder instanceof NativeAdManager.AdViewHolder)
    {
      super.onViewRecycled(holder);
    }
    else
    {
      mOriginalAdapter.onViewRecycled(holder);
    }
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
    mManager.destroy();
    RecyclerView recyclerView = mRecyclerViewRef.get();
    if (recyclerView != null) {
      recyclerView.removeOnScrollListener(mOnScrollListener);
    }
    if (mDataObserver != null) {
      mOriginalAdapter.unregisterAdapterDataObserver(mDataObserver);
      mDataObserver = null;
    }
  }

  /**
   * @return The internal adapter set by the user to be used to display
   * the original items.
   */
  public RecyclerView.Adapter getOriginalAdapter()
  {
    return mOriginalAdapter;
  }

  // Listens the visible range change to request ads only on demand.
  private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener()
  {
    @Override
    public void onScrolled(RecyclerView recyclerView, int first, int last, int total)
    {
      // The visible range is forwarded on each scroll so ads are requested and placed on demand.
      mManager.onVisibleRangeChanged(first, last);
    }
  };

}
