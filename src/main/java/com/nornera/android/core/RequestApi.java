/*
 * Offers static entry points for URL hits, bitmap downloads and HTML fetches, which delegate to
 * one lazily created instance that also stores the context in ContextHolder. Each request method
 * wraps an anonymous builder. The builder's build() validates the URL and assembles
 * HttpRequestParams, and its convert() turns the response bytes into the listener's result type.
 * The builder goes to Communication, and the returned value is wrapped with Request.get. Bitmap
 * fetches use the thread-limited executor and the rest use executeAsync. registerUrls fans out one
 * request per URL and merges their callbacks into a single outcome.
 */
package com.nornera.android.core;

import com.nornera.android.private_.ContextHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.AuthToken;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.Holder;
import com.nornera.android.core.util.ImageHelper;
import com.nornera.android.core.util.ImageRequest;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestApi
{

  private static final String tag = LogHelper.getTag(RequestApi.class);

  /**
   * Shared singleton, set by getInstance and cleared by reset.
   */
  @AccessedByTests
  private static RequestApi instance;

  public static Request registerUrl(
      Context context,
      String url,
      RequestListener<Void> requestListener
  )
  {
    return getInstance(context).registerUrl(url, requestListener);
  }

  public static Request requestBitmap(
      Context context,
      String url,
      RequestListener<Bitmap> requestListener,
      String cacheKey,
      AuthToken authToken
  )
  {
    return getInstance(context).requestBitmap(url, requestListener, cacheKey, authToken, null);
  }

  public static Request requestBitmap(Context context, String url, RequestListener<Bitmap> requestListener,
                                      String cacheKey, ImageRequest imageRequest)
  {
    return getInstance(context).requestBitmap(url, requestListener, cacheKey, null, imageRequest);
  }

  public static Request requestBitmap(Context context, String url, RequestListener<Bitmap> requestListener)
  {
    // The URL itself doubles as the cache key, and no auth token or sizing hints are sent.
    return getInstance(context).requestBitmap(url, requestListener, url, null, null);
  }

  public static Request requestHtml(Context context,
                                    String url,
                                    RequestListener<String> requestListener)
  {
    return getInstance(context).requestHtml(url, requestListener);
  }

  public static List<Request> registerUrls(Context context, Collection<String> urls,
                                           RequestListener<Void> requestListener)
  {
    return getInstance(context).requestUrls(urls, requestListener);
  }

  public Request registerUrl(final String url, RequestListener<Void> requestListener)
  {
    // The response body is discarded, so the listener only learns whether the hit succeeded; URL
    // validation runs inside build() rather than in this method.
    return Request.get(Communication.executeAsync(new SimpleHttpRequestBuilder(errorHandlerManager)
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        Validator.notNull(url, "Register url");
        return new HttpRequestParams(ContextHolder.getContext(), url);
      }

      public Void parseResponse(byte[] content) throws Throwable
      {
        return null;
      }

      @Override
      public Object convert(byte[] content) throws Throwable
      {
        return parseResponse(content);
      }

    }, requestListener));
  }

  public Request requestBitmap(
      final String url,
      RequestListener<Bitmap> requestListener,
      final String cacheId,
      final AuthToken authToken,
      final ImageRequest imageRequest
  )
  {
    return Request.get(Communication.executeWithThreadLimit(new SimpleHttpRequestBuilder(errorHandlerManager)
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        Validator.notNullNorEmpty(url, "url");
        // The auth token is optional; when present it is validated here and also drives
        // getAuthenticationBuilder.
        if (authToken != null)
        {
          Validator.tokenAccess(authToken);
        }
        HttpRequestParams params = new HttpRequestParams(ContextHolder.getContext(), url);
        params.setHeaders(HttpUtils.getHeaderGroupForAnything());
        // The cache entry is keyed by the caller's cache id, not necessarily the URL, so different
        // ids for one URL are cached separately.
        params.setCacheConfig(new CacheConfig(cacheId, CacheConfig.Type.DEFAULT));
        return params;
      }

      public Bitmap parseBitmap(byte[] content) throws Throwable
      {
        Bitmap bitmap;
        if (content == null)
        {
          throw new NorneRaAPIException("Null response for image request at url " + url);
        }

        // Without an ImageRequest, decoding gets no target view and 0 for both size limits;
        // otherwise the request's view and maximum width and height are passed through.
        if (imageRequest == null)
        {
          bitmap = ImageHelper.decode(content, null, 0, 0);
        } else
        {
          bitmap = ImageHelper.decode(content, imageRequest.getImageView(), imageRequest.getMaxWidth(), imageRequest.getMaxHeight());
        }
        // A null or zero-byte bitmap counts as a decode failure and is reported as an API
        // exception naming the URL.
        if (bitmap == null || bitmap.getByteCount() == 0)
        {
          throw new NorneRaAPIException("The bitmap could not be decoded for url " + url);
        }
        return bitmap;
      }

      @Override
      public AuthRequestBuilder<?> getAuthenticationBuilder()
      {
        // Null sends the request without authentication.
        return (authToken != null) ? Communication.getBaseAuthenticationBuilder(ContextHolder.getContext(), authToken) : null;
      }

      @Override
      public Object convert(byte[] content) throws Throwable
      {
        return parseBitmap(content);
      }
    }, requestListener));
  }

  public Request requestHtml(final String url, RequestListener<String> requestListener)
  {
    return Request.get(Communication.executeAsync(new SimpleHttpRequestBuilder(errorHandlerManager)
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        Validator.notNullNorEmpty(url, "url");
        HttpRequestParams params = new HttpRequestParams(ContextHolder.getContext(), url);
        // HTML fetches use HTML-specific headers and are cached under their URL.
        params.setHeaders(HttpUtils.getHeaderGroupForHtml(ContextHolder.getContext()));
        params.setCacheConfig(new CacheConfig(url, CacheConfig.Type.DEFAULT));
        return params;
      }

      public String parseHtml(byte[] httpContent) throws Throwable
      {
        // The body is always read as UTF-8; no charset from the response is consulted here.
        return new String(httpContent, "UTF-8");
      }

      @Override
      public Object convert(byte[] httpContent) throws Throwable
      {
        return parseHtml(httpContent);
      }
    }, requestListener));
  }

  /**
   * A single error-handler manager shared by every builder this class creates.
   */
  private static final ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();

  private List<Request> requestUrls(Collection<String> urls, final RequestListener<Void> requestListener)
  {
    // Counts the requests still outstanding. Each callback decrements it once, and the callback
    // that reaches zero reports the combined result.
    final AtomicInteger remainingCount = new AtomicInteger(urls.size());
    // Holds the most recent failure, so a success that completes the batch can still report an
    // earlier error.
    final Holder<NorneRaException> errorHolder = new Holder<>();

    List<Request> notifier = new ArrayList<>();
    // With no network, no request is made: the listener gets NetworkUnavailableException on a pool
    // thread, and an empty list is returned.
    if (!NetworkAccessTools.isNetworkAvailable(ContextHolder.getContext()))
    {
      ThreadPool.execute(new Runnable()
      {
        @Override
        public void run()
        {
          if (requestListener != null)
          {
            requestListener.onRequestFailed(new NetworkUnavailableException());
          }
        }
      });
      return new ArrayList<>();
    }
    // An empty collection never drives the counter to zero through a callback, so completion is
    // reported directly.
    if (urls.isEmpty() && requestListener != null)
    {
      ThreadPool.execute(new Runnable()
      {
        @Override
        public void run()
        {
          requestListener.onRequestFinished(null);
        }
      });
    }
    for (final String registerUrl : urls)
    {
      notifier.add(Request.get(Communication.executeAsync
          (new HttpRequestBuilder(errorHandlerManager)
          {

            @Override
            public HttpRequestParams build() throws Throwable
            {
              Validator.notNull(registerUrl, "Register url");
              return new HttpRequestParams(ContextHolder.getContext(), registerUrl);
            }

            public Void parseResponse(byte[] content) throws Throwable
            {
              return null;
            }

            @Override
            public Object convert(byte[] content) throws Throwable
            {
              return parseResponse(content);
            }

          }, new RequestListener<Void>()
          {

            // The counter moves only when a caller listener exists. Example with three URLs where
            // the second fails: counts go 2, 1, 0, and the third call finds the held error and
            // reports failure instead of success.
            public void onSuccess(Void result)
            {
              if (requestListener != null)
              {
                int remainingCounter = remainingCount.decrementAndGet();
                if (remainingCounter == 0)
                {
                  NorneRaException error = errorHolder.get();
                  if (error == null)
                  {
                    requestListener.onRequestFinished(null);
                  } else
                  {
                    requestListener.onRequestFailed(error);
                  }
                }
              }
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
              if (requestListener != null)
              {
                errorHolder.set(error);
                int remainingCounter = remainingCount.decrementAndGet();
                if (remainingCounter == 0)
                {
                  // When the last callback is a failure, it reports its own error, which is also
                  // the one just stored.
                  requestListener.onRequestFailed(error);
                }
              }
            }

            @Override
            public void onRequestFinished(Void result)
            {
              // A finished callback is counted exactly like a success.
              onSuccess(result);
            }

          })));
    }

    return notifier;
  }

  /**
   * Synchronized so concurrent first calls create one instance; the context passed on later calls
   * is ignored.
   */
  public static synchronized RequestApi getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new RequestApi(context);
    }
    return instance;
  }

  public RequestApi(Context context)
  {
    // Builders read this context back through ContextHolder when they run.
    ContextHolder.setContext(context);
  }

  @VisibleForTesting
  public static void reset()
  {
    // The next getInstance builds a fresh instance; this does not touch ContextHolder.
    instance = null;
  }

}
