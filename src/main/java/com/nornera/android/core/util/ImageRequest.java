package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nornera.android.core.communication.interfaces.RequestListener;

/**
 * Represents a request to download a {@link android.graphics.Bitmap} into an
 * {@link ImageView}.
 * Downloaded images can be kept in a memory cache.
 */
public class ImageRequest {

    /* Service variables */
    private ImageView imageView;
    private String url;
    private Context context;

    /* Options */
    private RequestListener<Void> listener;
    private int maxHeight;
    private int maxWidth;
    private Drawable placeholderDrawable;
    private Drawable errorDrawable;
    private boolean showPlaceholderImage;
    private boolean showErrorImage;
    private boolean memoryCacheEnabled;

    /**
     * Constructs the request and binds the {@link Context}.
     *
     * @param context
     */
    ImageRequest(Context context) {
        this.url = null;
        this.placeholderDrawable = null;
        this.errorDrawable = null;
        this.showPlaceholderImage = false;
        this.showErrorImage = false;
        this.listener = null;
        this.context = context;
        // The memory cache is on by default. The placeholder and error images stay hidden, even
        // when their drawables are set, until their show flags are turned on.
        this.memoryCacheEnabled = true;

        // Screen metrics are read once here, so later maxWidth or maxHeight calls override them.
        // On a 1080x1920 display the defaults are 1080 and 1920. Without a context the screen
        // cannot be read, so both bounds fall back to Integer.MAX_VALUE.
        if (context != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            this.maxWidth = metrics.widthPixels;
            this.maxHeight = metrics.heightPixels;
        } else {
            this.maxWidth = Integer.MAX_VALUE;
            this.maxHeight = Integer.MAX_VALUE;
        }
    }

    /**
     * Sets the url of the image.
     *
     * @param url
     * @return {@link ImageRequest} for chaining.
     */
    public ImageRequest load(String url) {
        // Whitespace-only urls such as "   " are rejected as well as null. The url stays null
        // until this is called.
        if (url == null || url.trim().length() == 0) {
            throw new IllegalArgumentException("Url must not be empty.");
        }

        this.url = url;
        return this;
    }

    /**
     * Set the max possible height of the image.
     *
     * @param maxHeight
     * @return {@link ImageRequest} for chaining.
     */
    public ImageRequest maxHeight(int maxHeight) {
        // Stored as given, without range checks. It replaces the screen-height default from the
        // constructor.
        this.maxHeight = maxHeight;
        return this;
    }

    /**
     * Set the max possible width of the image.
     *
     * @param maxWidth
     * @return {@link ImageRequest} for chaining.
     */
    public ImageRequest maxWidth(int maxWidth) {
        // Stored as given, without range checks. It replaces the screen-width default from the
        // constructor.
        this.maxWidth = maxWidth;
        return this;
    }

    /**
     * Set the placeholder that will be shown at the {@link ImageView}
     * while the image is downloading.
     *
     * @param placeholderDrawable
     * @return {@link ImageRequest} for chaining.
     */
    public ImageRequest placeholderDrawable(Drawable placeholderDrawable) {
        // Only shown when showPlaceholderImage(true) is also set. A null drawable clears the view
        // instead.
        this.placeholderDrawable = placeholderDrawable;
        return this;
    }

    /**
     * Set the error image that will be shown at the {@link ImageView} in case
     * of network or disk error.
     *
     * @param errorDrawable
     * @return {@link ImageRequest} for chaining.
     */
    public ImageRequest errorDrawable(Drawable errorDrawable) {
        // Only shown when showErrorImage(true) is also set.
        this.errorDrawable = errorDrawable;
        return this;
    }

    /**
     * Set if the placeholder image will be shown at the {@link ImageView}
     * while the image is downloading.
     *
     * @param showPlaceholderImage
     * @return {@link ImageRequest} for chaining.
     */
    public ImageRequest showPlaceholderImage(boolean showPlaceholderImage) {
        this.showPlaceholderImage = showPlaceholderImage;
        return this;
    }

    /**
     * Set if the error image will be shown at the {@link ImageView} in case
     * of network or disk error.
     *
     * @param showErrorImage
     * @return {@link ImageRequest} for chaining.
     */
    public ImageRequest showErrorImage(boolean showErrorImage) {
        this.showErrorImage = showErrorImage;
        return this;
    }

    /**
     * Sets the {@link ImageView} that the image will be displayed after
     * downloaded. Starts the request.
     * <p>In case that the {@link ImageView} already displays the same
     * url that is passed to the request, the image will not start be
     * downloaded again.<p>
     *
     * @param imageView
     * @return True if image started loading, false otherwise.
     */
    public boolean into(@NonNull ImageView imageView) {
        // Options are read from this object when the request starts and again when the download
        // completes or fails, so changing an option after this call can still affect the outcome.
        this.imageView = imageView;
        return ImageViewDownloadManager.startRequest(this);
    }

    /**
     * Set the {@link RequestListener} callback to the request.
     *
     * @param listener
     * @return {@link ImageRequest} for chaining.
     */
    public ImageRequest listener(RequestListener<Void> listener) {
        // A null listener is allowed. The manager checks for null before notifying it.
        this.listener = listener;
        return this;
    }

    /**
     * Enable or disable in memory cache for this request.
     *
     * @param memoryCacheEnable
     * @return {@link ImageRequest} for chaining.
     */
    public ImageRequest memoryCacheEnable(boolean memoryCacheEnable) {
        // Turning this off skips both the cache lookup before the download and storing the bitmap
        // after it.
        this.memoryCacheEnabled = memoryCacheEnable;
        return this;
    }

    /**
     * Returns the ImageView where the image will be shown.
     *
     * @return {@link ImageView} or null if not set.
     */
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Returns the max width of image.
     *
     * @return int representing width, which defaults to the screen width, or integer max without a context.
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Returns the max height of image.
     *
     * @return int representing height, which defaults to the screen height, or integer max without a context.
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Returns the drawable image showing while the image is downloading.
     *
     * @return {@link Drawable} or null if not set.
     */
    Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    /**
     * Returns the drawable image showing in case of an error in download.
     *
     * @return {@link Drawable} or null if not set.
     */
    Drawable getErrorDrawable() {
        return errorDrawable;
    }

    /**
     * Returns the setting if placeholder drawable will be shown or not.
     *
     * @return boolean if placeholder drawable will be show or not.
     */
    boolean isShowPlaceholderImage() {
        return showPlaceholderImage;
    }

    /**
     * Returns the setting if error drawable will be shown or not.
     *
     * @return boolean if error drawable will be show or not.
     */
    boolean isShowErrorImage() {
        return showErrorImage;
    }

    /**
     * Returns the image url.
     *
     * @return String representing the image url or null if not set.
     */
    protected String getUrl() {
        return url;
    }

    /**
     * Returns the {@link RequestListener}.
     *
     * @return {@link RequestListener} object or null if not set.
     */
    protected RequestListener<Void> getListener() {
        return listener;
    }

    /**
     * Returns the {@link Context}.
     *
     * @return {@link Context} or null if not set.
     */
    protected Context getContext() {
        return context;
    }

    /**
     * Check if the memory cache is enabled for this request,
     *
     * @return true for enabled and false for disabled.
     */
    boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }
}
