package com.nornera.android.ads.nativeads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.R;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdRequest2;
import com.nornera.android.ads.core.InterstitialController;
import com.nornera.android.ads.nativeads.AdAdapterItemInterface;
import com.nornera.android.ads.nativeads.AdAdapterItemView;
import com.nornera.android.ads.nativeads.NativeListAdConfig;
import com.nornera.android.exception.AdvertisementException;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.Advertisement;
import com.nornera.android.models.NativeAd;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.AdValidator;
import com.nornera.android.private_.ImpressionTracker;
import com.nornera.android.private_.FeedSource;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.ThreadUtils;

import java.util.LinkedList;

/**
 * Handles the loading and integration of native ads in an adapter.
 */
public class NativeAdAdapter
{

	private final Context context;

	/**
	 * Keyed by adapter position; an entry means an ad occupies that position. SparseArray keeps
	 * keys sorted, so indexOfKey(position) + 1 is the number of ads up to and including that
	 * position, which countAdsBefore relies on.
	 */
	@VisibleForTesting
	protected final SparseArray<NativeAd> adItems;

	/**
	 * Ads that have loaded but are not yet placed. They are taken first-in first-out by
	 * insertPendingAds.
	 */
	@VisibleForTesting
	protected final LinkedList<NativeAd> pendingAds;

	/**
	 * Three states: null means no config has been applied yet, false means the received config was
	 * rejected, and true means it was accepted.
	 */
	private Boolean configValid;

	private String exhibitionType;

	private int initialPosition;

	private int itemsInterval;

	@NonNull
	private final FeedSource originalAdapter;

	@VisibleForTesting
	@Nullable
	protected AdInsertListener insertionListener;

	@VisibleForTesting
	protected final int adViewType;

	@VisibleForTesting
	protected final ImpressionTracker visualizationRegistry;

	private AdRequest adRequest;

	private int adsCountLimit;

	/**
	 * Incremented when a request is dispatched and decremented in onAdLoaded/onAdFailed. It counts
	 * toward the limit in canRequestMoreAds.
	 */
	@VisibleForTesting
	protected int requestsInFlight;

	/**
	 * Both are -1 until the first onVisibleRangeChanged call, and hasVisibleRange depends on that.
	 */
	private int firstVisiblePosition;
	private int lastVisiblePosition;
	/**
	 * A sign of zero or more means the last visible item moved forward, which "after_scrolling"
	 * uses to pick the search direction.
	 */
	private int scrollDelta;
	private boolean released;
	@IdRes
	private final int adItemResId;
	@LayoutRes
	private final int layoutResId;

	/**
	 * Interface definition for a callback to be invoked when an ad is inserted.
	 */
	public interface AdInsertListener
	{
		/**
		 * Callback method to be invoked when an ad is inserted.
		 *
		 * @param adapterPosition the position of the inserted ad from the {@link NativeAdAdapter}
		 *                        perspective.
		 */
		void onAdInserted(int adapterPosition);
	}

	/**
	 * Creates a new {@link NativeAdAdapter} instance.
	 *
	 * @param context        The application environment.
	 * @param adapter        The original Adapter object.
	 * @param layoutResId    The layout resource used for ad display.
	 * @param adItemResId    The layout ad item resource id. Only needs to be supplied if {@code layoutResId}
	 *                       contains a {@link AdAdapterItemView} that is not the root element.
	 * @param insertListener the callback to be invoked when an ad is inserted.
	 */
	public NativeAdAdapter(@NonNull Context context, @NonNull FeedSource adapter,
						   @LayoutRes int layoutResId, @IdRes int adItemResId,
						   @Nullable AdInsertListener insertListener)
	{
		// Runs before any field is assigned, so an invalid layout throws IllegalArgumentException
		// and no instance is built.
		validateLayout(context, layoutResId, adItemResId);

		this.context = context;
		this.originalAdapter = adapter;
		this.layoutResId = layoutResId;
		// With -1, the root view's id is used if the root is an AdAdapterItemView. Otherwise it
		// stays -1 and createAdView wraps the inflated layout.
		this.adItemResId = (adItemResId != -1) ? adItemResId : findAdItemResId(context, layoutResId);
		this.insertionListener = insertListener;

		this.adViewType = originalAdapter.getAdViewType();
		this.visualizationRegistry = new ImpressionTracker();
		this.requestsInFlight = 0;
		this.firstVisiblePosition = -1;
		this.lastVisiblePosition = -1;
		this.adItems = new SparseArray<>();
		this.pendingAds = new LinkedList<>();
		this.released = false;
	}

	/**
	 * Starts the loading process for new native ads.
	 * <p>
	 * The first results will be available after {@link NativeAdAdapter#applyConfig} is called internaly
	 * and ads start to be inserted accordingly.
	 *
	 * @param request with the ads configuration.
	 */
	public void loadAds(@NonNull AdRequest request)
	{
		// Returns before storing the request, so adRequest stays null and every later requestAd
		// call does nothing.
		if(!PermissionUtils.isSupportedSdkVersion())
		{
			Logger2.logError("Request ads failed. Unsupported Android SDK version.");
			return;
		}

		// Must be stored before the loop, because requestAd is a no-op while adRequest is null.
		this.adRequest = request;
		// Request the first 6 ads immediately (other ads can be requested on onVisibleRangeChanged)
		for(int i = 0; i < 6; i++)
		{
			// While no config has been applied, requestAd checks no limits, so each call here
			// dispatches a request.
			requestAd();
		}
	}

	// Ensures the layout is a valid native ad layout and that adItemResId, if supplied,
	// references an AdAdapterItemView.
	private static void validateLayout(@NonNull Context context, @LayoutRes int layoutResId, @IdRes int adItemResId)
	{
		try
		{
			// Inflated without a parent only to be inspected; the view is then discarded.
			View view = LayoutInflater.from(context).inflate(layoutResId, null);
			AdValidator.validateNativeView(view);

			if(adItemResId != -1)
			{
				View adItemView;
				// An id that resolves to a view of another type is rejected the same as a missing
				// id.
				if((adItemView = view.findViewById(adItemResId)) == null || !(adItemView instanceof AdAdapterItemView))
				{
					throw new IllegalArgumentException("The adFeedItemResId does not reference a valid " + AdAdapterItemView.class.getCanonicalName());
				}
			}
		} catch (AdvertisementException exception)
		{
			throw new IllegalArgumentException("Invalid Native Ad resource layout: " + exception.getFormattedMessage());
		}
	}

	// When adItemResId is not supplied by the user, we need to check if the layout root element
	// is an AdAdapterItemView.
	@IdRes
	private static int findAdItemResId(@NonNull Context context, @LayoutRes int layoutResId)
	{
		View view = LayoutInflater.from(context).inflate(layoutResId, null);
		if(view instanceof AdAdapterItemView)
		{
			// A root without an id returns View.NO_ID, which is -1, so it behaves as "not found".
			return view.getId();
		}
		return -1;
	}

	/**
	 * @param position The position of the item within the adapter's data set.
	 * @return List item view type for the specified position in the list.
	 * @see OriginalAdapter#getItemViewType(int)
	 */
	public int getItemViewType(int position)
	{
		// Non-ad positions are shifted back by the ads before them before asking the wrapped
		// adapter.
		return isAdAt(position) ? adViewType : originalAdapter.getItemViewType(toOriginalPosition(position));
	}

	/**
	 * @param type the list item view type.
	 * @return True if the view type corresponds to an Advertisement. False otherwise.
	 */
	public boolean isAdViewType(int type)
	{
		return type == adViewType;
	}

	/**
	 * @param position the position of the item within the adapter's data set.
	 * @return The data at the specified position
	 * @see OriginalAdapter#getItem(int)
	 */
	@Nullable
	public Object getItem(int position)
	{
		// Ad positions carry no data item, so callers get null there.
		return isAdAt(position) ? null : originalAdapter.getItem(toOriginalPosition(position));
	}

	/**
	 * @param position The position of the item within the adapter's data set.
	 * @return The id of the item at the specified position. If the item is an ad returns a id based on
	 * the identity of the item. Otherwise returns the value returned by the original
	 * {@link OriginalAdapter#getItemId(int)} adapted to the correct position.
	 */
	public long getItemId(int position)
	{
		// For ads, using object identity hash code, using negative values
		// to not clash with the ones coming from the original adapter.
		return isAdAt(position) ? -System.identityHashCode(adItems.get(position))
				: originalAdapter.getItemId(toOriginalPosition(position));
	}

	/**
	 * @return The number of view types of the original adapter plus one for ads.
	 */
	public int getViewTypeCount()
	{
		// The extra type is adViewType.
		return originalAdapter.getViewTypeCount() + 1;
	}

	private boolean isAdSlot(int position)
	{
		// Slots are initialPosition and then every itemsInterval + 1 positions, since each ad is
		// followed by itemsInterval items. Example: initial 3 and interval 4 give 3, 8, 13, ...
		return position >= initialPosition && (position - initialPosition) % (itemsInterval + 1) == 0;
	}

	/**
	 * @param position with the item index.
	 * @return true if the item at index <code>position</code> is an Ad. False otherwise.
	 */
	public boolean isAdAt(int position)
	{
		// Only an entry in adItems makes a position an ad. A slot can be empty.
		return adItems.get(position) != null;
	}

	/**
	 * @param adapterPosition the item position on {@link NativeAdAdapter} perspective (native only).
	 * @return the position on {@link OriginalAdapter} perspective to
	 * the corresponding item supplied by the original adapter. If called prior to ad insertion,
	 * the result is undefined.
	 */
	public int toOriginalPosition(int adapterPosition)
	{
		// Subtracts the ads strictly before the position. Example with ads at 3 and 8: adapter 9
		// gives 9 - 2 = 7, and adapter 5 gives 5 - 1 = 4.
		return adapterPosition - countAdsBefore(adapterPosition - 1);
	}

	/**
	 * Counts the inserted ads together with the original items of the {@link OriginalAdapter}.
	 *
	 * @return the number of inserted ads plus the number of original items.
	 */
	public int countAllItems()
	{
		// Length of the combined list.
		return adItems.size() + originalAdapter.getCount();
	}

	/**
	 * @param originalPosition the item position on {@link OriginalAdapter} perspective (non-native only).
	 * @return the corresponding position on the {@link NativeAdAdapter} perspective. Equal to
	 * {@code originalPosition} plus the number of ads before it.
	 */
	public int toAdapterPosition(int originalPosition)
	{
		int adapterPosition = originalPosition;
		// The first guess counts ads at or before the position, and the loop adds any ad met past
		// it. Example with ads at 3 and 8: original 7 starts at adsBefore 1, hits the ad at 8, and
		// ends at 9.
		int adsBefore = countAdsBefore(adapterPosition);

		// Ads found while advancing to the target position are skipped over as well.
		while(adapterPosition < originalPosition + adsBefore)
		{
			adapterPosition++;
			if(isAdAt(adapterPosition))
				adsBefore++;
		}

		return adapterPosition;
	}

	// Counts the ads at or before the given position by finding the nearest ad and using its
	// index among the inserted ads. If there is no ad at (or before) position, the result is 0.
	private int countAdsBefore(int position)
	{
		int adsBefore = 0;
		// No ad can lie below initialPosition, so the downward scan stops there. The cost is
		// linear in the distance to the nearest ad.
		for(int i = position; i >= initialPosition; i--)
		{
			if(adItems.get(i) != null)
			{
				adsBefore = adItems.indexOfKey(i) + 1;
				break;
			}
		}
		return adsBefore;
	}

	/**
	 * Gets the maximum number of ads that can be displayed to an original adapter size.
	 *
	 * @return the maximum number of ads that can be displayed.
	 */
	private int maxAdsCount()
	{
		// Depends only on the wrapped adapter's item count, plus the configured limit.
		return countAdsFor(originalAdapter.getCount() - 1);
	}

	/**
	 * Counts the number of ads that can be displayed to an original adapter size.
	 *
	 * @param lastItemPosition The last item position (JAVA-like array)
	 * @return the maximum number of ads taking into account the limit defined on
	 * {@link NativeListAdConfig}, if any present.
	 */
	private int countAdsFor(int lastItemPosition)
	{
		int adsCount;
		if(lastItemPosition < initialPosition)
		{
			adsCount = 0;
		} else
		{
			// Measured in item positions, where an ad follows every itemsInterval items. Example:
			// initial 3, interval 4, last 12 gives 9 / 4 + 1 = 3 ads. itemsInterval is above zero
			// once a valid config is applied.
			adsCount = (lastItemPosition - initialPosition) / itemsInterval + 1;
		}
		// A limit of 0 means no limit.
		return adsCountLimit > 0 && adsCountLimit < adsCount ? adsCountLimit : adsCount;
	}

	/**
	 * Calculates and returns the position of the last ad, based on the number of original
	 * items and the available positions for ad insertion.
	 *
	 * @return the last ad position.
	 */
	private int lastAdPosition()
	{
		// Example: 3 ads, initial 3, interval 4 gives 3 + 2 * 5 = 13. With 0 ads the result falls
		// below initialPosition, so nextAdSlot and previousAdSlot find nothing.
		return initialPosition + (maxAdsCount() - 1) * (itemsInterval + 1);
	}

	/**
	 * Performs the insertion of ads based on the visible range of the list.
	 *
	 * @param firstVisibleItem  The position of the first visible item in the list view.
	 * @param lastVisibleItem   The position of the last visible item in the list view.
	 */
	public void onVisibleRangeChanged(int firstVisibleItem, int lastVisibleItem)
	{
		// Nothing changed, end here.
		if(firstVisibleItem == this.firstVisiblePosition && lastVisibleItem == this.lastVisiblePosition)
			return;

		// Uses the previous last position before it is overwritten. On the first call that is -1,
		// so a lastVisibleItem of zero or more counts as moving forward.
		this.scrollDelta = lastVisibleItem - this.lastVisiblePosition;
		this.firstVisiblePosition = firstVisibleItem;
		this.lastVisiblePosition = lastVisibleItem;

		// A new request starts only when nothing is pending and nothing is in flight. Otherwise
		// insertion triggers further requests.
		if(pendingAds.isEmpty())
		{
			if(requestsInFlight == 0)
			{
				// If no pending requests and no pending ads, then perform a request
				requestAd();
			}
		} else
		{
			insertPendingAds();
		}
	}

	private void insertPendingAds()
	{
		// Check if there is a new ad position before popping a pending ad. Pending ads
		// are only inserted when there is a new position available.
		if(isConfigValid() && findNextAdPosition() > 0 && pendingAds.size() > 0)
		{
			// The outer check avoids posting work when no slot exists. Inside the loop the
			// position is recomputed each time, because every put changes which slots are free.
			ThreadUtils.postToMainThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Insert ads while there are pending ads or until no more positions available
					int nextAdPosition;
					// Slot 0 never exists after a valid config, because an initial position of 0
					// becomes itemsInterval. So "> 0" rejects only -1.
					while(pendingAds.size() > 0 && (nextAdPosition = findNextAdPosition()) > 0)
					{
						// Each placed ad is replaced by a new request, subject to requestAd's own
						// limits.
						adItems.put(nextAdPosition, pendingAds.remove());
						notifyAdInserted(nextAdPosition);
						requestAd();
					}
				}
			});
		}
	}

	private void notifyAdInserted(int adInsertedPosition)
	{
		if(insertionListener != null)
			insertionListener.onAdInserted(adInsertedPosition);
	}

	// Returns -1 if none is available.
	// Depending on the exhibition type configured, it will pick a slot before or after the visible
	// range.
	private int findNextAdPosition()
	{
		// "after_scrolling" looks past the visible edge in the scroll direction. Any other type
		// searches around the middle of the visible range.
		if("after_scrolling".equals(exhibitionType))
		{
			if(scrollDelta >= 0)
				return findNextFreeSlot(lastVisiblePosition, 0);
			else
				return findPreviousFreeSlot(firstVisiblePosition, 0);
		} else
		{
			// Example: visible 10 to 20 gives midpoint 15.
			return findNearestAdPosition((firstVisiblePosition + lastVisiblePosition) / 2);
		}
	}

	// Finds the next ad position.
	// If the middle of the range is an ad position, then return that.
	// Otherwise try to find the nearest slot (from the middle on both directions).
	private int findNearestAdPosition(int midPointPosition)
	{
		if(isAdSlot(midPointPosition) && adItems.get(midPointPosition) == null)
		{
			return midPointPosition;
		}

		int prevSlot = findPreviousFreeSlot(midPointPosition, 0);
		int nextSlot = findNextFreeSlot(midPointPosition, 0);

		if(prevSlot == -1)
		{
			// There is no free slot before the mid point.
			return nextSlot;
		} else if(nextSlot == -1)
		{
			// There is no free slot after the mid point.
			return prevSlot;
		} else
		{
			int prevDist = midPointPosition - prevSlot;
			int nextDist = nextSlot - midPointPosition;
			// Ties go to the later slot.
			return prevDist < nextDist ? prevSlot : nextSlot;
		}
	}

	// Finds the next ad slot availabe for publication.
	// An ad slot is available for publication if it does not contain
	// an ad and, if the exhibition type is not immediately, the position is not visible.
	private int findNextFreeSlot(int from, int tries)
	{
		// Gives up after 3 tries.
		if(tries == 3)
			return -1;

		// Each retry moves one slot further, so at most three slots beyond from are examined
		// before -1.
		int nextAdSlot = nextAdSlot(from);
		if(nextAdSlot != -1)
		{
			// With "immediately", a visible slot is acceptable; only occupied slots are skipped.
			if(adItems.get(nextAdSlot) != null ||
					(!"immediately".equals(exhibitionType) &&
							isInVisibleRange(nextAdSlot)))
			{
				return findNextFreeSlot(nextAdSlot, tries + 1);
			}
		}
		return nextAdSlot;
	}

	private int nextAdSlot(int after)
	{
		int nextAdSlot;
		if(after < initialPosition)
		{
			nextAdSlot = initialPosition;
		} else
		{
			// Smallest slot strictly after the given position. Example with initial 3 and interval
			// 4: after 8 gives 8 + 5 - 0 = 13, and after 10 gives 10 + 5 - 2 = 13.
			nextAdSlot = after + (itemsInterval + 1) - (after - initialPosition) % (itemsInterval + 1);
		}
		// Return not available if there is no room according to limit and original items.
		if(nextAdSlot > lastAdPosition())
		{
			nextAdSlot = -1;
		}
		// Keeps the slot inside the current combined list.
		if(nextAdSlot >= countAllItems())
		{
			nextAdSlot = -1;
		}
		return nextAdSlot;
	}


	private int findPreviousFreeSlot(int from, int tries)
	{
		// Gives up after 3 tries.
		if(tries == 3)
			return -1;

		int previousAdSlot = previousAdSlot(from);
		if(previousAdSlot != -1)
		{
			if(adItems.get(previousAdSlot) != null ||
					(!"immediately".equals(exhibitionType) &&
							isInVisibleRange(previousAdSlot)))
			{
				return findPreviousFreeSlot(previousAdSlot, tries + 1);
			}
		}
		return previousAdSlot;
	}

	private int previousAdSlot(int before)
	{
		int previousAd;
		// No slot exists before initialPosition.
		if(before <= initialPosition)
		{
			previousAd = -1;
		} else if(isAdSlot(before))
		{
			// Largest slot strictly before the given position. Example with initial 3 and interval
			// 4: before 13 gives 8.
			previousAd = before - (itemsInterval + 1);
		} else
		{
			// Example: before 10 gives 10 - (7 % 5) = 8.
			previousAd = before - (before - initialPosition) % (itemsInterval + 1);
		}
		// Return not available if there is no room according to limit.
		if(previousAd > lastAdPosition())
		{
			previousAd = -1;
		}
		return previousAd;
	}

	/**
	 * Applies the received config and adapt accordingly the adapter.
	 * <p>
	 * Note: Calling it after the config has already been available is a no-op.
	 */
	@VisibleForTesting
	protected void applyConfig(@NonNull NativeListAdConfig config)
	{
		// If there is already a config applied.
		if(isConfigApplied())
			return;
		// Only the first config counts. A rejected one is still recorded as false, and from then
		// on requestAd dispatches nothing.
		configValid = validateConfig(config);
		if(configValid)
		{
			// An initial position of 0 places the first ad after itemsInterval items. Example:
			// interval 4 puts the first ad at 4.
			initialPosition = config.getInitialPosition() == 0 ? config.getItemsInterval()
					: config.getInitialPosition();
			itemsInterval = config.getItemsInterval();
			adsCountLimit = config.getAdsCountLimit();
			exhibitionType = config.getExhibitionType();
		}
	}

	/**
	 * Validates the input from the config,
	 *
	 * @param config with the ad config.
	 * @return true if all performed validations passed. False otherwise.
	 */
	private boolean validateConfig(NativeListAdConfig config)
	{
		// Suffix added to the warnings below; it stays empty when no ad unit id is known.
		String adUnitId = "";
		if(adRequest != null && adRequest.getAdUnitId() != null)
		{
			adUnitId = " Ad unit: " + adRequest.getAdUnitId();
		}
		if(config.getExhibitionType() == null)
		{
			Logger2.logWarning("Invalid 'exhibition type' received." + adUnitId);
			return false;
		} else if(config.getInitialPosition() < 0)
		{
			Logger2.logWarning("Invalid 'initial position' received <" + config.getInitialPosition() + ">." + adUnitId);
			return false;
		} else if(config.getItemsInterval() <= 0)
		{
			Logger2.logWarning("Invalid 'items interval' received <" + config.getItemsInterval() + ">." + adUnitId);
			return false;
		} else if(config.getAdsCountLimit() < 0)
		{
			Logger2.logWarning("Invalid 'ads count limit' received <" + config.getAdsCountLimit() + ">." + adUnitId);
			return false;
		}
		return true;
	}

	// Requests an ad while no config has been applied yet, or while the applied config is valid
	// and more ads can be requested.
	private void requestAd()
	{
		requestAd(0);
	}

	// Carries the retry count over to the new callback.
	private void requestAd(int retryCount)
	{
		// Does nothing before loadAds and after release, since adRequest is null then.
		if(adRequest != null && (!isConfigApplied() || (isConfigValid() && canRequestMoreAds())))
		{
			// Counted before dispatch, so canRequestMoreAds already includes this request.
			requestsInFlight++;
			adRequest.setNativeListConfigEnabled(true);

			AdRequestParams requestParams = new AdRequestParams(AdType.NATIVE_LARGE, adRequest, 7);

			AdRequestCallback callback = new AdRequestCallback(context, requestParams);
			callback.retryCount = retryCount;
			InterstitialController.executeRequest(callback);
		}
	}

	// Determines if another ad can be requested.
	// To avoid making superfluous ad requests, this method will check the number of pending
	// ads plus the number of requests in flight and the number of ads inserted, comparing them to the
	// maximum number of ads. At most 6 ads are kept pending.
	private boolean canRequestMoreAds()
	{
		// Example: 2 inserted, 1 pending and 2 in flight give 5, which is below a maximum of 6, so
		// one more request is allowed.
		int currentAds = adItems.size() + pendingAds.size() + requestsInFlight;
		int adsLimit = maxAdsCount();
		return currentAds < adsLimit && pendingAds.size() < 6;
	}

	private boolean isConfigApplied()
	{
		return configValid != null;
	}

	private boolean isConfigValid()
	{
		return configValid != null && configValid;
	}

	private boolean hasVisibleRange()
	{
		// False until the first onVisibleRangeChanged call.
		return firstVisiblePosition > -1;
	}

	private boolean isInVisibleRange(int position)
	{
		return position >= firstVisiblePosition && position <= lastVisiblePosition;
	}

	private boolean isReleased()
	{
		return released;
	}

	/**
	 * Releases all resources retained by this {@link NativeAdAdapter} and cancels any pending requests.
	 * <p>
	 * Call this method when the activity containing the adapter is shutting down.
	 */
	public void release()
	{
		// In-flight callbacks that arrive later return early through isReleased, and requestAd
		// stops because adRequest is null.
		visualizationRegistry.clearAll();
		insertionListener = null;
		adRequest = null;
		released = true;
	}

	/**
	 * Creates a view layout configured with an {@link com.nornera.android.ads.nativeads.AdAdapterItemView}.
	 * <p>
	 * This is to be used when the {@link NativeAdAdapter#layoutResId} provided in the constructor does not refer
	 * to a {@link AdAdapterItemView}.
	 * <p>
	 * The view will be inflated using root <code>viewGroup</code> as parent.
	 *
	 * @param viewGroup the root view group parent.
	 * @return the view with the given layout and a {@link AdAdapterItemView} in its root.
	 */
	public View createAdView(ViewGroup viewGroup)
	{
		Context context = viewGroup.getContext();
		// The parent supplies layout params but the view is not attached here (false); the list
		// attaches it.
		View view = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);

		// If no adItemResId was supplied, and since the layout is valid, the root view is probably
		// not a AdAdapterItemView
		if(adItemResId == -1)
		{
			if(!(view instanceof AdAdapterItemView))
			{
				AdAdapterItemView adAdapterItemView = new AdAdapterItemView(context);
				adAdapterItemView.addView(view);
				view = adAdapterItemView;
			}
			// The id is set on whatever ends up as root, so createViewHolder finds it with the
			// same R.id.ilm_native_ad fallback.
			view.setId(R.id.ilm_native_ad);
		}

		return view;
	}

	/**
	 * @param adView the view to be wrapped by the ViewHolder, usually initialized with
	 *               {@link NativeAdAdapter#createAdView}.
	 * @return a {@link AdViewHolder} wrapping the view.
	 */
	public AdViewHolder createViewHolder(View adView)
	{
		// Must match the id createAdView assigns when adItemResId is -1.
		int viewId = adItemResId == -1 ? R.id.ilm_native_ad : adItemResId;
		return new AdViewHolder(adView, viewId, visualizationRegistry);
	}

	/**
	 * Associates a {@link NativeAd} object with a <code>holder</code>.
	 * <p>
	 * This allows adapters to decide on how and when to get the {@link NativeAd} associated with a
	 * particular view. An example is when the adapter relies on a {@link RecyclerView}.
	 *
	 * @param holder the view holder to bind the {@link NativeAd} object to. The holder must be a
	 *               subclass {@link AdViewHolder}.
	 * @param adapterPosition the current {@link NativeAdAdapter} position of the element which will be
	 *                        bound.
	 */
	public void bindViewHolder(@NonNull AdViewHolder holder, int adapterPosition)
	{
		// Null for a position without an ad; bind then hides the view.
		holder.bind(adItems.get(adapterPosition));
	}

	/**
	 * A {@link android.support.v7.widget.RecyclerView.ViewHolder} for the {@link NativeAdAdapter}.
	 */
	public static class AdViewHolder extends RecyclerView.ViewHolder
	{
		private AdAdapterItemView adItemView;

		private ImpressionTracker visualizationTracker;

		/**
		 * Creates a new {@link AdViewHolder} instance.
		 *
		 * @param adView          the view to be bound to {@link NativeAd}s.
		 * @param adItemResId     the identifier for the {@link AdAdapterItemView}. It can be
		 *                        one that wraps the view to be bound or the {@code adView} itself,
		 *                        if it is a {@link AdAdapterItemView}.
		 * @param visualizationTracker 	the visualization registry to keep track of the views with
		 *                            	successfully registered visualizations.
		 */
		public AdViewHolder(@NonNull View adView, @IdRes int adItemResId, @NonNull ImpressionTracker visualizationTracker)
		{
			super(adView);
			// findViewById also matches adView itself. An id for another view type fails the cast,
			// and a missing id fails on the next line.
			adItemView = (AdAdapterItemView) adView.findViewById(adItemResId);
			adItemView.setAdListener(new AdAdapterItemInterface()
			{
				@Override
				public boolean onAdClick(AdAdapterItemView view)
				{
					return false;
				}

				@Override
				public boolean isAdVisualizationRegistered(Advertisement ad)
				{
					// The field is read when the callback runs, so assigning it after
					// setAdListener works.
					return AdViewHolder.this.visualizationTracker.isImpressed(ad);
				}
			});
			this.visualizationTracker = visualizationTracker;
		}

		/**
		 * Defines how to display the given {@link NativeAd}. {@code null} can be passed in order
		 * to reuse the {@link AdViewHolder}. When called, sets the {@link AdAdapterItemView} visibility to ad's
		 * availability. If available, visualization registry and content's display is performed.
		 *
		 * @param nativeAd The ({@link NativeAd} associated with the {@link AdViewHolder}.
		 *                 Can be {@code null}.
		 */
		public void bind(@Nullable NativeAd nativeAd)
		{
			if(nativeAd == null)
			{
				// Hides recycled holders so they do not show a previous ad.
				adItemView.setVisibility(View.GONE);
			} else
			{
				adItemView.setAdItem(nativeAd);
				adItemView.setVisibility(View.VISIBLE);
				// Impression tracking starts only after the ad is set and visible.
				visualizationTracker.track(nativeAd, adItemView);
			}
		}
	}

	@VisibleForTesting
	protected class AdRequestCallback extends AdRequest2<NativeAd, NativeListAdConfig>
	{
		// Support for retrying a request on timeout.
		// On timeout we retry up to 6 times with an exponential backoff:
		// 		2 to the power of retryCount * 1000 milliseconds
		// The cycle stops:
		// 		- when an ad is loaded
		// 		- when another error different from timeout occurs
		// 		- the retry count exceeds 6 times
		private Handler mainHandler = new Handler(Looper.getMainLooper());
		/**
		 * Kept per callback instance. It is reset on any loaded ad.
		 */
		private int retryCount = 0;
		private static final int MAX_RETRY_ATTEMPTS = 6;

		public AdRequestCallback(@NonNull final Context context,
								 @NonNull AdRequestParams adRequest)
		{
			super(context, adRequest);
		}

		@Override
		public void onExtraLoaded(@NonNull NativeListAdConfig config)
		{
			// Only the first config received has an effect; see applyConfig.
			applyConfig(config);
		}

		@Override
		public void onAdLoaded(@NonNull NativeAd ad)
		{
			// Not resulting on ad insertion
			if(isReleased())
				return;

			// The released check comes first, so after release the counters and pending list stay
			// untouched.
			requestsInFlight--;
			pendingAds.add(ad);
			retryCount = 0;

			// If exhibition immediately or the list already reported a visible range
			// a new ad can be inserted.
			if("immediately".equals(exhibitionType) ||
					hasVisibleRange())
			{
				insertPendingAds();
			}
		}

		@Override
		public void onAdFailed(@NonNull AdError adError)
		{
			// Not resulting on ad insertion
			if(isReleased())
				return;

			// Every failure frees its in-flight slot; only TIMEOUT schedules a retry.
			requestsInFlight--;

			// Retries the request after a back off time
			if(adError == AdError.TIMEOUT && retryCount < MAX_RETRY_ATTEMPTS)
			{
				retryCount++;
				// Posted on the main looper. requestAd rechecks its conditions, so a retry after
				// release does nothing.
				mainHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						requestAd(retryCount);
					}
				}, getRetryDelay());
			}
		}

		// Return time is in milliseconds.
		private long getRetryDelay()
		{
			// retryCount is incremented first, so the first retry waits 2000 ms and the sixth
			// waits 64000 ms.
			return (1L << retryCount) * 1000;
		}
	}
}
