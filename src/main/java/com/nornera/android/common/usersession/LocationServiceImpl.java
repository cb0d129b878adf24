/*
 * Implements LocationService by building a config-fetch HTTP request and passing geocoding to
 * GeocoderUtils. fetchConfig wraps an anonymous BaseRequest. Its createRequest serializes the
 * current settings, adds the advertising id and the caller's timestamp, targets the config URL,
 * and hands the request to the connection monitor. After the request runs, its RequestOverview is
 * published to the event manager. Collaborators arrive through the Builder, and the constructor
 * copies them as given.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.ErrorHandler;
import android.location.Address;
import android.support.annotation.NonNull;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.BaseRequest;
import com.nornera.android.core.private_.ByteArrayParser;
import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.ConnectionMonitor;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.RequestResult;
import com.nornera.android.core.private_.RetryPolicy;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.GeocoderUtils;

import java.util.Locale;

import org.json.JSONObject;

public class LocationServiceImpl implements LocationService {

  private static final String TAG = LogHelper.getTag(LocationService.class);
  private static final ByteArrayParser defaultTransform = new ByteArrayParser();

  private final ConnectionMonitor networkChecker;
  private final ConfigSettings settings;
  private final EventLogger logger;
  private final RetryPolicy retryPolicy;
  private final ErrorHandler errorHandler;
  private final EventManager eventQueue;

  private LocationServiceImpl(Builder builder) {
    this.settings = builder.settings;
    this.networkChecker = builder.networkChecker;
    this.logger = builder.logger;
    this.retryPolicy = builder.retryPolicy;
    this.eventQueue = builder.eventQueue;
    // Connection-monitor errors are logged through the injected logger under the remote-config
    // module.
    errorHandler = new ErrorHandler() {
      @Override
      public void onError(Throwable e) {
        logger.logErrorWithFlag(TAG, e, SdkModules.REMOTE_CONFIG_MODULE, false);
      }
    };
  }

  /**
   * Each setter returns the builder for chaining. Any collaborator that is never set stays null in
   * the built service.
   */
  public static class Builder {

    private ConfigSettings settings;
    private ConnectionMonitor networkChecker;
    private EventLogger logger;
    private RetryPolicy retryPolicy;
    private EventManager eventQueue;

    public Builder setSettings(ConfigSettings settings) {
      this.settings = settings;
      return this;
    }

    public Builder setNetworkChecker(ConnectionMonitor networkChecker) {
      this.networkChecker = networkChecker;
      return this;
    }

    public Builder setLogger(EventLogger logger) {
      this.logger = logger;
      return this;
    }

    public Builder setRetryPolicy(RetryPolicy retryPolicy) {
      this.retryPolicy = retryPolicy;
      return this;
    }

    public Builder setEventQueue(EventManager eventQueue) {
      this.eventQueue = eventQueue;
      return this;
    }

    public LocationServiceImpl build() {
      return new LocationServiceImpl(this);
    }
  }

  @Override
  public RequestResult fetchConfig(final Long configTimestamp, final Callback<byte[]> callback) {

    BaseRequest<byte[]> request = new BaseRequest<byte[]>(defaultTransform) {

      @Override
      public HttpRequest createRequest() throws Throwable {
        // The request body starts as the JSON form of the current settings and is built fresh on
        // each call to createRequest.
        JSONObject params = SdkEventData.toJson(settings.get());

        // putOpt skips null values, so a missing advertising id or a null configTimestamp leaves
        // that key out instead of writing null.
        params.putOpt("mad_id", Device.getGoogleAdvertisingId(ContextHolder.getContext()));
        params.putOpt("config_timestamp", configTimestamp);
        HttpRequest request = new HttpRequest(ContextHolder.getContext(), ConfigUrls.getConfigUrl());
        request.addHeader("Content-Type", "application/json");
        request.setBody(params);
        // The request is registered with the monitor before it is returned for execution.
        dispatchRequest(request);
        return request;
      }

      @Override
      public void onRequestPerformed(RequestOverview requestOverview) {
        enqueueOverview(requestOverview);
      }

      @Override
      public byte[] parseResponse(byte[] result) {
        // The raw response bytes reach the callback unchanged, so decoding is left to the caller.
        return result;
      }
    };
    request.setRetryPolicy(retryPolicy);
    // The retry policy given to the builder applies to this request. The executor's outcome is
    // wrapped in a RequestResult for the caller.
    return RequestResult.of(RequestExecutor.execute(request, callback));
  }

  @Override
  public Address geocode(@NonNull Locale locale, @NonNull String place) {
    return GeocoderUtils.geocode(ContextHolder.getContext(), locale, place);
  }

  /**
   * Monitoring happens only when a checker was supplied and reports itself active. Otherwise the
   * request is sent without registration.
   */
  private void dispatchRequest(HttpRequest request) {
    if (networkChecker != null && networkChecker.isActive())
      networkChecker.monitor(request, errorHandler);

  }

  private void enqueueOverview(RequestOverview requestOverview) {
    eventQueue.publish(new RequestPerformedEvent(requestOverview));
  }

}
