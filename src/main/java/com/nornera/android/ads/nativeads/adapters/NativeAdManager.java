package com.nornera.android.ads.nativeads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.R;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.InterstitialController;
import com.nornera.android.ads.core.AdRequest2;
import com.nornera.android.ads.nativeads.AdAdapterItemInterface;
import com.nornera.android.ads.nativeads.AdAdapterItemView;
import com.nornera.android.ads.nativeads.NativeListAdConfig;
import com.nornera.android.exception.AdvertisementException;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.Advertisement;
import com.nornera.android.models.NativeAd;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.FeedSource;
import com.nornera.android.private_.AdValidator;
import com.nornera.android.private_.ImpressionTracker;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.ThreadUtils;

import java.util.LinkedList;

/**
 * Internal class to manage the operations applied to a FeedSource
 */
public class NativeAdManager
{

  @LayoutRes private final int layoutResId;
  @IdRes private final int adItemResId;
  private final Context context;
  private final FeedSource feedSource;

  /**
   * Keyed by adapter position (ads included), not original position. SparseArray keeps keys
   * sorted, so indexOfKey(k) + 1 is the number of ads at or before k.
   */
  protected final SparseArray<NativeAd> adItems;
  /**
   * Ads that have loaded but are not yet placed. They are placed in arrival order.
   */
  protected final LinkedList<NativeAd> pendingAds;

  private String exhibitionType;
  private int initialPosition;
  private int itemInterval;
  private int adsLimit;
  /**
   * null means no config has arrived yet. false means the received config was rejected. Only the
   * first config is ever applied.
   */
  private Boolean configValid;

  /**
   * Both values stay -1 until the first visible range is reported. hasScrolled depends on this.
   */
  private int firstVisible;
  private int lastVisible;
  /**
   * Zero or positive when the last visible row moved down; negative when it moved up.
   */
  private int scrollDelta;

  private boolean released;
  private AdRequest adRequest;
  /**
   * Number of requests sent that have not yet succeeded or failed.
   */
  protected int pendingRequests;
  protected @Nullable AdInsertListener listener;
  protected final ImpressionTracker visualizationCache;
  protected final int adViewType;

  /**
   * Creates a new instance of NativeAdManager.
   *
   * @param context the context that used in ad manipulation.
   * @param feedSource the feed source for the desired ad views.
   * @param layoutResId resource id of the layout inflated by {@link #createAdView(ViewGroup)}.
   * @param adItemResId the view id of the {@link AdAdapterItemView} contained in the inflated layout by
   *                    {@link #createAdView(ViewGroup)}. Can be -1 in case a default {@link AdAdapterItemView} was added.
   * @param listener the {@link AdInsertListener} used to listen for ads being inserted inside the list.
   */
  public NativeAdManager(Context context, FeedSource feedSource, @LayoutRes int layoutResId, @IdRes int adItemResId,
                         @Nullable AdInsertListener listener)
  {

    // An invalid layout fails with IllegalArgumentException before any field is set.
    validateLayout(context, layoutResId, adItemResId);

    this.context = context;
    this.feedSource = feedSource;
    this.layoutResId = layoutResId;
    // When no id is given, the root's id is used if the root is an AdAdapterItemView. Otherwise
    // the value stays -1 and createAdView wraps the layout.
    this.adItemResId = adItemResId != -1 ? adItemResId : getAdItemResId(context, layoutResId);
    this.listener = listener;

    adViewType = this.feedSource.getAdViewType();
    visualizationCache = new ImpressionTracker();
    pendingRequests = 0;
    firstVisible = -1;
    lastVisible = -1;
    adItems = new SparseArray<NativeAd>();
    pendingAds = new LinkedList<NativeAd>();
    released = false;

  }

  /**
   * Requests native ads to populate the list.
   *
   * @param adRequest the ad request to be used on the request connections.
   */
  public void loadAds(AdRequest adRequest)
  {
    // On an unsupported SDK the request is not stored, so every later requestAd call returns
    // early.
    if (!PermissionUtils.isSdkVersionSupported())
    {
      Logger2.error("Request ads failed. Unsupported Android SDK version.");
      return;
    }

    this.adRequest = adRequest;

    // Six requests go out at once. Before a config arrives nothing limits them; after that,
    // canRequestMore caps further requests.
    for (int i = 0; i < 6; i++) {
      requestAd();
    }
  }

  private static void validateLayout(Context context, @LayoutRes int layoutResId, @IdRes int adFeedItemResId) {
    try
    {
      // Inflated without a parent, only so it can be inspected.
      View layout = LayoutInflater.from(context).inflate(layoutResId, null);
      AdValidator.validateNativeView(layout);

      if (adFeedItemResId != -1) {
        View adItem = layout.findViewById(adFeedItemResId);
        if (adItem == null || !(adItem instanceof AdAdapterItemView)) {
          throw new IllegalArgumentException("The adFeedItemResId does not reference a valid " + AdAdapterItemView.class.getCanonicalName());
        }
      }
    }
    catch (AdvertisementException e)
    {
      throw new IllegalArgumentException("Invalid Native Ad resource layout: " + e.getFormattedMessage());
    }
  }

  @IdRes
  private static int getAdItemResId(Context context, @LayoutRes int layoutResId)
  {
    View view = LayoutInflater.from(context).inflate(layoutResId, null);
    if (view instanceof AdAdapterItemView) {
      return view.getId();
    }
    return -1;
  }

  public int getItemViewType(int position)
  {
    return isAdPosition(position) ? adViewType : feedSource.getItemViewType(getOriginalPosition(position));
  }

  public boolean isAdViewType(int viewType) {
    return viewType == adViewType;
  }

  public Object getItem(int position)
  {
    return isAdPosition(position) ? null : feedSource.getItem(getOriginalPosition(position));
  }

  public long getItemId(int position)
  {
    if (isAdPosition(position)) {
      NativeAd adItem = adItems.get(position);
      // The id is the negated identity hash of the stored AdItem, so it stays the same for the
      // same item across calls.
      return -System.identityHashCode(adItem);
    }
    return feedSource.getItemId(getOriginalPosition(position));
  }

  public int getViewTypeCount()
  {
    // One extra type is reserved for ads.
    return feedSource.getViewTypeCount() + 1; // base implementation + ad view type
  }

  /**
   * Checks if a position is eligible for an ad.
   */
  private boolean isAdSlot(int position)
  {
    // Is the given position at or after the initial position...
    // AND is its distance from it a multiple of the items interval plus one?
    return position >= initialPosition &&
        (position - initialPosition) % (itemInterval + 1) == 0;
  }

  /**
   * Checks if the current position is an ad layout.
   */
  public boolean isAdPosition(int position)
  {
    // Only slots that actually hold a placed ad count here, not every eligible slot.
    return adItems.get(position) != null;
  }

  /**
   * Gets the position of an item on the original data source,
   * filtering off any possible ad position.
   */
  public int getOriginalPosition(int position)
  {
    // Counts ads strictly before this position. With ads at 3 and 8, position 10 has 2 ads before
    // it, so it maps to original 8.
    return position - countAdsBefore(position - 1);
  }

  /**
   * Get the total item count, including the inserted ads.
   */
  public int getCount()
  {
    // Zero when the feed is empty and no ads are placed.
    return adItems.size() + feedSource.getCount();
  }

  /**
   * Gets the position of an item on this view adapter, considering possible
   * ad positions that can be of a different type, affecting what position
   * some items will appear on screen.
   */
  public int getAdjustedPosition(int position)
  {
    // Walks forward until enough non-ad positions are passed. With ads at 3 and 8, original 7
    // becomes 9, because the ad at 8 is skipped.
    int adjusted = position;
    int adjustment = countAdsBefore(adjusted);
    while (adjusted < position + adjustment)
    {
      adjusted += 1;
      if (isAdPosition(adjusted))
      {
        adjustment += 1;
      }
    }
    return adjusted;
  }

  /**
   * Counts how many ads are before a given position.
   */
  private int countAdsBefore(int lastOriginalPosition)
  {
    int count = 0;
    // Scans backward only to initialPosition, since no slot lies below it. The nearest placed ad
    // gives the whole count.
    for (int position = lastOriginalPosition; position >= initialPosition; position--) {
      if (adItems.get(position) != null) {
        count = adItems.indexOfKey(position) + 1;
        break;
      }
    }
    return count;
  }

  /**
   * Gets the maximum number of ads that fit in the current
   * base list, respecting the ads count limit.
   */
  private int getMaxAdCount()
  {
    // The last original index. An empty feed gives -1, which yields 0 ads.
    return computeAdCount(feedSource.getCount() - 1);
  }

  private int computeAdCount(int lastPosition)
  {
    if (lastPosition < initialPosition)
    {
      return 0;
    }
    // With initial 3, interval 4 and 13 items (last index 12), this gives (9 / 4) + 1 = 3 ads.
    int count = ((lastPosition - initialPosition) / itemInterval) + 1;
    // A limit of 0 means no limit.
    if (adsLimit > 0 && adsLimit < count) {
      count = adsLimit;
    }
    return count;
  }

  /**
   * @return the position of the last possible ad on this
   * list adapter.
   */
  private int getLastAdPosition() {
    // With 3 ads, initial 3 and interval 4, this gives 3 + 2 × 5 = 13. With 0 ads the result falls
    // below initialPosition, so every candidate is rejected.
    return initialPosition + ((getMaxAdCount() - 1) * (itemInterval + 1));
  }

  /**
   * Called whenever the visible range changes.
   */
  public void onVisibleRangeChanged(int first, int last)
  {
    // A repeated identical range is ignored, so the same callback never triggers a request or
    // placement twice.
    if (first == firstVisible && last == lastVisible) {
      return;
    }

    // The delta must be taken before lastVisible is overwritten. On the first call lastVisible is
    // -1, so the delta is positive.
    scrollDelta = last - lastVisible;

    firstVisible = first;
    lastVisible = last;

    // With nothing queued, at most one request is started, and only when none is in flight.
    if (pendingAds.isEmpty()) {
      if (pendingRequests == 0) {
        requestAd();
      }
    } else {
      fillAdSlots();
    }
  }

  /**
   * Binds as many pending ads as possible to the
   * next available ad positions.
   */
  private void fillAdSlots()
  {
    // The slot and queue conditions are checked again inside the Runnable, because the state can
    // change before it runs on the main thread.
    if (isConfigEnabled() && nextAdPosition() > 0 && pendingAds.size() > 0) {
      ThreadUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          int position;
          // The loop stops when the queue is empty or no slot is found (-1). Position 0 is never a
          // slot, because initialPosition is at least itemInterval, which is at least 1.
          while (pendingAds.size() > 0 && (position = nextAdPosition()) > 0)
          {
            // Each placed ad triggers another request to refill the queue, within the limits of
            // canRequestMore.
            adItems.put(position, pendingAds.remove());
            notifyAdInserted(position);
            requestAd();
          }
        }
      });
    }
  }

  private void notifyAdInserted(int position) {
    if (listener != null) {
      listener.onAdInserted(position);
    }
  }

  private int nextAdPosition()
  {
    // In "after_scrolling" mode the search starts at the visible edge in the scroll direction.
    // Other modes search around the middle of the visible range.
    if ("after_scrolling".equals(exhibitionType))
    {
      if (scrollDelta >= 0)
      {
        return findNextAdPosition(lastVisible, 0);
      }
      else
      {
        return findPreviousAdPosition(firstVisible, 0);
      }
    }
    else
    {
      // For example, a visible range of 10..20 searches outward from 15.
      return findNearestAdPosition((firstVisible + lastVisible) / 2);
    }
  }

  private int findNearestAdPosition(int position)
  {
    // Evaluate candidate
    int candidate = position;
    if (isAdSlot(candidate) && adItems.get(candidate) == null)
    {
      return candidate;
    }

    // Find suitable previous and next positions
    int previous = findPreviousAdPosition(position, 0);
    int next = findNextAdPosition(position, 0);

    // Return what we find first, or use distance to decide
    if (previous == -1)
    {
      return next;
    }
    if (next == -1)
    {
      return previous;
    }
    else
    {
      // On a tie, the next slot wins.
      return (position - previous < next - position) ? previous : next;
    }
  }

  private int findNextAdPosition(int position, int depth)
  {
    // The search gives up after skipping three slots and returns -1.
    if (depth == 3)
    {
      return -1;
    }

    // Possible next ad
    int nextAd = nextAdAfter(position);
    // Slots that already hold an ad are skipped. Unless the mode is "immediately", visible slots
    // are skipped too, so ads are not inserted inside the visible range.
    if (nextAd != -1 && (adItems.get(nextAd) != null ||
        !"immediately".equals(exhibitionType) && isInVisibleRange(nextAd)))
    {
      return findNextAdPosition(nextAd, depth + 1);
    }
    else
    {
      return nextAd;
    }
  }

  private int findPreviousAdPosition(int position, int depth)
  {
    if (depth == 3)
    {
      return -1;
    }

    // Possible previous ad
    int previousAd = previousAdBefore(position);
    if (previousAd != -1 && (adItems.get(previousAd) != null ||
        !"immediately".equals(exhibitionType) && isInVisibleRange(previousAd)))
    {
      return findPreviousAdPosition(previousAd, depth + 1);
    }
    else
    {
      return previousAd;
    }
  }

  private int nextAdAfter(int position)
  {
    int next;

    // If the current position is before the initial position, then we shall
    // return the initial position, if available.
    if (position < initialPosition)
    {
      next = initialPosition;
    }
    // Otherwise, we must calculate the next ad placement position based
    // on the start position and the item intervals.
    else
    {
      // Always strictly after the position. With initial 3 and interval 4, both 5 and 8 lead to
      // the next slot, giving 8 and 13.
      next = position + (itemInterval + 1) - ((position - initialPosition) % (itemInterval + 1));
    }

    // If this position is above the list size or the ads limit, discard it.
    if (next > getLastAdPosition())
    {
      next = -1;
    }
    // The slot must also lie within the current item count.
    if (next >= getCount())
    {
      next = -1;
    }

    return next;
  }

  private int previousAdBefore(int position)
  {
    int previous = position;

    // Already the initial position or before? No previous position available.
    if (previous <= initialPosition)
    {
      return -1;
    }

    // Is the current position an ad position?
    if (isAdSlot(previous))
    {
      // A slot steps back one full period, so 13 gives 8. Any other position rounds down to its
      // slot, so 10 gives 8.
      previous = previous - (itemInterval + 1);
    }
    else
    {
      // Calculate the previous position by discarding all numbers so to
      // conform to the items interval and the initial position.
      previous = previous - ((previous - initialPosition) % (itemInterval + 1));
    }

    // If this position is above the list size or the ads limit, discard it.
    if (previous > getLastAdPosition())
    {
      return -1;
    }

    return previous;
  }

  /**
   * Update the exhibition variables according to the configuration
   * that comes back from the server.
   */
  protected void onConfigReceived(NativeListAdConfig exhibition)
  {
    // Later configs are ignored, even when the first one was rejected.
    if (!isConfigSet())
    {
      configValid = validateConfig(exhibition);
      if (configValid)
      {
        // An initial position of 0 is replaced by the interval. For example, interval 4 puts the
        // first ad at 4.
        initialPosition = exhibition.getInitialPosition() == 0 ? exhibition.getItemsInterval() : exhibition.getInitialPosition();
        itemInterval = exhibition.getItemsInterval();
        adsLimit = exhibition.getAdsCountLimit();
        exhibitionType = exhibition.getExhibitionType();
      }
    }
  }

  private boolean validateConfig(NativeListAdConfig exhibition)
  {
    String requestInfo = "";
    if (adRequest != null && adRequest.getAdUnitId() != null) {
      requestInfo = " Ad unit: " + adRequest.getAdUnitId();
    }

    if (exhibition.getExhibitionType() == null)
    {
      Logger2.warn("Invalid 'exhibition type' received." + requestInfo);
      return false;
    }
    if (exhibition.getInitialPosition() < 0)
    {
      Logger2.warn("Invalid 'initial position' received <" + exhibition.getInitialPosition() + ">." + requestInfo);
      return false;
    }
    // Must be positive, because the slot arithmetic divides by it and takes a modulo.
    if (exhibition.getItemsInterval() <= 0)
    {
      Logger2.warn("Invalid 'items interval' received <" + exhibition.getItemsInterval() + ">." + requestInfo);
      return false;
    }
    if (exhibition.getAdsCountLimit() < 0)
    {
      Logger2.warn("Invalid 'ads count limit' received <" + exhibition.getAdsCountLimit() + ">." + requestInfo);
      return false;
    }
    return true;
  }


  /**
   * Creates and dispatches new request for native ads.
   */
  private void requestAd()
  {
    requestAd(0);
  }

  private void requestAd(int retryCount)
  {
    if (adRequest == null) {
      return;
    }

    // Requests are always allowed before a config arrives. After a rejected config, none are sent.
    if (!isConfigSet() || (isConfigEnabled() && canRequestMore()))
    {
      pendingRequests++;
      adRequest.setNativeListConfigEnabled(true);
      AdRequestParams requestConfig = new AdRequestParams(AdType.NATIVE_LARGE, adRequest, 7);
      AdLoader loader = new AdLoader(context, requestConfig);
      loader.retryCount = retryCount;
      InterstitialController.executeRequest(loader);
    }
  }

  // Do we have room for more requests?
  private boolean canRequestMore() {
    // Counts placed, queued and in-flight ads. For example, a maximum of 5 with 2 placed, 1 queued
    // and 1 in flight leaves room for 1.
    int availableSpace = getMaxAdCount() - (adItems.size() + pendingAds.size() + pendingRequests);
    // The queue of unplaced ads is also capped at six.
    return (availableSpace > 0 && pendingAds.size() < 6);
  }

  private boolean isConfigSet()
  {
    return configValid != null;
  }

  private boolean isConfigEnabled()
  {
    return configValid != null && configValid;
  }

  private boolean hasScrolled()
  {
    return firstVisible > -1;
  }

  private boolean isInVisibleRange(int position)
  {
    return position >= firstVisible && position <= lastVisible;
  }

  private boolean isReleased()
  {
    return released;
  }

  /**
   * Stops any ads that may be loading and cleans
   * up any remaining reference to ad visualizations.
   */
  public void destroy()
  {
    // After this, loader callbacks are ignored, and requestAd returns early because adRequest is
    // null.
    visualizationCache.clearAll();
    listener = null;
    adRequest = null;
    released = true;
  }

  /**
   * Internal AdRequest that apply the callbacks and logic
   * related with the processing of the response.
   */
  protected class AdLoader extends AdRequest2<NativeAd, NativeListAdConfig>
  {

    /**
     * The counter belongs to this loader. A retry goes through requestAd, which creates a new
     * loader carrying the current count.
     */
    private int retryCount = 0;
    /**
     * Bound to the main looper, so retried requests start on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AdLoader(Context context, AdRequestParams requestConfig)
    {
      super(context, requestConfig);
    }

    @Override
    public void onExtraLoaded(NativeListAdConfig response)
    {
      onConfigReceived(response);
    }

    @Override
    public void onAdLoaded(NativeAd response)
    {
      if (isReleased()) {
        return;
      }
      // The in-flight count drops before queuing, so canRequestMore sees the ad only once.
      pendingRequests--;
      pendingAds.add(response);

      retryCount = 0;
      // Placement happens right away in "immediately" mode or once a visible range is known.
      // Otherwise the ad stays queued until the first range change.
      if ("immediately".equals(exhibitionType)
          || hasScrolled())
      {
        fillAdSlots();
      }
    }

    @Override
    public void onAdFailed(AdError adError)
    {
      if (isReleased()) {
        return;
      }
      pendingRequests--;
      // Only timeouts are retried. Any other error ends the request.
      if (adError == AdError.TIMEOUT && retryCount < 6)
      {
        retryCount += 1;
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            requestAd(retryCount);
          }
        }, retryDelay());
      }
    }

    // Exponential delay
    private long retryDelay()
    {
      // The counter is incremented before this call, so the first delay is 2 s, and the sixth is
      // 64 s.
      return ((1L << retryCount) * 1000);
    }

  }

  /**
   * Inflates the ad layout, wrapping it in an {@link AdAdapterItemView} when needed.
   *
   * @return The view to be used as the ad in the list
   */
  public View createAdView(ViewGroup parent)
  {
    Context context = parent.getContext();

    View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
    // If no adapter id has been assigned we need to create the ad item
    if (adItemResId == -1) {
      if (!(view instanceof AdAdapterItemView))
      {
        AdAdapterItemView wrapper = new AdAdapterItemView(context);
        wrapper.addView(view);
        view = wrapper;
      }
      // This id lets createViewHolder find the ad view when no item id was configured.
      view.setId(R.id.ilm_native_ad);
    }
    return view;
  }

  /**
   * Creates an instance of the AdViewHolder associated with this adapter
   *
   * @param view The view that has been used to create the ad view
   * @return The created instance of AdViewHolder
   */
  public AdViewHolder createViewHolder(View view)
  {
    // Must match the id assigned in createAdView.
    int adItemId = adItemResId == -1 ? R.id.ilm_native_ad : adItemResId;
    return new AdViewHolder(view, adItemId, visualizationCache);
  }

  /**
   * Binds the position of the ad with the given view holder
   *
   * @param holder The holder to be bound
   * @param position The position to be bound
   */
  public void bindViewHolder(AdViewHolder holder, final int position)
  {
    // When no ad is placed at this position, null is passed and the holder hides the view.
    holder.bindAd(adItems.get(position));
  }

  /**
   * Holder that is registered as tag for Ad items
   */
  public static class AdViewHolder extends RecyclerView.ViewHolder
  {

    private AdAdapterItemView adView;
    private ImpressionTracker visualizations;

    public AdViewHolder(View view, @IdRes int adItemResId, ImpressionTracker visualizations)
    {
      super(view);
      // The id must resolve to an AdAdapterItemView, which the constructor's layout validation
      // checks.
      adView = (AdAdapterItemView) view.findViewById(adItemResId);
      adView.setAdListener(new AdAdapterItemInterface() {
        @Override
        public boolean onAdClick(AdAdapterItemView adAdapterItemView) {
          return false;
        }

        @Override
        public boolean isAdVisualizationRegistered(Advertisement ad)
        {
          // The field is read only when the callback runs, so assigning it after setting the
          // listener still works.
          return AdViewHolder.this.visualizations.isImpressed(ad);
        }
      });
      this.visualizations = visualizations;
    }

    public void bindAd(@Nullable NativeAd adItem)
    {
      if (adItem == null)
      {
        // Kept hidden when there is no ad to show.
        adView.setVisibility(View.GONE);
      }
      else
      {
        adView.setAdItem(adItem);
        adView.setVisibility(View.VISIBLE);
        // Registering the ad lets isAdVisualizationRegistered report it. destroy clears the
        // registry.
        visualizations.track(adItem, adView);
      }
    }

  }

  /**
   * Listener that aware the exhibitor about new ads being added.
   */
  public interface AdInsertListener {

    void onAdInserted(int position);

  }

}
