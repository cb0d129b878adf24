/*
 * Loads remote bitmaps into ImageView instances and keeps the per-view state as view tags rather
 * than in fields. ImageRequest.into calls startRequest, which returns early when the view's URL
 * tag already holds the same url. Otherwise it cancels whatever earlier request is tagged on the
 * view and records the new url and user listener. A cached bitmap at least as large as the view's
 * measured size is shown directly; otherwise RequestApi.requestBitmap is started with an
 * ImageLoadListener. That listener only caches and shows its result while the view's URL tag still
 * matches, so a view reused for another url drops stale results.
 */
package com.nornera.android.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.core.Environment;
import com.nornera.android.core.R;
import com.nornera.android.core.RequestApi;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.ContextHolder;

@TargetApi(14)
public final class ImageViewDownloadManager {

    private static final String TAG = LogHelper.getTag(ImageViewDownloadManager.class);

    /**
     * Each key stores one piece of request state on the ImageView itself, so a later startRequest
     * on the same view can find and replace the earlier request's work.
     */
    private static final int URL_TAG_KEY = R.id.ilm_private_id_url;
    private static final int RECYCLED_TAG_KEY = R.id.ilm_private_id_recycled;
    private static final int PLACEHOLDER_TAG_KEY = R.id.ilm_private_id_placeholder;
    private static final int REQUEST_TAG_KEY = R.id.ilm_private_id_request;
    private static final int REQUEST_LISTENER_TAG_KEY = R.id.ilm_private_id_request_listener;
    private static final int USER_LISTENER_TAG_KEY = R.id.ilm_private_id_user_listener;

    /**
     * Creates {@link ImageRequest} and bind the {@link Context}.
     *
     * @param context
     * @return {@link ImageRequest}
     */
    public static ImageRequest with(Context context) {
        return new ImageRequest(context);
    }

    /**
     * Sets the max memory usage for memory cache.
     *
     * @param maxMemorySize
     */
    public static void setMaxMemoryCacheSize(int maxMemorySize) {
        // Uses the context from ContextHolder because no request context is available here.
        MemoryCache.getInstance(ContextHolder.getContext()).setMaxMemorySize(maxMemorySize);
    }

    /**
     * Clears the memory cache.
     */
    public static void clearMemoryCache() {
        MemoryCache.getInstance(ContextHolder.getContext()).clear();
    }

    /**
     * Starts the request.
     *
     * @param request
     * @return True if content downloading started and false otherwise.
     */
    static boolean startRequest(@NonNull final ImageRequest request) {
        // Any Throwable, such as the NullPointerException from a url that was never set through
        // load, is reported to CriticalErrorManager and the method returns false.
        try {
            final ImageView imageView = request.getImageView();

            String url = request.getUrl();
            final RequestListener listener = request.getListener();

            // if requested image is already downloading then nothing more will happen
            if (url.equals(imageView.getTag(URL_TAG_KEY))) {
                // The URL tag is cleared when a download is delivered or fails, but a cache hit
                // leaves it set, so repeating the same url on that view after a cache hit returns
                // here.
                return false;
            }

            // set the drawable/bitmap to ImageView
            ThreadPool.executeInMain(new Runnable() {
                @Override
                public void run() {
                    // always set a null drawable so the width/height will be zero
                    imageView.setImageDrawable(null);
                    // measure width and height of imageView without constraints
                    imageView.measure(0, 0);

                    if (request.isShowPlaceholderImage()) {
                        setDrawableOnMain(imageView, request.getPlaceholderDrawable());
                    }
                }
            });

            // The old request's listener is cancelled before the new url tag is written, and
            // ImageLoadListener later compares its own url against this tag to decide whether its
            // result still belongs to the view.
            cancelPendingRequest(imageView);
            setUrlTag(imageView, url);
            setUserListenerTag(imageView, listener);
            markRecycled(imageView);

            Bitmap bitmap = null;
            if (request.isMemoryCacheEnabled()) {
                // check cache for any finished download for this image
                bitmap = MemoryCache.getInstance(request.getContext()).get(url);
            }

            // if the cached bitmap width and height are bigger or equals to the imageView dimensions
            // set the bitmap to imageView and stop the download.
            // Else start a new download.
            if (bitmap != null && (bitmap.getWidth() >= imageView.getMeasuredWidth() && bitmap.getHeight() >= imageView.getMeasuredHeight())) {
                imageView.setImageBitmap(bitmap);

                // downloading not started
                return false;
            }

            // The listener is tagged on the view so the next startRequest on this view can cancel
            // it through cancelPendingRequest.
            final ImageLoadListener imageLoadListener = new ImageLoadListener(request, url);
            imageView.setTag(REQUEST_LISTENER_TAG_KEY, imageLoadListener);

            Request bitmapRequest = RequestApi.requestBitmap(request.getContext(), url, imageLoadListener, url, request);

            // The returned Request is kept on the view so cancelPendingRequest can cancel the
            // network work later.
            imageView.setTag(REQUEST_TAG_KEY, bitmapRequest);

            // downloading started
            return true;
        } catch (Throwable e) {
            CriticalErrorManager.notifyError(TAG, e, Environment.CoreModulesManager.SDK, true);
        }

        return false;
    }

    /**
     * Request.cancel is handed to ThreadPool.executeInBackground, but the listener's cancelled
     * flag is set at once on the calling thread, so a result arriving before the background cancel
     * runs is still dropped; any error is ignored.
     */
    private static void cancelPendingRequest(@NonNull final ImageView view) {
        try {
            final Request request = (Request) view.getTag(REQUEST_TAG_KEY);
            if (request != null) {
                ThreadPool.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        request.cancel();
                    }
                });
            }

            ImageLoadListener loadListener = (ImageLoadListener) view.getTag(REQUEST_LISTENER_TAG_KEY);
            if (loadListener != null) {
                loadListener.cancel();
            }

        } catch (Throwable e) {
            // Do nothing.
        }
    }

    private static void setUserListenerTag(@NonNull ImageView view, @NonNull RequestListener<Void> listener) {
        view.setTag(USER_LISTENER_TAG_KEY, listener);
    }

    private static void setUrlTag(@NonNull ImageView view, @NonNull String url) {
        view.setTag(URL_TAG_KEY, url);
    }

    /**
     * Only the first call for a view sets the recycled tag and saves the current drawable's
     * ConstantState under PLACEHOLDER_TAG_KEY; later calls find the tag and change nothing.
     */
    private static void markRecycled(@NonNull ImageView view) {
        try {
            boolean wasRecycled = view.getTag(RECYCLED_TAG_KEY) != null;
            if (!wasRecycled) {
                view.setTag(RECYCLED_TAG_KEY, true);
                Drawable drawable = view.getDrawable();
                if (drawable != null) {
                    view.setTag(PLACEHOLDER_TAG_KEY, drawable.getConstantState());
                }
            }
        } catch (Throwable e) {
            // Do nothing.
        }
    }

    /**
     * If setting the drawable throws, the view is made fully transparent instead.
     */
    private static void setDrawableOnMain(@NonNull final ImageView imageView, final Drawable drawable) {
        ThreadPool.executeInMain(new Runnable() {
            @Override
            public void run() {
                try {
                    imageView.setImageDrawable(drawable);
                    fadeIn(imageView, false);
                } catch (Throwable t) {
                    fadeOut(imageView, false);
                }
            }
        });
    }

    /**
     * When showErrorImage is set, the error drawable is shown at full alpha; otherwise the view
     * stays in place with alpha 0.
     */
    private static void showRequestDrawable(@NonNull final ImageRequest request) {
        ThreadPool.executeInMain(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageView imageView = request.getImageView();
                    if (request.isShowErrorImage()) {
                        imageView.setImageDrawable(request.getErrorDrawable());
                        fadeIn(imageView, false);
                    } else {
                        fadeOut(imageView, false);
                    }
                } catch (Throwable t) {
                    fadeOut(request.getImageView(), false);
                }
            }
        });
    }

    /**
     * The animated path cancels any running animation and animates from 0 to 1; every call in this
     * class passes false, so alpha is set directly.
     */
    private static void fadeIn(@NonNull ImageView view, boolean animated) {
        if (animated) {
            ViewPropertyAnimator animate = view.animate();
            animate.cancel();
            view.setAlpha(0.0F);
            animate.alpha(1.0F).start();
        } else {
            view.setAlpha(1.0F);
        }
    }

    private static void fadeOut(ImageView view, boolean animated) {
        if (animated) {
            ViewPropertyAnimator animate = view.animate();
            animate.cancel();
            animate.alpha(0.0F).start();
        } else {
            view.setAlpha(0.0F);
        }
    }

    /**
     * The listener is read from the view's tag when the runnable runs, so it is the one stored by
     * the most recent startRequest on that view.
     */
    private static void notifyFailed(@NonNull final ImageView imageView, final NorneRaException error) {
        ThreadPool.executeInMain(new Runnable() {
            @Override
            public void run() {
                RequestListener listener = (RequestListener) imageView.getTag(USER_LISTENER_TAG_KEY);
                if (listener != null) {
                    listener.onRequestFailed(error);
                }
            }
        });
    }

    private static void notifyFinished(@NonNull final ImageView imageView) {
        ThreadPool.executeInMain(new Runnable() {
            @Override
            public void run() {
                RequestListener listener = (RequestListener) imageView.getTag(USER_LISTENER_TAG_KEY);
                if (listener != null) {
                    listener.onRequestFinished(null);
                }
            }
        });
    }

    /**
     * Receives the bitmap callback for one url on one ImageRequest and is tagged on the view so a
     * later request can cancel it.
     */
    private static class ImageLoadListener implements RequestListener<Bitmap> {

        private final ImageRequest request;
        private final String url;
        /**
         * Volatile so that a cancel() made on one thread is seen by callbacks running on another.
         */
        private volatile boolean cancelled;

        ImageLoadListener(ImageRequest request, String url) {
            this.request = request;
            this.url = url;
            this.cancelled = false;
        }

        @Override
        public void onRequestFinished(Bitmap bitmap) {
            onBitmapLoaded(bitmap);
        }

        /**
         * Results are dropped when this listener was cancelled or the view's URL tag no longer
         * equals this url. For example, if a view started with url A and was then given url B, A's
         * listener was cancelled and the tag holds B, so A's bitmap is neither cached nor shown.
         */
        public void onBitmapLoaded(final Bitmap bitmap) {
            if(cancelled) {
                return;
            }
            try {
                final ImageView view = request.getImageView();

                if (view != null && view.getTag(URL_TAG_KEY) != null && view.getTag(URL_TAG_KEY).equals(url)) {
                    // Clearing the tag lets a later request for the same url start a new load
                    // instead of returning false at the duplicate check.
                    view.setTag(URL_TAG_KEY, null);

                    if (request.isMemoryCacheEnabled()) {
                        // cache bitmap
                        MemoryCache.getInstance(request.getContext()).put(url, bitmap);
                    }

                    ThreadPool.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because cancel() can run between posting this runnable
                            // and its execution.
                            if(cancelled) {
                                return;
                            }
                            try {
                                view.setImageBitmap(bitmap);
                            } catch (Throwable e) {
                                Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: " + NorneRaException.getFormattedMessage(e));
                                showRequestDrawable(request);
                            }
                            // Runs whether or not setImageBitmap succeeded.
                            notifyFinished(view);
                        }
                    });

                }
            } catch (Throwable e) {
                // Any failure while handling the result shows the error drawable or hides the
                // view, passes a wrapped NorneRaException to the user listener, and reports it as
                // a critical error.
                ImageView view = request.getImageView();
                if (view != null) {
                    showRequestDrawable(request);
                    notifyFailed(view, new NorneRaException("Unhandled error in ImageView loading", e));
                    CriticalErrorManager.notifyError(TAG, e, Environment.CoreModulesManager.SDK, true);
                }
            }
        }

        @Override
        public void onRequestFailed(NorneRaException error) {
            if(cancelled) {
                return;
            }
            // Only NorneRaUnhandledException is reported to CriticalErrorManager; other errors
            // just reach the user listener.
            if (error instanceof NorneRaUnhandledException) {
                if(request != null) {
                    CriticalErrorManager.notifyError(TAG, error, Environment.CoreModulesManager.SDK, true);
                }
            }

            if(request != null) {
                // The tag is cleared only if it still holds this url, so a newer request's tag on
                // the same view is left alone.
                if (url.equals(request.getImageView().getTag(URL_TAG_KEY))) {
                    request.getImageView().setTag(URL_TAG_KEY, null);
                }
                showRequestDrawable(request);
                notifyFailed(request.getImageView(), error);
            }
        }

        public void cancel() {
            cancelled = true;
        }
    }

}
