package com.nornera.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Utility for Intent operations
 */
public final class IntentUtils
{

    /**
     * Private constructor
     */
    private IntentUtils()
    {
    }

    /**
     * Returns an intent to launch the main activity.
     */
    public static Intent getIntentForMainActivity(Context context)
    {

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; the
        // same rule applies to every builder below.
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Returns an intent to open a link
     */
    @NonNull
    public static Intent getIntentForUri(Context context, String uri)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Returns an intent suitable to video play
     *
     * @param context the application context
     * @param videoUrl the video file url ending with file extension so the app can play it.
     */
    @NonNull
    public static Intent getIntentForVideo(Context context, String videoUrl)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = buildMimeType("video/*", MimeTypeMap.getFileExtensionFromUrl(videoUrl));
        intent.setDataAndType(Uri.parse(videoUrl), mimeType);

        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Returns an intent suitable to open a local image
     *
     * @param context the application context
     * @param imageUri {@link Uri} ending with file extension so the app can open it.
     */
    @NonNull
    public static Intent getIntentForImage(Context context, Uri imageUri)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = buildMimeType("image/*", MimeTypeMap.getFileExtensionFromUrl(imageUri.toString()));
        intent.setDataAndType(imageUri, mimeType);

        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Replaces the wildcard with the extension and lower-cases the result. A null or empty
     * extension returns base unchanged.
     */
    private static String buildMimeType(@NonNull String base, @Nullable String extension)
    {
        return TextUtils.isEmpty(extension) ? base : base.replace("*", extension).toLowerCase(Locale.US);
    }
}
