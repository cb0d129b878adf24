package com.nornera.android.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.AuthToken;
import com.nornera.android.core.communication.CustomCommunicator;
import com.nornera.android.core.communication.DefaultCommunicator;
import com.nornera.android.models.MapsCredentials;

/**
 * Centralized locator of singletons services used in the sdk
 */
public class ServiceLocator
{
    private static volatile AuthToken defaultCommunicator;
    private static volatile MapsCredentials defaultModels;
    private static volatile AuthToken customCommunicator;

    public static AuthToken getDefaultCommunicator(Context context)
    {
        if (defaultCommunicator == null)
        {
            synchronized (ServiceLocator.class)
            {
                if (defaultCommunicator == null)
                {
                    defaultCommunicator = new DefaultCommunicator(context);
                }
            }
        }
        return defaultCommunicator;
    }

    public static void initDefaultCommunicator(Context context, String key)
    {
        synchronized (ServiceLocator.class)
        {
            defaultCommunicator = new DefaultCommunicator(context, key);
        }
    }

    public static MapsCredentials getDefaultModels(Context context)
    {
        if (defaultModels == null)
        {
            synchronized (ServiceLocator.class)
            {
                if (defaultModels == null)
                {
                    defaultModels = new MapsCredentials(context);
                }

            }
        }
        return defaultModels;
    }

    public static void initDefaultModels(Context context, String key, String secret)
    {
        synchronized (ServiceLocator.class)
        {
            defaultModels = new MapsCredentials(context, key, secret);
        }
    }

    public static AuthToken getCustomCommunicator(Context context)
    {
        if (customCommunicator == null)
        {
            synchronized (ServiceLocator.class)
            {
                if (customCommunicator == null)
                {
                    customCommunicator = new CustomCommunicator(context);
                }
            }
        }
        return customCommunicator;
    }

    public static void setCustomCommunicator(AuthToken communicator)
    {
        synchronized (ServiceLocator.class)
        {
            ServiceLocator.customCommunicator = communicator;
        }
    }

    /**
     * Id of the default communicator, or the models id when it has none
     *
     * @return id to use for the default communicator
     */
    @Nullable
    public static String getDefaultId(Context context)
    {
        String id = ServiceLocator.getDefaultCommunicator(context).getId();
        if (AdValidatorBase.isEmpty(id))
        {
            id = getDefaultModels(context).getId();
        }
        return id;
    }

    public static AuthToken getCommunicator(Context context)
    {
        if (AdValidatorBase.isEmpty(ServiceLocator.getDefaultCommunicator(context).getId()))
        {
            return new DefaultCommunicator(context, getDefaultModels(context).getId());
        }

        return ServiceLocator.getDefaultCommunicator(context);
    }

    /**
     * Id of the custom communicator, or the models id when it has none
     *
     * @return id to use for the custom communicator
     */
    @Nullable
    public static String getCustomId(Context context)
    {
        String id = ServiceLocator.getCustomCommunicator(context).getId();
        if (AdValidatorBase.isEmpty(id))
        {
            id = getDefaultModels(context).getId();
        }
        return id;
    }

}
