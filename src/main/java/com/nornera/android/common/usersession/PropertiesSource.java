package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Where the registration properties are kept; null when there are none.
 */
public interface PropertiesSource
{
    HashMap<String, Serializable> getProperties();

    void setProperties(HashMap<String, Serializable> properties);
}
