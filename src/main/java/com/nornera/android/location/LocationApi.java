/*
 * Static entry points for location-related server requests, plus reverse geocoding through a
 * lazily created cache. Each request method first stores the caller's context in ContextHolder,
 * which later ContextHolder.getContext calls rely on. It then passes RequestExecutor an anonymous
 * task: buildRequest validates arguments, usually verifies permissions and builds the request, and
 * parseResponse turns the response bytes into the result. Every task shares the same errorHandlers
 * manager, filled once by the static block. The two map calls also check maps authorization before
 * any task exists, and they supply their own result handler.
 */
package com.nornera.android.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.ApiEndpoints;
import com.nornera.android.core.communication.RequestExecutor;
import com.nornera.android.core.communication.ResponseParser;
import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.exception.RetailException;
import com.nornera.android.exception.RetailMapException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationData2;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapData;
import com.nornera.android.models.SerializableAddress;
import com.nornera.android.private_.AuthorizationException;
import com.nornera.android.private_.ApiRequest;
import com.nornera.android.private_.AdValidatorBase;
import com.nornera.android.private_.ApplicationsProto;
import com.nornera.android.private_.ApplicationsRequestProto;
import com.nornera.android.private_.CacheOption;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.private_.DefaultErrorHandler;
import com.nornera.android.private_.GeocodeCache;
import com.nornera.android.private_.GeocoderHelper;
import com.nornera.android.private_.LocationProto;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.RequestBuilder;
import com.nornera.android.private_.RequestHeaders;
import com.nornera.android.private_.RequestTask;
import com.nornera.android.private_.RetailRequestTask;
import com.nornera.android.private_.ServiceLocator;
import com.nornera.android.private_.TrackingProto;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for Location Requests
 */
public final class LocationApi
{
	private static final String TAG = LogHelper.getTag(LocationApi.class);

	/**
	 * Volatile so that the double-checked lazy creation in reverseGeocode publishes a fully built
	 * cache to other threads.
	 */
	private static volatile GeocodeCache geocodeCache;

	/**
	 * Filled once at class load with the default handler first, then the retail and retail-map
	 * handlers. All tasks here share it.
	 */
	private static final ErrorHandlerManager errorHandlers = new ErrorHandlerManager();

	static
	{
		errorHandlers.add(DefaultErrorHandler.INSTANCE);
		errorHandlers.add(RetailException.ERROR_HANDLER);
		errorHandlers.add(RetailMapException.ERROR_HANDLER);
	}

	private LocationApi()
	{
		//prevents instantiation
	}

	/**
	 * Looks up the coordinates in the cache and, on a miss, asks GeocoderHelper. It returns null
	 * when neither source has an address. Nothing is cached in that case, so the next call for the
	 * same point retries the geocoder.
	 */
	@Nullable
	public static SerializableAddress reverseGeocode(Context context, double latitude, double longitude)
	{
		ContextHolder.setContext(context);

		// Double-checked locking: the unsynchronized test skips the lock once the cache exists,
		// and the second test stops two racing threads from each creating one.
		if(geocodeCache == null)
		{
			synchronized(LocationApi.class)
			{
				if(geocodeCache == null)
				{
					geocodeCache = new GeocodeCache();
				}
			}
		}

		SerializableAddress address = geocodeCache.get(latitude, longitude);
		// Remembered so that an address that came from the cache is not written back to it.
		boolean retrievedFromCache = (address != null);

		if(address == null)
		{
			Address geocodedAddress = GeocoderHelper.getAddress(ContextHolder.getContext(), latitude, longitude);

			if(geocodedAddress != null)
			{
				address = new SerializableAddress(geocodedAddress);
			}
		}

		if(!retrievedFromCache && address != null && geocodeCache != null)
		{
			geocodeCache.put(address, latitude, longitude);
		}

		return address;
	}

	/**
	 * Mutates the caller's LocationData by setting its identifier, sends it as a proto body, and
	 * parses the JSON response into a LocationData2.
	 */
	public static LocationData2 fetchLocationData(Context context, final LocationData locationData) throws NorneRaException
	{
		ContextHolder.setContext(context);

		return RequestExecutor.execute(new RequestTask<LocationData2>(errorHandlers)
		{
			@Override
			public RequestBuilder buildRequest() throws Throwable
			{
				// Argument validation runs inside the task before the permission check, so a
				// missing LocationData is reported before permissions are examined.
				AdValidatorBase.checkArgument(locationData,"LocationData");

				PermissionUtils.verify(ServiceLocator.getCustomCommunicator(ContextHolder.getContext()));

				// The identifier must be set before toProto, or the serialized body would not
				// include it.
				locationData.setIdentifier(ServiceLocator.getCustomCommunicator(ContextHolder.getContext()).getIdentifier());

				LocationProto.LocationProtoBuilder builder = locationData.toProto();

				ApiRequest request = new ApiRequest(ContextHolder.getContext(), ApiEndpoints.locationDataUrl());
				request.setBody(builder.toByteArray());

				return request;
			}

			@Override
			public LocationData2 parseResponse(byte[] data) throws Throwable
			{
				JSONObject json = ResponseParser.INSTANCE.parse(data);
				return new LocationData2(json);
			}

		});
	}

	/**
	 * No parseResponse is overridden here. RetailRequestTask supplies the parsing that yields the
	 * JSONObject.
	 */
	public static JSONObject fetchRetail(Context context, final String retailId) throws NorneRaException
	{
		ContextHolder.setContext(context);

		return RequestExecutor.execute(new RetailRequestTask(errorHandlers)
		{
			@Override
			public RequestBuilder buildRequest() throws Throwable
			{
				AdValidatorBase.checkStringArgument(retailId,"RetailId");

				PermissionUtils.verify(ServiceLocator.getCustomCommunicator(ContextHolder.getContext()));

				ApiRequest request = new ApiRequest(ContextHolder.getContext(), ApiEndpoints.retailUrl());
				request.addParameter("retail_id", retailId);

				return request;
			}
		});
	}

	/**
	 * Fire-and-forget: the response body is ignored, and the task's null result is discarded.
	 */
	public static void trackUserEvent(Context context, final TrackingProto.TrackingEvent trackingEvent) throws NorneRaException
	{
		ContextHolder.setContext(context);

		RequestExecutor.execute(new RequestTask<Void>(errorHandlers)
		{
			@Override
			public RequestBuilder buildRequest() throws Throwable
			{
				AdValidatorBase.checkArgument(trackingEvent,"UserTracking");

				PermissionUtils.verify(ServiceLocator.getCustomCommunicator(ContextHolder.getContext()));

				ApiRequest request = new ApiRequest(ContextHolder.getContext(), ApiEndpoints.userTrackingUrl());
				request.setBody(trackingEvent.toByteArray());

				return request;
			}

			@Override
			public Void parseResponse(byte[] data) throws Throwable
			{
				return null;
			}

		});
	}

	/**
	 * Throws the authorization failure before any request is executed. On success it returns the
	 * raw response bytes wrapped in RetailMapData.
	 */
	public static RetailMapData fetchRetailMap(Context context, final String retailId, final String retailMapId, final boolean useCache) throws NorneRaException
	{
		ContextHolder.setContext(context);
		checkMapsAuthorization(ContextHolder.getContext());

		return RequestExecutor.execute(new RequestTask<RetailMapData>(errorHandlers)
		{
			@Override
			public RequestBuilder buildRequest() throws Throwable
			{
				AdValidatorBase.checkStringArgument(retailId,"Retail Id");
				AdValidatorBase.checkStringArgument(retailMapId,"RetailMap Id");

				// The same URL is both the request target and the cache key. With useCache false
				// the FORCE_UPDATE policy is chosen instead of DEFAULT.
				String url = ApiEndpoints.retailMapEndpoint(retailId, retailMapId).getUrl();

				RequestBuilder request = new RequestBuilder(ContextHolder.getContext(), url);
				request.setHeaders(RequestHeaders.defaultHeaders());
				// the cached map may be reused only when caching is allowed
				request.setCacheOption(useCache ? new CacheOption(url, CacheOption.Policy.DEFAULT) : new CacheOption(url, CacheOption.Policy.FORCE_UPDATE));

				return request;
			}

			@Override
			public RetailMapData parseResponse(byte[] data) throws Throwable
			{
				return new RetailMapData(data);
			}

			// Both map requests use a result handler built from the default models rather than the
			// task's own.
			@Override
			public AuthRequestBuilder<?> getResultHandler()
			{
				return RequestExecutor.createResultHandler(ContextHolder.getContext(), ServiceLocator.getDefaultModels(ContextHolder.getContext()));
			}

		});
	}

	/**
	 * Expects a JSON object with a retail_maps array. If that key is missing, the org.json
	 * getJSONArray call throws inside parseResponse.
	 */
	public static List<RetailMap> fetchRetailMaps(Context context, final String retailId) throws NorneRaException
	{
		ContextHolder.setContext(context);
		checkMapsAuthorization(ContextHolder.getContext());

		return RequestExecutor.execute(new RequestTask<List<RetailMap>>(errorHandlers)
		{
			@Override
			public RequestBuilder buildRequest() throws Throwable
			{
				AdValidatorBase.checkStringArgument(retailId,"Retail Id");
				// Unlike the location, retail and tracking calls, this builder performs no
				// PermissionUtils check.
				return new ApiRequest(ContextHolder.getContext(), ApiEndpoints.retailMapsUrl(retailId));
			}

			@Override
			public AuthRequestBuilder<?> getResultHandler()
			{
				return RequestExecutor.createResultHandler(ContextHolder.getContext(), ServiceLocator.getDefaultModels(ContextHolder.getContext()));
			}

			@Override
			public List<RetailMap> parseResponse(byte[] data) throws Throwable
			{
				JSONObject json = ResponseParser.INSTANCE.parse(data);
				JSONArray jsonArray = json.getJSONArray("retail_maps");
				return RetailMap.parseListFromJSONArray(jsonArray);
			}

		});
	}

	/**
	 * Fails when no default models are available or when they have maps disabled. getDefaultModels
	 * is called again for the second test.
	 */
	private static void checkMapsAuthorization(Context context) throws AuthorizationException
	{
		if (ServiceLocator.getDefaultModels(context) == null || !ServiceLocator.getDefaultModels(context).isMapsEnabled())
		{
			throw new AuthorizationException("You do not have maps authorization to request this feature");
		}
	}

	/**
	 * Sends the proto request bytes without a permission check and parses the body as a protobuf
	 * ApplicationsResponse.
	 */
	public static ApplicationsProto.ApplicationsResponse fetchApplications(Context context, final ApplicationsRequestProto.ApplicationsRequest request)
			throws NorneRaException
	{
		ContextHolder.setContext(context);

		return RequestExecutor.execute(new RequestTask<ApplicationsProto.ApplicationsResponse>(errorHandlers)
		{
			@Override
			public RequestBuilder buildRequest() throws Throwable
			{
				AdValidatorBase.checkArgument(request,"UserApplications");

				RequestBuilder requestBuilder = new RequestBuilder(ContextHolder.getContext(), ApiEndpoints.userApplicationsUrl());
				requestBuilder.setBody(request.toByteArray());

				return requestBuilder;
			}

			@Override
			public ApplicationsProto.ApplicationsResponse parseResponse(byte[] data) throws Throwable
			{
				return ApplicationsProto.ApplicationsResponse.parseFrom(data);
			}

		});
	}

}
