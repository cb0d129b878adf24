/*
 * Turns a NativeAd model into a styled, clickable view inside an AdContentView. The constructor
 * reads optional XML style attributes and applies them to the container, and a hierarchy listener
 * applies them again to each child added later. bindAdContent fills the subviews through a holder
 * that is cached on the container, then stores the model so the shared click listener can read it.
 * A click counts only when the TouchTracker reports a recent touch, and the clicked view's id
 * picks the sub-key passed to AdClickTarget.
 */
package com.nornera.android.ads.nativeads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.R;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.log.Logger2;
import com.nornera.android.models.NativeAd;
import com.nornera.android.core.util.ImageViewDownloadManager;
import com.nornera.android.private_.TouchTracker;

/**
 * AdView representing a native ad.
 */
public class NativeAdView extends AdViewController<NativeAd>
{

	/**
	 * Style resource ids read from XML; -1 means no style was given, and applyTextStyles then
	 * leaves that TextView's appearance as it is.
	 */
	@VisibleForTesting
	protected int titleTextStyle = -1;
	private int descriptionTextStyle = -1;
	private int highlightTextStyle = -1;
	private int buttonTextStyle = -1;
	private int offerTextStyle = -1;
	private int expirationTextStyle = -1;

	/**
	 * Background for the call-to-action view; null leaves the layout's own background in place.
	 */
	private Drawable backgroundDrawable = null;

	/**
	 * Read only when a container's AdViewHolder is first created, so changing it later does not
	 * rebind views of a holder that already exists.
	 */
	@VisibleForTesting
	protected boolean clickEnabled;

	/**
	 * Tracks touches on the container and on each registered child so that onClick can ignore
	 * clicks with no recent touch behind them.
	 */
	private TouchTracker touchTracker;

	public NativeAdView(AdContentView container, @Nullable AttributeSet attrs)
	{
		super(container);
		touchTracker = new TouchTracker(container);
		// Attributes must be read before applyTextStyles, because every style field still holds -1
		// until this call.
		readStyleAttributes(container.getContext(), attrs);
		applyTextStyles(container);
		// Set after the first styling pass, so views already in the container are styled once here
		// and views added later are styled when they arrive.
		setupHierarchyListener(container);
		setClickEnabled(true);
	}

	private void readStyleAttributes(Context context, @Nullable AttributeSet attrs)
	{
		if (attrs != null)
		{
			// The TypedArray has to be recycled after use; any attribute that is absent keeps the
			// -1 or null default.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ilmBaseAdView);
			titleTextStyle = a.getResourceId(R.styleable.ilmBaseAdView_ilmTitleTextStyle, -1);
			descriptionTextStyle = a.getResourceId(R.styleable.ilmBaseAdView_ilmDescriptionTextStyle, -1);
			highlightTextStyle = a.getResourceId(R.styleable.ilmBaseAdView_ilmHighlightTextStyle, -1);
			buttonTextStyle = a.getResourceId(R.styleable.ilmBaseAdView_ilmButtonTextStyle, -1);
			backgroundDrawable = a.getDrawable(R.styleable.ilmBaseAdView_ilmBackgroundButton);
			offerTextStyle = a.getResourceId(R.styleable.ilmBaseAdView_ilmOfferTextStyle, -1);
			expirationTextStyle = a.getResourceId(R.styleable.ilmBaseAdView_ilmExpirationTextStyle, -1);
			a.recycle();
		}

	}

	private void setupHierarchyListener(AdContentView container)
	{
		// This replaces any hierarchy listener already set on the container, and it fires only for
		// direct children of the container.
		container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewAdded(View parent, View child)
			{
				// findViewById also checks the child itself and its subtree, so a whole inflated
				// layout added as one child still gets its views styled.
				applyTextStyles(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{

			}
		});
	}

	/**
	 * The lint suppression covers setBackground, which the SDK check below confines to Jelly Bean
	 * and later.
	 */
	@SuppressLint("NewApi")
	@VisibleForTesting
	protected void applyTextStyles(View v)
	{
		Context context = v.getContext();
		TextView textView;
		if (titleTextStyle != -1)
		{
			textView = (TextView) v.findViewById(R.id.ilm_title);
			if (textView != null)
			{
				textView.setTextAppearance(context, titleTextStyle);
			}
		}

		if (descriptionTextStyle != -1)
		{
			textView = (TextView) v.findViewById(R.id.ilm_description);
			if (textView != null)
			{
				textView.setTextAppearance(context, descriptionTextStyle);
			}
		}

		if (highlightTextStyle != -1)
		{
			textView = (TextView) v.findViewById(R.id.ilm_highlight);
			if (textView != null)
			{
				textView.setTextAppearance(context, highlightTextStyle);
			}
		}

		if (expirationTextStyle != -1)
		{
			textView = (TextView) v.findViewById(R.id.ilm_expiration);
			if (textView != null)
			{
				textView.setTextAppearance(context, expirationTextStyle);
			}
		}

		if (offerTextStyle != -1)
		{
			textView = (TextView) v.findViewById(R.id.ilm_offer);
			if (textView != null)
			{
				textView.setTextAppearance(context, offerTextStyle);
			}
		}

		if (offerTextStyle != -1)
		{
			textView = (TextView) v.findViewById(R.id.ilm_offer);
			if (textView != null)
			{
				textView.setTextAppearance(context, offerTextStyle);
			}
		}

		// The call-to-action view is handled separately because it can receive both a text style
		// and a background drawable.
		textView = (TextView) v.findViewById(R.id.ilm_call_to_action);
		if (textView != null)
		{
			if (buttonTextStyle != -1)
			{
				textView.setTextAppearance(context, buttonTextStyle);
			}
			if (backgroundDrawable != null)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					textView.setBackgroundDrawable(backgroundDrawable);
				}
				else
				{
					textView.setBackground(backgroundDrawable);
				}
			}
		}
	}

	/**
	 * Binds the native ad to the view container.
	 *
	 * @param adModel the ad to be binded
	 */
	@Override
	protected void bindAdContent(@NonNull AdContentView container, @NonNull NativeAd adModel)
	{
		// Reuses the holder stored on the container, so the view lookups and click bindings from
		// the first bind serve every later ad shown in the same container.
		AdViewHolder.getOrCreate(container, clickEnabled, clickListener, touchTracker).bind(adModel);
		// Stored after binding so that clickListener's getAdModel returns the ad now on screen.
		setAdModel(adModel);
	}

	/**
	 * Shared by the container and every bound subview; the view that was clicked decides which
	 * sub-key is used.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (touchTracker.wasRecentlyTouched())
			{
				String subKey = null;
				if (v.equals(getAdView()))
				{
					// A click on the container itself uses the same empty key that
					// NativeAdResponse.performClick passes.
					subKey = "";
				}
				else if (v.getId() == R.id.ilm_call_to_action)
				{
					subKey = "button_text";
				}
				else if (v.getId() == R.id.ilm_title)
				{
					subKey = "title";
				}
				else if (v.getId() == R.id.ilm_description)
				{
					subKey = "ad_text";
				}
				else if (v.getId() == R.id.ilm_highlight)
				{
					subKey = "highlight_text";
				}
				else if (v.getId() == R.id.ilm_offer)
				{
					subKey = "offer_text";
				}
				else if (v.getId() == R.id.ilm_expiration)
				{
					subKey = "exp";
				}
				else if (v.getId() == R.id.ilm_image)
				{
					subKey = "iurl";
				}
				else if (v.getId() == R.id.ilm_icon)
				{
					subKey = "icon_url";
				}

				// Clicks on views with unlisted ids leave subKey null and are dropped without any
				// click handling.
				if (subKey != null)
				{
					NativeAd nativeAd = getAdModel();
					handleClick(nativeAd, AdClickTarget.fromAdvertisementWithKey(nativeAd, subKey));
				}
			}
			else
			{
				Logger2.info("Click dismissed because the AdView was not recently touched.");
			}
		}
	};

	/**
	 * Enables or disables the click interaction in this view.
	 *
	 * @param enabled the choice to enable/disable this behavior *
	 */
	public void setClickEnabled(boolean enabled)
	{
		this.clickEnabled = enabled;
	}

	@VisibleForTesting
	static class AdViewHolder
	{

		@VisibleForTesting
		protected TextView titleView;

		private TextView descriptionView;

		private TextView highlightView;

		private TextView ctaView;

		private TextView offerView;

		private TextView expirationView;

		private ImageView imageView;

		private ImageView iconView;

		/**
		 * The holder is stored as a view tag under ilm_native_ad; the clickEnabled, listener and
		 * tracker from the first call stay in effect for that container.
		 */
		public static AdViewHolder getOrCreate(AdContentView container, boolean clickEnabled, View.OnClickListener clickListener, TouchTracker touchTracker)
		{
			if (container.getTag(R.id.ilm_native_ad) == null)
			{
				container.setTag(R.id.ilm_native_ad,
						new AdViewHolder(container, clickEnabled, clickListener, touchTracker));
			}
			return (AdViewHolder) container.getTag(R.id.ilm_native_ad);
		}

		private AdViewHolder(AdContentView container, boolean clickEnabled, View.OnClickListener clickListener, TouchTracker touchTracker)
		{
			titleView = (TextView) container.findViewById(R.id.ilm_title);
			descriptionView = (TextView) container.findViewById(R.id.ilm_description);
			highlightView = (TextView) container.findViewById(R.id.ilm_highlight);
			offerView = (TextView) container.findViewById(R.id.ilm_offer);
			expirationView = (TextView) container.findViewById(R.id.ilm_expiration);
			imageView = (ImageView) container.findViewById(R.id.ilm_image);
			iconView = (ImageView) container.findViewById(R.id.ilm_icon);
			ctaView = (TextView) container.findViewById(R.id.ilm_call_to_action);

			if (clickEnabled)
			{
				bindClick(titleView, clickListener, touchTracker);
				bindClick(descriptionView, clickListener, touchTracker);
				bindClick(highlightView, clickListener, touchTracker);
				bindClick(ctaView, clickListener, touchTracker);
				bindClick(offerView, clickListener, touchTracker);
				bindClick(expirationView, clickListener, touchTracker);
				bindClick(imageView, clickListener, touchTracker);
				bindClick(iconView, clickListener, touchTracker);
			}

			// The container gets the listener even when clickEnabled is false, so clicks on the
			// whole ad still go through the touch check.
			container.setOnClickListener(clickListener);
		}

		private static void bindClick(View v, View.OnClickListener clickListener, TouchTracker touchTracker)
		{
			// Only views that are already clickable in the layout get the listener;
			// setOnClickListener would otherwise make non-clickable views clickable.
			if (v != null && v.isClickable())
			{
				v.setOnClickListener(clickListener);
				touchTracker.register(v);
			}
		}

		/**
		 * Null or empty text hides the view with GONE, so it takes no layout space; any other text
		 * is parsed as HTML before it is shown.
		 */
		private static void setTextOrHide(TextView targetView, String newText)
		{
			if (targetView != null)
			{
				if (TextUtils.isEmpty(newText))
				{
					targetView.setVisibility(View.GONE);
				}
				else
				{
					targetView.setText(Html.fromHtml(newText));
					targetView.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * A null or empty URL hides the view; otherwise the image loader is pointed at the URL and
		 * the view is made visible.
		 */
		private static void setImageOrHide(ImageView targetView, String newUrl)
		{
			if (targetView != null)
			{
				if (TextUtils.isEmpty(newUrl))
				{
					targetView.setVisibility(View.GONE);
				}
				else
				{
					ImageViewDownloadManager.with(targetView.getContext()).load(newUrl).into(targetView);
					targetView.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Every field is set again, or hidden, on each bind, so nothing from a previous ad in a
		 * reused container stays visible.
		 */
		public void bind(NativeAd adModel)
		{
			setTextOrHide(titleView, adModel.getTitle());
			setTextOrHide(descriptionView, adModel.getDescription());
			setTextOrHide(highlightView, adModel.getHighlightText());
			setTextOrHide(expirationView, adModel.getExpiration());
			setTextOrHide(offerView, adModel.getOffer());
			setTextOrHide(ctaView, adModel.getCallToAction());
			setImageOrHide(imageView, adModel.getMainImageUrl());
			// Use main image when icon is not found :
			setImageOrHide(iconView, (adModel.getIconUrl() != null ? adModel.getIconUrl() : adModel.getMainImageUrl()));
		}

	}

}
