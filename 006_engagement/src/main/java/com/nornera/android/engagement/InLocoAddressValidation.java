package com.nornera.android.engagement;

import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.location.Address;

import com.nornera.android.common.core.d;
import com.nornera.android.common.core.i;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.engagement.core.b;
import com.nornera.android.engagement.core.c;
import com.nornera.android.engagement.private_.aw;
import com.nornera.android.engagement.private_.s;

@ApiAccess
public class InLocoAddressValidation
{

    /**
     * Stores the address, then refreshes the device registration. A null address is ignored with a
     * warning, not treated as a clear; use clearAddress to remove it.
     */
    public static void setAddress( Context context, final Address address )
    {
        if(address == null)
        {
            DevLogger.w("Null Address received: user address won't be set. If you wanted to clear user address, please call clearUserAddress().");
            return;
        }
        i.a(context, c.a_2, new d() {
            @Override
            public void a() {
                // The address is stored before the registration refresh is queued, so the refresh
                // is always posted after the store call has returned.
                aw.f().a(new s(address).a());
                updateDeviceRegistration();
            }

            @Override
            public void b() {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
    }

    public static void clearAddress( Context context )
    {
        i.a(context, c.a_2, new d() {
            @Override
            public void a() {
                aw.f().g();
                updateDeviceRegistration();
            }

            @Override
            public void b() {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
    }

    /**
     * This is the same posting chain InLocoPush uses for deferred work.
     */
    private static void updateDeviceRegistration()
    {
        TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(new Job() {
            @Override
            public void run() {
                aw.d().a();
            }
        }).withModule(b.a_2).submit();
    }
}
