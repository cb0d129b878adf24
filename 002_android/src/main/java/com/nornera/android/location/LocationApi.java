/*
 * Static entry points for location-related server calls and reverse geocoding. Every public method
 * first records the caller's context in ContextHolder. getAddress then resolves an address through
 * a lazily created process-wide AddressCache. The other methods build an anonymous request handler
 * that RequestExecutor runs: createRequest validates inputs and builds the request, and
 * parseResponse turns the returned bytes into a model. All handlers share one
 * ErrorHandlerRegistry, filled once with the common, retail and retail map handlers, and the two
 * map methods check the account's maps authorization before any handler is built.
 */
package com.nornera.android.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.Endpoints;
import com.nornera.android.core.communication.Parsers;
import com.nornera.android.core.communication.RequestClient;
import com.nornera.android.core.communication.RequestExecutor;
import com.nornera.android.exception.RetailException;
import com.nornera.android.exception.RetailMapException;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapImage;
import com.nornera.android.models.SerializableAddress;
import com.nornera.android.private_.AddressCache;
import com.nornera.android.private_.AddressResolver;
import com.nornera.android.private_.AppConfigs;
import com.nornera.android.private_.AuthorizationException;
import com.nornera.android.private_.CachePolicy;
import com.nornera.android.private_.CommonErrors;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.private_.JsonRequestHandler;
import com.nornera.android.private_.LocationProto;
import com.nornera.android.private_.PostRequest;
import com.nornera.android.private_.Request;
import com.nornera.android.private_.RequestHandler;
import com.nornera.android.private_.RequestSettings;
import com.nornera.android.private_.SdkVersions;
import com.nornera.android.private_.TrackingProto;
import com.nornera.android.private_.Validator;
import com.nornera.android.resources.exception.ErrorHandlerRegistry;
import com.nornera.android.resources.exception.NorneRaException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facade class that centralize location APIs.
 */
public final class LocationApi
{

  private static final String TAG = LogTags.getTag(LocationApi.class);

  /**
   * Shared by every request handler in this class, so server error codes are translated the same
   * way for all calls.
   */
  private static final ErrorHandlerRegistry errorHandlers = new ErrorHandlerRegistry();

  /**
   * Runs once when the class is loaded, so the registry is filled before any request can use it.
   */
  static
  {
    errorHandlers.add(CommonErrors.ERROR_HANDLER);
    errorHandlers.add(RetailException.ERROR_HANDLER);
    errorHandlers.add(RetailMapException.ERROR_HANDLER);
  }

  /**
   * Created on first use in getAddress; volatile so that the double-checked initialization there
   * publishes a fully built cache to other threads.
   */
  private static volatile AddressCache addressCache;

  /**
   * Private constructor. Not meant for instantiation.
   */
  private LocationApi()
  {
  }

  /**
   * Returns the address for the given coordinates, or null when it is neither cached nor
   * resolvable. A cache hit is returned as is. On a miss, the coordinates are geocoded through
   * AddressResolver, and a non-null result is wrapped and stored under the same latitude and
   * longitude, so a later call with those values is served from the cache.
   */
  @Nullable
  public static SerializableAddress getAddress(Context context, final double latitude, final double longitude)
  {
    // Must be called for initialization.
    ContextHolder.init(context);

    // Initialization
    if (addressCache == null)
    {
      // The second null check inside the lock keeps two threads that both saw null from creating
      // two caches.
      synchronized (LocationApi.class)
      {
        if (addressCache == null)
        {
          addressCache = new AddressCache();
        }
      }
    }

    SerializableAddress address = addressCache.get(latitude, longitude);
    // Remembered before geocoding so that only freshly resolved addresses are written back to the
    // cache.
    boolean cached = address != null;

    if (address == null)
    {
      Address geocoded = AddressResolver.resolve(ContextHolder.getContext(), latitude, longitude);
      if (geocoded != null)
      {
        address = new SerializableAddress(geocoded);
      }
    }

    // Update address cache
    if (!cached && address != null && addressCache != null)
    {
      addressCache.put(address, latitude, longitude);
    }

    return address;
  }

  /**
   * Sends the given location data and returns the resulting location.
   *
   * @return the resulting location
   */
  public static LocationResult
  requestLocationData(Context context, final LocationData data) throws NorneRaException
  {
    // Must be called for initialization.
    ContextHolder.init(context);

    // Sends the LocationData as a protobuf body and parses the JSON reply into a LocationResult.
    // Server error codes are translated through the shared registry.
    return RequestExecutor.execute(
        new RequestHandler<LocationResult>(errorHandlers)
        {
          @Override
          public Request createRequest() throws Throwable
          {
            // Check parameters
            Validator.checkNotNull(data, "LocationData");

            // The request is not built when the stored session fails the SDK version check.
            SdkVersions.check(AppConfigs.getSession(ContextHolder.getContext()));

            // set session id
            data.setSessionId(AppConfigs.getSession(ContextHolder.getContext()).getId());

            // The conversion must follow setSessionId, so that the serialized payload carries the
            // current session id written into the caller's LocationData.
            final LocationProto.LocationMessage payload = data.toProto();
            PostRequest r = new PostRequest(ContextHolder.getContext(), Endpoints.locationDataUrl());
            r.setBody(payload.toByteArray());

            return r;
          }

          @Override
          public LocationResult parseResponse(byte[] data) throws Throwable
          {
            JSONObject object = Parsers.JsonParser.parse(data);
            return new LocationResult(object);
          }
        }
    );
  }

  /**
   * Requests the data of the given retail.
   *
   * @return the retail data
   */
  public static JSONObject requestRetailData(Context context, final String retailId) throws NorneRaException
  {
    // Must be called for initialization.
    ContextHolder.init(context);

    // No parseResponse is overridden here; reply handling comes from JsonRequestHandler, and the
    // method returns its JSONObject result.
    return RequestExecutor.execute(
        new JsonRequestHandler(errorHandlers)
        {
          @Override
          public Request createRequest() throws Throwable
          {
            // Check parameters
            Validator.checkNotEmpty(retailId, "RetailId");

            SdkVersions.check(AppConfigs.getSession(ContextHolder.getContext()));

            // Mount request message
            PostRequest r = new PostRequest(ContextHolder.getContext(), Endpoints.retailDataUrl());

            // The retail id travels as a request parameter rather than as a serialized body,
            // unlike the protobuf calls in this class.
            r.addParam("retail_id", retailId);

            return r;
          }
        }
    );

  }

  /**
   * Sends the given user tracking data.
   */
  public static void
  sendUserTracking(Context context, final TrackingProto.UserTrackingMessage userTracking) throws NorneRaException
  {
    // Must be called for initialization.
    ContextHolder.init(context);

    // The reply body is discarded by parseResponse, so the call only reports success or a thrown
    // NorneRaException.
    RequestExecutor.execute(
        new RequestHandler<Void>(errorHandlers)
        {
          @Override
          public Request createRequest() throws Throwable
          {
            // Check parameters
            Validator.checkNotNull(userTracking, "UserTracking");

            SdkVersions.check(AppConfigs.getSession(ContextHolder.getContext()));

            // Mount request message
            PostRequest r = new PostRequest(ContextHolder.getContext(), Endpoints.userTrackingUrl());
            r.setBody(userTracking.toByteArray());

            return r;
          }

          @Override
          public Void parseResponse(byte[] data) throws Throwable
          {
            // No response data
            return null;
          }
        }
    );
  }

  /**
   * Fetches the image of one retail map. The maps authorization is checked first, outside the
   * handler, so an unauthorized account is rejected before anything is validated or sent. With
   * cached set to true, the request uses the default cache mode; with false, it forces a fresh
   * download for the same URL.
   */
  public static RetailMapImage
  requestRetailMap(Context context, final String retailId, final String retailMapId, final boolean cached)
      throws NorneRaException
  {
    // Must be called for initialization.
    ContextHolder.init(context);

    // Check authorization
    checkMapsAuthorization(ContextHolder.getContext());

    return RequestExecutor.execute(
        new RequestHandler<RetailMapImage>(errorHandlers)
        {
          @Override
          public Request createRequest() throws Throwable
          {
            // Check parameters
            Validator.checkNotEmpty(retailId, "Retail Id");
            Validator.checkNotEmpty(retailMapId, "RetailMap Id");

            // The URL is computed once and used both for the request and for its cache policy.
            final String url = Endpoints.retailMap(retailId, retailMapId).getUrl();
            Request r = new Request(ContextHolder.getContext(), url);
            r.setSettings(RequestSettings.defaultSettings());
            r.setCachePolicy(cached ? new CachePolicy(url, CachePolicy.Mode.DEFAULT)
                : new CachePolicy(url, CachePolicy.Mode.FORCE_UPDATE));
            return r;
          }

          @Override
          public RetailMapImage parseResponse(byte[] data) throws Throwable
          {
            // The raw response bytes are handed to RetailMapImage without any JSON decoding.
            return new RetailMapImage(data);
          }

          @Override
          public RequestClient<?> getClient()
          {
            // Uses a client built for the configured account, the same account whose maps
            // authorization was checked.
            return RequestExecutor.getClient(ContextHolder.getContext(),
                AppConfigs.getAccount(ContextHolder.getContext()));
          }

        }
    );
  }

  /**
   * Lists the maps of a retail. After the maps authorization check, it posts to the retail's maps
   * URL and builds RetailMap objects from the retail_maps array of the JSON reply.
   */
  public static List<RetailMap> requestRetailMaps(Context context, final String retailId)
      throws NorneRaException
  {
    // Must be called for initialization.
    ContextHolder.init(context);

    // Check authorization
    checkMapsAuthorization(ContextHolder.getContext());

    return RequestExecutor.execute(
        new RequestHandler<List<RetailMap>>(errorHandlers)
        {
          @Override
          public Request createRequest() throws Throwable
          {

            // Check parameters
            Validator.checkNotEmpty(retailId, "Retail Id");

            final String url = Endpoints.retailMapsUrl(retailId);
            return new PostRequest(ContextHolder.getContext(), url);
          }

          @Override
          public RequestClient<?> getClient()
          {
            return RequestExecutor.getClient(ContextHolder.getContext(),
                AppConfigs.getAccount(ContextHolder.getContext()));
          }

          @Override
          public List<RetailMap> parseResponse(byte[] data) throws Throwable
          {
            JSONObject root = Parsers.JsonParser.parse(data);
            // getJSONArray throws a JSONException when the key is absent, so a reply without
            // retail_maps fails parsing rather than yielding an empty list.
            JSONArray jsonArray = root.getJSONArray("retail_maps");

            return RetailMap.parseListFromJSONArray(jsonArray);
          }
        }
    );
  }

  /**
   * Verifies if the user is authorized to maps.  If not,
   * an AuthorizationException is thrown.
   */
  private static void checkMapsAuthorization(Context context) throws AuthorizationException
  {
    // A missing account is treated the same as an account without maps authorization.
    if (AppConfigs.getAccount(context) == null || !AppConfigs.getAccount(context).hasMapsAuthorization())
    {
      throw new AuthorizationException("You do not have maps authorization to request this feature");
    }
  }

}
