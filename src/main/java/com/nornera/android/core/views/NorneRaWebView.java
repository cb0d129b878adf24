/*
 * WebView subclass that fetches a URL with HttpLoader and then renders the returned HTML through
 * loadDataWithBaseURL, with a timeout timer restarted for each load. setWebViewClient only stores
 * the caller's client. A private WebViewClient installed in initialize forwards callbacks to it
 * and routes errors through notifyLoadError, which stops the timer and reports on the main thread.
 * Each load increments loadGeneration, and HttpLoader results are checked against the generation
 * captured when the load started, so a result from a superseded load is dropped. pageLoaded limits
 * onPageFinished to one report per load.
 */
package com.nornera.android.core.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.exception.AdvertisementRequestException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.AuthorizationException;
import com.nornera.android.private_.ConnectionChecker;
import com.nornera.android.private_.HttpLoader;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.private_.NetworkException;
import com.nornera.android.private_.RequestTimeoutException;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.core.util.TimeoutTimer;
import com.nornera.android.core.exception.NorneRaException;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * WebView that fetches pages through HttpLoader (pages asked for with extra headers through the
 * WebView itself) and enforces a load timeout. Failures are reported
 * through onReceivedError, and other callbacks go to the client given to setWebViewClient.
 */
public class NorneRaWebView
    extends WebView
{

  public static final String logTag = LogHelper.getTag(NorneRaWebView.class);
  /**
   * Static, so it is shared by every instance: the first constructed view runs
   * applyRenderingWorkaround and sets it, and later views skip the call whatever the SDK level.
   */
  protected static boolean webViewFixApplied = false;
  /**
   * Null means callbacks are not forwarded, and the should* methods fall back to WebViewClient's
   * defaults.
   */
  protected WebViewClient externalClient;
  /**
   * Cleared whenever content is handed to the WebView and set by the first onPageFinished, so
   * repeated finish callbacks for the same load are ignored.
   */
  protected boolean pageLoaded;
  /**
   * One timer is reused across loads; startLoadTimeout stops, resets and restarts it each time.
   */
  protected TimeoutTimer timeoutTimer;
  /**
   * Measured in seconds, because startLoadTimeout passes it with TimeUnit.SECONDS; initialize sets
   * it to 0.
   */
  private int loadTimeout;
  /**
   * Incremented for every load, so results of an earlier fetch can be told apart.
   */
  private volatile int loadGeneration;

  /**
   * Every constructor calls initialize after super, so the internal client and timer exist before
   * any load.
   */
  public NorneRaWebView(Context context)
  {
    super(context);
    initialize();
  }

  public NorneRaWebView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize();
  }

  public NorneRaWebView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initialize();
  }

  /**
   * The instanceof checks run in order and the first match wins; any other exception yields -1.
   * The codes match WebViewClient's ERROR_ constants, for example RequestTimeoutException gives
   * -8, the same as ERROR_TIMEOUT.
   */
  private static int toErrorCode(NorneRaException error)
  {
    int errorCode = -1;

    if (error instanceof RequestTimeoutException)
    {
      errorCode = -8;
    }
    else if (error instanceof AdvertisementRequestException)
    {
      errorCode = -12;
    }
    else if (error instanceof NetworkException)
    {
      errorCode = -6;
    }
    else if (error instanceof AuthorizationException)
    {
      errorCode = -4;
    }

    return errorCode;
  }

  private void initialize()
  {
    if (!webViewFixApplied)
    {
      applyRenderingWorkaround(getContext());
      webViewFixApplied = true;
    }

    timeoutTimer = new TimeoutTimer();
    loadTimeout = 0;

    // super is called here because this class's setWebViewClient override only stores
    // externalClient and would never install the internal client.
    super.setWebViewClient(new WebViewClient()
    {
      @Override
      public void onPageFinished(WebView view, String url)
      {
        // A later onPageFinished for the same load stops here until the next load clears
        // pageLoaded.
        if (pageLoaded)
        {
          return;
        }

        pageLoaded = true;

        // Check if timeout was not triggered
        if (timeoutTimer.isNotFiredAndStop() && externalClient != null)
        {
          externalClient.onPageFinished(view, url);
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
        // WebView errors take the same path as HttpLoader and timeout errors, so the timer is
        // stopped and the report is posted to the main thread.
        notifyLoadError(errorCode, description, failingUrl);
      }

      // This and each following callback pass straight through to externalClient when one is set,
      // and do nothing otherwise.
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        if (externalClient != null)
        {
          externalClient.onPageStarted(view, url, favicon);
        }
      }

      @Override
      @TargetApi(21)
      public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
      {
        if (externalClient != null)
        {
          externalClient.onReceivedClientCertRequest(view, request);
        }
      }

      @Override
      public void onFormResubmission(WebView view, Message dontResend, Message resend)
      {
        if (externalClient != null)
        {
          externalClient.onFormResubmission(view, dontResend, resend);
        }
      }

      @Override
      public void onLoadResource(WebView view, String url)
      {
        if (externalClient != null)
        {
          externalClient.onLoadResource(view, url);
        }
      }

      @Override
      public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
      {
        if (externalClient != null)
        {
          externalClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
      }

      @Override
      @TargetApi(12)
      public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
      {
        if (externalClient != null)
        {
          externalClient.onReceivedLoginRequest(view, realm, account, args);
        }
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
      {
        if (externalClient != null)
        {
          externalClient.onReceivedSslError(view, handler, error);
        }
      }

      @Override
      public void onScaleChanged(WebView view, float oldScale, float newScale)
      {
        if (externalClient != null)
        {
          externalClient.onScaleChanged(view, oldScale, newScale);
        }
      }

      @Override
      @TargetApi(21)
      public void onUnhandledInputEvent(WebView view, InputEvent event)
      {
        if (externalClient != null)
        {
          externalClient.onUnhandledInputEvent(view, event);
        }
      }

      @Override
      public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
      {
        if (externalClient != null)
        {
          externalClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
      }

      @Override
      public void onUnhandledKeyEvent(WebView view, KeyEvent event)
      {
        if (externalClient != null)
        {
          externalClient.onUnhandledKeyEvent(view, event);
        }
      }

      // The should* overrides return the external client's answer, or WebViewClient's default when
      // no client is set.
      @Override
      public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
      {
        if (externalClient != null)
        {
          return externalClient.shouldOverrideKeyEvent(view, event);
        }
        else
        {
          return super.shouldOverrideKeyEvent(view, event);
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        if (externalClient != null)
        {
          return externalClient.shouldOverrideUrlLoading(view, url);
        }
        else
        {
          return super.shouldOverrideUrlLoading(view, url);
        }
      }

      @Override
      @TargetApi(21)
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
      {
        if (externalClient != null)
        {
          return externalClient.shouldInterceptRequest(view, request);
        }
        else
        {
          return super.shouldInterceptRequest(view, request);
        }
      }

      @Override
      @TargetApi(11)
      public WebResourceResponse shouldInterceptRequest(WebView view, String url)
      {
        if (externalClient != null)
        {
          return externalClient.shouldInterceptRequest(view, url);
        }
        else
        {
          return super.shouldInterceptRequest(view, url);
        }
      }

    });
  }

  @Override
  public void loadUrl(final String url)
  {
    // Null headers send the load down the HttpLoader path.
    loadUrl(url, null);
  }

  public void loadUrl(final String url, Map<String, String> additionalHttpHeaders)
  {
    // startLoadTimeout increments loadGeneration before it is captured. If this call moves it from
    // 3 to 4 and another load bumps it to 5 before HttpLoader answers, the results for 4 are
    // discarded.
    startLoadTimeout(url);
    final int generation = loadGeneration;

    // HttpLoader cannot send extra headers, so a page asked for with them is fetched by the
    // WebView itself.
    if (additionalHttpHeaders != null && !additionalHttpHeaders.isEmpty())
    {
      // The WebView fetches this page itself, so the flag is reset here instead of in
      // loadContentInternal.
      pageLoaded = false;
      super.loadUrl(url, additionalHttpHeaders);
      return;
    }

    HttpLoader.load(getContext(), url, new LoadCallback<String>()
    {
      @Override
      public void onSuccess(final String content)
      {
        // The content is posted to the main thread before the WebView is touched. The generation
        // is checked inside the runnable, so a load started between the callback and the post also
        // discards it.
        ThreadUtils.runOnMainThread(new Runnable()
        {
          @Override
          public void run()
          {
            if (generation == loadGeneration)
            {
              loadContentInternal(url, content, "text/html", "UTF-8", null);
            }
          }
        });
      }

      @Override
      public void onError(NorneRaException error)
      {
        // notifyLoadError posts to the main thread itself, so the generation is compared on the
        // callback thread.
        if (generation == loadGeneration)
        {
          notifyLoadError(toErrorCode(error), error.getMessage(), url);
        }
      }
    });
  }

  public void loadData(String data, String mimeType, String encoding)
  {
    // Passing a null base URL routes this call through the timeout and connectivity check as well.
    loadDataWithBaseURL(null, data, mimeType, encoding, null);
  }

  @Override
  public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
  {
    // On a timeout, baseUrl is reported as the failing URL, so that report may carry null.
    startLoadTimeout(baseUrl);
    loadContentInternal(baseUrl, data, mimeType, encoding, historyUrl);
  }

  /**
   * Content arriving after the timeout fired, such as a slow HttpLoader result, is dropped here
   * because the timeout error was already reported.
   */
  private void loadContentInternal(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
  {
    if (timeoutTimer.isFired())
    {
      return;
    }

    if (!ConnectionChecker.isConnected(getContext()))
    {
      // -6 is the same code toErrorCode gives a NetworkException, so callers see one code for
      // connectivity failures.
      notifyLoadError(-6, "Network unavailable", baseUrl);
      return;
    }

    pageLoaded = false;
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
  }

  public int getLoadTimeout()
  {
    return loadTimeout;
  }

  /**
   * Read by startLoadTimeout, so a new value applies from the next load on.
   */
  public void setLoadTimeout(int loadTimeout)
  {
    this.loadTimeout = loadTimeout;
  }

  @Override
  public void setWebViewClient(WebViewClient client)
  {
    // The internal client installed in initialize stays in place, and this client only receives
    // what it forwards.
    this.externalClient = client;
  }

  /**
   * Returns false without running anything when JavaScript is disabled. From KitKat on, the script
   * runs through evaluateJavascript with its result discarded. Before that, super.loadUrl is used
   * with a javascript: URL, which avoids this class's loadUrl and so starts no timeout and no
   * HttpLoader fetch.
   */
  public boolean executeJavascript(@NonNull String javascript)
  {
    if (!getSettings().getJavaScriptEnabled())
    {
      return false;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      evaluateJavascript(javascript, null);
    }
    else
    {
      super.loadUrl("javascript:" + javascript);
    }

    return true;
  }

  protected void setTimeoutTimer(@NonNull TimeoutTimer timeoutTimer)
  {
    // Replaces the timer that startLoadTimeout and the callbacks use from the next call on.
    this.timeoutTimer = timeoutTimer;
  }

  private void startLoadTimeout(final String url)
  {
    // Incrementing first makes any in-flight HttpLoader result stale before the new timer starts.
    loadGeneration++;

    if (timeoutTimer.isRunning())
    {
      timeoutTimer.stop();
    }

    timeoutTimer.reset();

    timeoutTimer.start(new Runnable()
    {
      @Override
      public void run()
      {
        // With loadTimeout 10, the client gets code -8 with "Request timeout: 10 seconds" and the
        // URL of the load that started this timer.
        notifyLoadError(
            -8, "Request timeout: " + getLoadTimeout() + " seconds", url);
      }
    }, getLoadTimeout(), TimeUnit.SECONDS);
  }

  private void notifyLoadError(final int errorCode, final String description, final String failingUrl)
  {
    // The timer is stopped first, so an error already being reported cannot later produce a second
    // timeout report.
    timeoutTimer.stop();

    ThreadUtils.runOnMainThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // Exceptions from stopLoading are swallowed, so the client is still notified.
          stopLoading();
        }
        catch (Throwable e)
        {
          // Ignore
        }

        if (externalClient != null)
        {
          // This view is passed, not the view the internal callback received; without an external
          // client the error is dropped.
          externalClient.onReceivedError(NorneRaWebView.this, errorCode, description, failingUrl);
        }
      }
    });
  }

  /**
   * <p>
   * On KitKat, attaches a transparent 1x1 WebView to the window as a rendering workaround.
   * </p>
   */
  private void applyRenderingWorkaround(@NonNull Context context)
  {
    // Only API level 19 gets the workaround; on other levels nothing happens.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) return;

    // Instantiate a dummy WebView
    WebView dummyWebView = new WebView(context.getApplicationContext());

    // Instantiate a LayoutParams with minimal measures
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.width = 1;
    params.height = 1;
    // A 1x1 toast-type window that cannot be touched or focused, is hardware accelerated and
    // transparent, so it does not take input meant for the app.
    params.type = WindowManager.LayoutParams.TYPE_TOAST;
    params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    params.format = PixelFormat.TRANSPARENT;
    params.gravity = Gravity.TOP | Gravity.START;

    // Load empty content into the transparent dummy WebView
    dummyWebView.setBackgroundColor(Color.TRANSPARENT);
    // Empty HTML is enough to start the dummy WebView's renderer.
    dummyWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);

    // Attach the dummy WebView to the window
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // The window manager comes from the context passed in, which initialize takes from the view's
    // context.
    windowManager.addView(dummyWebView, params);
  }

}
