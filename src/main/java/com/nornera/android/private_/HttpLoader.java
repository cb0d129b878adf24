package com.nornera.android.private_;

import android.content.Context;
import android.graphics.Bitmap;

import com.nornera.android.core.RequestApi;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Fetches a web resource for the ad views: a page or script as text, or an image as a Bitmap.
 * Results arrive on a background thread.
 */
public final class HttpLoader
{
    private HttpLoader()
    {
    }

    /**
     * Fetches the URL as what the callback takes: a Bitmap for a LoadCallback&lt;Bitmap&gt;, the
     * text otherwise.
     */
    @SuppressWarnings("unchecked")
    public static <T> void load(Context context, String url, LoadCallback<T> callback)
    {
        if (Bitmap.class.equals(resultType(callback)))
        {
            RequestApi.requestBitmap(context, url, (RequestListener<Bitmap>) toListener(callback));
        }
        else
        {
            RequestApi.requestHtml(context, url, (RequestListener<String>) toListener(callback));
        }
    }

    /**
     * Fetches the URL as text.
     */
    public static void requestString(Context context, String url, LoadCallback<String> callback)
    {
        RequestApi.requestHtml(context, url, toListener(callback));
    }

    private static <T> RequestListener<T> toListener(final LoadCallback<T> callback)
    {
        return new RequestListener<T>()
        {
            @Override
            public void onRequestFinished(T response)
            {
                callback.onSuccess(response);
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                callback.onFailure(error);
            }
        };
    }

    /**
     * The type argument the callback's class gives LoadCallback.
     */
    private static Type resultType(LoadCallback<?> callback)
    {
        for (Type type : callback.getClass().getGenericInterfaces())
        {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == LoadCallback.class)
            {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return String.class;
    }
}
