package com.nornera.android.core.communication.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornera.android.core.util.Holder;
import com.nornera.android.core.util.ThreadPool;

import java.lang.reflect.Constructor;

/**
 * Fetches and caches the default WebView User-Agent, using a different approach for each platform
 * level.
 */
public final class WebViewHelper
{
    private WebViewHelper()
    {
    }

    /**
     * Read and written under the class lock through the synchronized method. After the first value
     * is found it is kept for the life of the process.
     */
    private static String cachedUserAgent;

    /**
     * Returns the default User Agent String. This method wraps WebSettings.getDefaultUserAgent(context) and falls back
     * to reflection or a WebView created on the main thread on older versions. The result is cached.
     *
     * @return Default User-Agent String
     */
    public static synchronized String getDefaultUserAgentString(final Context context)
    {
        if (cachedUserAgent == null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                cachedUserAgent = UserAgentApi17.getDefaultUserAgent(context);
            }
            else
            {
                try
                {
                    // Before API 17 there is no public getter, so the hidden WebSettings
                    // constructor is called through reflection.
                    Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                    constructor.setAccessible(true);
                    WebSettings settings;
                    try
                    {
                        settings = constructor.newInstance(context, null);
                        cachedUserAgent = settings.getUserAgentString();
                    }
                    finally
                    {
                        // Accessibility is reset even when construction throws.
                        constructor.setAccessible(false);
                    }
                }
                catch (Exception e)
                {
                    // Last resort: a real WebView must be created on the main thread. On the main
                    // thread it is created directly; any other calling thread waits until that
                    // task has finished.
                    if (Looper.myLooper() == Looper.getMainLooper())
                    {
                        cachedUserAgent = new WebView(context).getSettings().getUserAgentString();
                        return cachedUserAgent;
                    }
                    final Holder<Boolean> pending = new Holder<>(true);
                    ThreadPool.executeInMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                cachedUserAgent = new WebView(context).getSettings().getUserAgentString();
                            }
                            finally
                            {
                                synchronized (pending)
                                {
                                    pending.set(false);
                                    pending.notifyAll();
                                }
                            }
                        }
                    });
                    synchronized (pending)
                    {
                        // The loop guards against spurious wakeups. An interrupt is swallowed and
                        // the wait resumes, so the method returns only once the task has finished.
                        while (pending.get())
                        {
                            try
                            {
                                pending.wait();
                            }
                            catch (InterruptedException ignored){}
                        }
                    }
                }
            }
        }

        return cachedUserAgent;
    }

    /**
     * The API 17 call sits in its own class, so older runtimes never resolve
     * WebSettings.getDefaultUserAgent when loading WebViewHelper.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static class UserAgentApi17
    {
        static String getDefaultUserAgent(Context context)
        {
            return WebSettings.getDefaultUserAgent(context);
        }
    }
}
