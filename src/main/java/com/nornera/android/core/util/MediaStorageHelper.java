package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.permissions.PermissionsHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Handles media storage operations
 */
public class MediaStorageHelper {

    /**
     * Check if media storage is ready to write files
     *
     * @param context Application context.
     * @param handler PermissionsHandler object
     * @return True if Media Storage is available for media writing, otherwise false.
     */
    public static boolean isAvailable(@NonNull Context context, PermissionsHandler handler) {
        // Storage must be mounted; otherwise the result is false regardless of permissions.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Below API 23 only the manifest grant is checked, and handler is not used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return Validator.hasStoragePermissionOnManifest(context);
            } else if (!handler.isPermissionDeniedForever(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                return Validator.writeExternalStoragePermission(context);
            }
        }

        return false;
    }

    /**
     * Writes a bitmap to the file system through an Stream.
     *
     * @param bmp The {@link Bitmap} to be written.
     * @param relativeFolder The relative path from the SD Card's root directory.
     * @param filename The name of the file to be written. Ending format must be included.
     * @param compressFormat The {@link android.graphics.Bitmap.CompressFormat}} of the {@link Bitmap} that will be persisted.
     * @param listener Optional listener to be called with the result.
     */
    public static void storeBitmap(@NonNull final Bitmap bmp, @NonNull final String relativeFolder,
                                   @NonNull final String filename, @NonNull final Bitmap.CompressFormat compressFormat,
                                   @Nullable final MediaStorageListener listener) {
        // All file work runs on a background thread, and listener callbacks arrive on that thread,
        // not the caller's.
        ThreadPool.executeInBackground(new Runnable() {
            @Override
            public void run() {
                ByteArrayInputStream is = null;
                FileOutputStream os = null;
                try {
                    File picturesDirectory = new File(Environment.getExternalStorageDirectory(), relativeFolder);
                    // mkdirs returns false when the folder already exists, so only a failure that
                    // leaves no directory is reported.
                    if (!picturesDirectory.mkdirs() && !picturesDirectory.isDirectory()) {
                        reportFailure("Picture directory can not be created.");
                        return;
                    }

                    File newImageFile = new File(picturesDirectory, filename);
                    // Never overwrites: an existing file or folder with that name fails the call.
                    if (newImageFile.isDirectory() || newImageFile.exists()) {
                        reportFailure("Path already exists.");
                        return;
                    }

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The bitmap is compressed fully into memory before the file is opened, so if
                    // compression throws, no file is created. Quality 100 is ignored by lossless
                    // formats such as PNG.
                    bmp.compress(compressFormat, 100, bos);
                    is = new ByteArrayInputStream(bos.toByteArray());
                    os = new FileOutputStream(newImageFile);

                    StreamHelper.copy(is, os);

                    if (listener != null) {
                        listener.onSuccess(newImageFile.getPath());
                    }
                } catch (Exception e) {
                    // Exceptions from compression, file creation or copying reach the listener as
                    // NorneRaException. One thrown by onSuccess lands here too, so onFailure
                    // can follow onSuccess.
                    reportFailure("Bitmap storage has failed. " + e.getMessage());
                } finally {
                    StreamHelper.close(is);
                    StreamHelper.close(os);
                }
            }

            private void reportFailure(String message) {
                if (listener != null) {
                    listener.onFailure(new NorneRaException(message));
                }
            }
        });
    }

    /**
     * Receives the result of a bitmap storage operation.
     */
    public interface MediaStorageListener {

        /**
         * @param path The file system path where the file was written.
         */
        void onSuccess(String path);

        /**
         * @param exception The {@link NorneRaException} of failure.
         */
        void onFailure(NorneRaException exception);

    }

}
