/*
 * Public entry points that store or clear the user's address in the engagement user data store and
 * then queue a device registration update. Each write waits for InLocoInitializer to report
 * success. On failure, only a warning is logged and nothing is stored.
 */
package com.nornera.android.engagement;

import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.location.Address;

import com.nornera.android.common.core.InitCallback;
import com.nornera.android.common.core.InLocoInitializer;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.engagement.core.EngageInitializer;
import com.nornera.android.engagement.internal.EngageModules;
import com.nornera.android.engagement.internal.EngageServices;
import com.nornera.android.common.usersession.PersistableAddress;

@ApiAccess
public class InLocoAddressValidation
{

    public static void setAddress( Context context, final Address address )
    {
        // A null address is rejected before initialization starts, so it never clears a stored
        // address; clearing goes through clearAddress instead.
        if(address == null)
        {
            DevLogger.w("Null Address received: user address won't be set. If you wanted to clear user address, please call clearUserAddress().");
            return;
        }
        InLocoInitializer.init(context, EngageInitializer.SUPPORTED_TYPES, new InitCallback() {
            @Override
            public void onSuccess() {
                // The address is converted through PersistableAddress into the store's user
                // address form. It is saved before the registration update is queued, so the
                // queued job runs after the new value is in the store.
                EngageServices.userDataStore().setUserAddress(new PersistableAddress(address).toUserAddress());
                updateDeviceRegistration();
            }

            @Override
            public void onFailure() {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
    }

    public static void clearAddress( Context context )
    {
        InLocoInitializer.init(context, EngageInitializer.SUPPORTED_TYPES, new InitCallback() {
            @Override
            public void onSuccess() {
                EngageServices.userDataStore().clearUserAddress();
                updateDeviceRegistration();
            }

            @Override
            public void onFailure() {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
    }

    private static void updateDeviceRegistration()
    {
        // Hands the updateRegistration call to the background executor under the engageMain module
        // rather than running it inside the init callback.
        TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(new Job() {
            @Override
            public void run() {
                EngageServices.engageController().updateRegistration();
            }
        }).withModule(EngageModules.engageMain).submit();
    }
}
