package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Published when the registration properties changed; carries a copy of them, null when none are
 * left.
 */
public class PropertiesChangedEvent implements Event
{
    private final HashMap<String, Serializable> properties;

    public PropertiesChangedEvent(HashMap<String, Serializable> properties)
    {
        this.properties = properties;
    }

    public HashMap<String, Serializable> getProperties()
    {
        return properties;
    }
}
