package com.nornera.android.mediation.google.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the images of a map of URLs in the background and hands them to the listener as
 * drawables under the same keys, on the main thread; an image that can't be had fails them all.
 */
public class DownloadDrawablesAsync extends AsyncTask<HashMap<String, URL>, Void, HashMap<String, Drawable>>
{
    private final DrawableDownloadListener listener;

    public DownloadDrawablesAsync(DrawableDownloadListener listener)
    {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected HashMap<String, Drawable> doInBackground(HashMap<String, URL>... urls)
    {
        HashMap<String, Drawable> drawables = new HashMap<>();
        for (Map.Entry<String, URL> entry : urls[0].entrySet())
        {
            try (InputStream in = entry.getValue().openStream())
            {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null)
                {
                    return null;
                }
                drawables.put(entry.getKey(), new BitmapDrawable(Resources.getSystem(), bitmap));
            }
            catch (IOException e)
            {
                return null;
            }
        }
        return drawables;
    }

    @Override
    protected void onPostExecute(HashMap<String, Drawable> drawables)
    {
        if (drawables != null)
        {
            listener.onDownloadSuccess(drawables);
        }
        else
        {
            listener.onDownloadFailure();
        }
    }
}
