package com.nornera.android.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

/**
 * <p>Makes the operating system aware of the new image,
 * by performing a media scan on a specific file.
 * </p>
 *
 */
public class MediaScanner {

    /**
     * Application context
     */
    @VisibleForTesting
    protected final Context mContext;

    /**
     * The absolute path to the file, including name of file with extension
     */
    @VisibleForTesting
    final String filePath;

    /**
     * The type of the media asset, e.g. gif, jpg, etc. Optional.
     */
    @VisibleForTesting
    final String mimeType;

    /**
     * Scanner connection client
     */
    private MediaScannerConnection connection;

    /**
     * Without a MIME type, the scanner infers the type from the file extension.
     */
    public MediaScanner(@NonNull Context context, @NonNull String filePath) {
        this(context, filePath, null);
    }

    /**
     * Creates the scanner request
     *
     * @param filePath The absolute path to the file, including name of file with extension.
     * @param mimeType the type of the file's media asset, e.g. gif, jpg, etc. Optional
     */
    MediaScanner(@NonNull Context context, @NonNull String filePath, @Nullable String mimeType) {
        mContext = context;
        this.filePath = filePath;
        this.mimeType = mimeType;
    }

    /**
     * Sends the scan request to the media scanner
     *
     * @param listener an optional listener that will get the result.
     * @return true if sent, false otherwise (e.g. already sent).
     */
    public boolean scan(@Nullable MediaScanner.OnMediaScanListener listener) {

        // One scan per instance: the connection is never cleared, so later calls return false even
        // after completion.
        if (connection != null) {
            return false;
        }

        connection = new MediaScannerConnection(mContext, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                // The scan is requested only once the connection to the scanner is up.
                connection.scanFile(filePath, mimeType);
            }

            public void onScanCompleted(String path, Uri uri) {

                // Disconnects before notifying, so the listener runs after the connection is
                // released.
                connection.disconnect();

                if (listener != null) {
                    // A null uri means the scanner did not register the file.
                    if (uri == null) {
                        listener.onFailure();
                    } else {
                        listener.onMediaScanned(path);
                    }
                }
            }
        });

        connection.connect();

        return true;
    }

    /**
     * Listener for MediaScanner service
     */
    public interface OnMediaScanListener {
        /**
         * Called when the media was found
         *
         * @param path the path to the media file
         */
        void onMediaScanned(final String path);

        /**
         * Called when the media wasn't found
         */
        void onFailure();
    }

}
