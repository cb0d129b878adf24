package com.nornera.android.log;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.ApiEndpoints;
import com.nornera.android.core.communication.RequestExecutor;
import com.nornera.android.core.database.IdAndValueList;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Dumpable;
import com.nornera.android.private_.ApiRequest;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.private_.RequestBuilder;
import com.nornera.android.private_.RequestTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the ad analytics records of a store, as core's LogCentralUploader does with its logs: at
 * most 500 records a call, posted as {"records":[...]} to the backend's ad analytics path; the
 * records sent are deleted (and the store trimmed) only after the server took them. Runs on the
 * calling thread, which must not be the main one.
 */
public final class AnalyticsUploader
{
    private static final int LIMIT = 500;

    private static final ErrorHandlerManager errorHandler = new ErrorHandlerManager();

    private AnalyticsUploader()
    {
    }

    public static void upload(Context context, Dumpable store, @Nullable LoadCallback<Void> callback)
    {
        try
        {
            IdAndValueList<String> records = store.dump(context, LIMIT);
            if (records == null)
            {
                throw new NorneRaException("The analytics records could not be read");
            }
            if (!records.isEmpty())
            {
                final JSONArray array = new JSONArray();
                for (String record : records.getValues())
                {
                    array.put(new JSONObject(record));
                }
                final Context appContext = context.getApplicationContext();
                RequestExecutor.executeSync(new RequestTask<Void>(errorHandler)
                {
                    @Override
                    public RequestBuilder onRequest() throws Throwable
                    {
                        ApiRequest request = new ApiRequest(appContext, ApiEndpoints.getAdAnalyticsUrl());
                        request.setJsonBody(new JSONObject().put("records", array));
                        return request;
                    }

                    @Override
                    public Void onPostExecute(byte[] responseBytes)
                    {
                        return null;
                    }
                });
                store.deleteIn(records.getIds());
                store.cleanup();
            }
            if (callback != null)
            {
                callback.onSuccess(null);
            }
        }
        catch (NorneRaException e)
        {
            if (callback != null)
            {
                callback.onFailure(e);
            }
        }
        catch (Throwable t)
        {
            if (callback != null)
            {
                callback.onFailure(new NorneRaException("Ad analytics upload failed", t));
            }
        }
    }
}
