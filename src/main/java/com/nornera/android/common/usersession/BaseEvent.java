package com.nornera.android.common.usersession;

import com.nornera.android.common.core.CommonSdkDescriptor;

/**
 * Base of common's SDK events: they belong to the common SDK's events configuration.
 */
public abstract class BaseEvent extends BaseEvent2
{
    protected BaseEvent(Builder builder)
    {
        super(builder);
    }

    @Override
    protected String getEventGroup()
    {
        return CommonSdkDescriptor.NAME;
    }

    public SdkEvent toSdkEvent()
    {
        return build();
    }
}
