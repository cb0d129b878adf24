package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.ErrorPolicy;
import com.nornera.android.core.private_.ErrorTypeHandler;
import com.nornera.android.core.private_.SdkException;

public class EngageErrorPolicy extends ErrorPolicy
{
    /**
     * Only the error string "engage" is handled. Apart from rejecting null, handle does nothing.
     */
    public static final ErrorTypeHandler errorHandler =
            new ErrorTypeHandler()
            {
                @Override
                public boolean canHandle(String error)
                {
                    // A null error throws NullPointerException here.
                    return error.equals("engage");
                }

                @Override
                public void handle(String error) throws SdkException
                {
                    if (error == null)
                    {
                        throw new NullPointerException();
                    }
                }
            };
}
