/*
 * Downloads a push message's icon, and its banner when a banner URL is present, through
 * EngagementApi, and reports the result to an ImageLoadCallback. A CompletionCounter set to the
 * number of requests fires once every request has succeeded: it records the elapsed time through
 * EngagementEvents and then passes the built NotificationImages to onSuccess. The first error
 * cancels the collected requests and calls onError, and the shared AtomicBoolean stops later
 * errors from reporting again.
 */
package com.nornera.android.engagement.internal;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.Cancellable;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.core.private_.RequestListener;
import com.nornera.android.private_.CompletionCounter;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EngageImageLoader
{

    // region Constants

    private static final String TAG = LogHelper.getTag(EngageImageLoader.class);

    // endregion


    // region Variables

    private EngagementApi imageLoader;

    private EngagementEvents timeRecorder;

    // endregion


    // region Constructor

    public EngageImageLoader(EngagementApi imageLoader,
                             EngagementEvents timeRecorder)
    {
        this.imageLoader = imageLoader;
        this.timeRecorder = timeRecorder;
    }

    // endregion


    // region Public Methods

    public void loadImages(final PushMessage.Images images,
                           final ImageLoadCallback callback)
    {
        // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();
        // Shared by both error listeners, so that only one of them reports.
        final AtomicBoolean hasNotified = new AtomicBoolean(false);

        final NotificationImages.NotificationImagesBuilder builder =
                new NotificationImages.NotificationImagesBuilder();
        // The builder is filled by the success callbacks before the counter reaches zero, so build
        // sees every fetched bitmap.
        CompletionCounter completionListener = new CompletionCounter()
        {
            protected void onComplete()
            {
                long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                EngageImageLoader.this.timeRecorder.onResourceRequest(elapsedTime);
                if (callback != null)
                {
                    callback.onSuccess(builder.build());
                }
            }
        };

        // Collects each fetch's Cancellable, so notifyOnce can cancel the others after an error.
        final List<Cancellable> requestList = new ArrayList<>();

        // The count is 1 for the icon alone and 2 when a banner URL is set. With an empty banner
        // URL, the icon's single countDown completes the load.
        int expectedFinishedNumber = Validator.isNullOrEmpty(images.getBannerUrl()) ? 1 : 2;
        completionListener.setCount(expectedFinishedNumber);

        requestList.add(imageLoader.fetchBitmap(images.getIconUrl(), new RequestListener<Bitmap>()
        {
            @Override
            public void onSuccess(Bitmap bitmap)
            {
                builder.setIcon(bitmap);
                // Each success counts down once. An error never counts down, so onSuccess cannot
                // fire after a failed request.
                completionListener.countDown();
            }

            @Override
            public void onError(RequestError statusCode)
            {
                notifyOnce(callback, statusCode, hasNotified, requestList);
            }
        }));


        if (!Validator.isNullOrEmpty(images.getBannerUrl()))
        {
            requestList.add(imageLoader.fetchBitmap(images.getBannerUrl(), new RequestListener<Bitmap>()
            {
                @Override
                public void onSuccess(Bitmap bitmap)
                {
                    builder.setBanner(bitmap);
                    completionListener.countDown();
                }

                @Override
                public void onError(RequestError statusCode)
                {
                    notifyOnce(callback, statusCode, hasNotified, requestList);
                }
            }));
        }
    }

    // endregion


    // region Helpers

    private void notifyOnce(ImageLoadCallback callback,
                            RequestError statusCode,
                            AtomicBoolean hasNotified,
                            List<Cancellable> requestList)
    {
        // compareAndSet lets only the first caller through, even when both requests fail on
        // different threads.
        if (hasNotified.compareAndSet(false, true))
        {
            for (Cancellable request : requestList)
            {
                // Entries are null-checked before cancel is called on them.
                if (request != null)
                {
                    request.cancel();
                }
            }
            if (callback != null)
            {
                callback.onError(statusCode);
            }
        }
    }

    // endregion


    public interface ImageLoadCallback
    {
        /**
         * Receives the icon and, if one was requested, the banner.
         */
        void onSuccess(NotificationImages images);

        void onError(RequestError statusCode);
    }

}
