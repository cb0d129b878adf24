/*
 * Checks parsed ad models and publisher-supplied ad views before they are used. Each model check
 * runs the shared validateAd rules first, then type-specific rules built on the require helpers.
 * The public methods catch IllegalArgumentException and NullPointerException and rethrow them as
 * AdvertisementException with a prefix naming the ad kind. View checks accept only native and
 * display views, and inspect a native layout by looking up its child ids.
 */
package com.nornera.android.private_;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.R;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.exception.AdvertisementException;
import com.nornera.android.exception.AdvertisementRequestException;
import com.nornera.android.models.Advertisement;
import com.nornera.android.models.CustomAd;
import com.nornera.android.models.MarkupAdvertisement;
import com.nornera.android.models.NativeAd;
import com.nornera.android.models.NotificationAd;

public final class AdValidator extends AdValidatorBase
{

    /**
     * Shared fields first, then the native type, a non-empty title, and at least one of image or
     * icon.
     */
    public static void validateNative(NativeAd ad) throws AdvertisementException
    {
        try
        {
            validateAd(ad);
            requireNativeType(ad.getType());

            requireNonEmpty(ad.getTitle(), "Native ad title");

            // Either image or icon alone is enough; only an ad with neither fails.
            if (!isPresent(ad.getImage()) && !isPresent(ad.getIcon()))
            {
                throw new IllegalArgumentException("Native ad image or icon.");
            }
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid native ad validation: " + e.toString(), e);
        }
    }

    /**
     * Besides the shared fields, a notification ad only needs the notification type and a
     * non-empty title.
     */
    public static void validateNotification(NotificationAd ad) throws AdvertisementException
    {
        try
        {
            validateAd(ad);

            requireNotificationType(ad.getType());

            requireNonEmpty(ad.getTitle(), "Ad title");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid notification ad validation: " + e.toString(), e);
        }
    }

    /**
     * A display ad must carry markup HTML in addition to the shared fields.
     */
    public static void validateDisplay(MarkupAdvertisement ad) throws AdvertisementException
    {
        try
        {
            validateAd(ad);

            requireDisplayType(ad.getType());
            requireNonEmpty(ad.getHtml(), "DisplayAd html");
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid display ad validation: " + e.toString(), e);
        }
    }

    /**
     * A custom ad is checked only for the shared fields and the custom type.
     */
    public static void validateCustom(CustomAd ad) throws AdvertisementException
    {
        try
        {
            validateAd(ad);

            requireCustomType(ad.getType());
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid custom ad validation: " + e.toString(), e);
        }
    }

    /**
     * This method has no catch of its own, so a direct caller gets the raw unchecked exception
     * rather than AdvertisementException.
     */
    public static void validateAd(Advertisement ad)
    {
        // The null check on the ad comes first, because every later line calls a getter on it.
        requireNotNull(ad, "Ad");
        requireNonEmpty(ad.getId(), "Ad id");
        requireNonEmpty(ad.getVisualizationUrl(), "Ad visualization url");
        requireNotNull(ad.getVisualizationUrl(), "Ad visualization url");

        requireNonEmpty(ad.getRegisterClickUrl(), "Ad register click url");
        requireNotNull(ad.getRegisterClickUrl(), "Ad register click url");

        requireNonEmpty(ad.getBackToApplicationUrl(), "Ad back to application url");
        requireNotNull(ad.getBackToApplicationUrl(), "Ad back to application url");

        requireNotNull(ad.getType(), "Ad type");
    }


    /**
     * A null view passes, so an element missing from the layout is allowed here; only a present
     * view of the wrong class fails.
     */
    private static void requireImageView(View view, String errorMessage)
    {
        if (view != null && !(view instanceof ImageView))
        {
            throw new IllegalArgumentException("Invalid image view type." + errorMessage + " must be a subclass of "
                    + ImageView.class.getCanonicalName());
        }
    }

    /**
     * Like requireImageView: an absent element passes and a present element must be a TextView
     * subclass.
     */
    private static void requireTextView(View view, String errorMessage)
    {
        if (view != null && !(view instanceof TextView))
        {
            throw new IllegalArgumentException("Invalid text view type." + errorMessage + " must be a subclass of "
                    + TextView.class.getCanonicalName());
        }
    }

    private static void requireNotificationType(AdType adType)
    {
        if (!adType.isNotification())
        {
            throw new IllegalArgumentException("Notification ad type invalid/missing on validation case " + adType.getValue());
        }
    }

    private static void requireDisplayType(AdType adType)
    {
        if (!adType.isDisplay())
        {
            throw new IllegalArgumentException("Display ad type invalid/missing on validation case " + adType.getValue());
        }
    }

    private static void requireNativeType(AdType adType)
    {
        if (!adType.isNative())
        {
            throw new IllegalArgumentException("Native ad type invalid/missing on validation case " + adType.getValue());
        }
    }

    private static void requireCustomType(AdType adType)
    {
        if (!adType.isCustom())
        {
            throw new IllegalArgumentException("Custom ad type invalid/missing on validation case " + adType.getValue());
        }
    }


    /**
     * Display views need no layout check, native views go through validateNativeView, and every
     * other type is rejected. Failures here are rethrown as AdvertisementRequestException.
     */
    public static void validateAdView(AdView adView) throws AdvertisementException
    {
        try
        {
            requireNotNull(adView, "Advertisement View");

            requireNotNull(adView.getType(), "AdType");

            if (adView.getType().isNative())
            {
                // AdView is passed as a plain View, so the native layout rules apply to its
                // children.
                validateNativeView(adView);
            }
            else if (!adView.getType().isDisplay())
            {
                throw new IllegalArgumentException("Invalid advertisement type received");
            }
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementRequestException("Advertisement request has failed: " + e.toString(), e);
        }
    }

    /**
     * A title and at least one of image or icon are required. The other elements are optional, but
     * each one that is present is type-checked. A null view ends up as AdvertisementException
     * through the caught NullPointerException.
     */
    public static void validateNativeView(View view) throws AdvertisementException
    {
        try
        {
            if (view.findViewById(R.id.ilm_title) == null)
            {
                throw new IllegalArgumentException("'Title' is required");
            }
            // Example: a layout with an icon but no image passes this step, and the icon must then
            // be an ImageView.
            if (view.findViewById(R.id.ilm_image) == null && view.findViewById(R.id.ilm_icon) == null)
            {
                throw new IllegalArgumentException("'Image' or 'Icon' is required");
            }

            requireTextView(view.findViewById(R.id.ilm_call_to_action),
                    "'Call to Action' must extend from TextView");

            requireTextView(view.findViewById(R.id.ilm_title),
                    "'Title' must be a TextView");

            requireTextView(view.findViewById(R.id.ilm_description),
                    "'Description' must be a TextView");

            requireTextView(view.findViewById(R.id.ilm_highlight),
                    "'Highlight' must be a TextView");
            requireTextView(view.findViewById(R.id.ilm_offer),
                    "'Offer' must be a TextView");
            requireTextView(view.findViewById(R.id.ilm_expiration),
                    "'Expiration' must be a TextView");

            requireImageView(view.findViewById(R.id.ilm_image),
                    "'Image' must be a ImageView");
            requireImageView(view.findViewById(R.id.ilm_icon),
                    "'Icon' must be a ImageView");

        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            throw new AdvertisementException("Invalid Native AdView: " + e.toString(), e);
        }
    }

}
