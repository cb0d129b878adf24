package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.communication.JSONMapping;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.config.UserApplicationsConfig;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.Requestor;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.private_.Endpoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Sends the installed-apps snapshot of a UserApplicationsManager as the event "user_profile"
 * (JSONMapping.UserApplicationsEvent) when the config enables it, its interval has passed since the
 * last snapshot and the installed packages changed.
 */
public class UserApplicationsUploader
{
    private final UserApplicationsManager manager;
    private final Requestor<byte[]> requestor;

    public UserApplicationsUploader(Context context, UserApplicationsManager manager)
    {
        this.manager = manager;
        this.requestor = new DataRequestor(context, new ErrorHandlerManager());
    }

    public static RestfulMethod endpoint()
    {
        return RestfulMethod.post(Endpoint.url("user_applications"));
    }

    /**
     * Runs the request on the calling thread, which must not be the main one.
     *
     * @return whether the snapshot was sent
     */
    public boolean upload(UserApplicationsConfig config, RequestListener<byte[]> listener) throws JSONException
    {
        if (!config.isInstalledAppsUploadEnabled()
                || !manager.isTimeForUploading(config.getIntervalBetweenEachUpload())
                || !manager.thereWereChanges())
        {
            return false;
        }

        JSONObject event = new JSONObject()
                .put("type", JSONMapping.UserApplicationsEvent.VALUE_EVENT_TYPE_USER_APPLICATIONS)
                .put(JSONMapping.UserApplicationsEvent.KEY_INSTALLED_PACKAGE_NAMES,
                        new JSONArray(manager.getUserApplications().getPackageNames()));
        requestor.sendRequestWithData(
                new SerializedData(event.toString().getBytes(StandardCharsets.UTF_8), SerializedData.SERIALIZATION_TYPE_JSON),
                endpoint(),
                listener);
        return true;
    }
}
