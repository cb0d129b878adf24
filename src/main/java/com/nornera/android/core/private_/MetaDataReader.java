package com.nornera.android.core.private_;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the SDK settings an app gives as resources (for example a values file with
 * {@code <string name="inloco_app_id">}) or as {@code <meta-data>} of its application.
 */
public final class MetaDataReader
{
    private MetaDataReader()
    {
    }

    /**
     * @param keyTypes each key with its resource type: "string" (String), "bool" (Boolean) or
     *                 "array" (a string-array, as List of String)
     * @return the keys found, with their values; a resource wins over a meta-data entry
     */
    public static Map<String, Object> readMetaData(Context context, Map<String, String> keyTypes)
            throws PackageManager.NameNotFoundException
    {
        Map<String, Object> values = new HashMap<>();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;

        for (Map.Entry<String, String> keyType : keyTypes.entrySet())
        {
            String key = keyType.getKey();
            String type = keyType.getValue();
            int id = resources.getIdentifier(key, type, packageName);
            if (id != 0)
            {
                if ("bool".equals(type))
                {
                    values.put(key, resources.getBoolean(id));
                }
                else if ("array".equals(type))
                {
                    values.put(key, Arrays.asList(resources.getStringArray(id)));
                }
                else
                {
                    values.put(key, resources.getString(id));
                }
            }
            else if (metaData != null && metaData.containsKey(key))
            {
                Object value = metaData.get(key);
                values.put(key, "array".equals(type) && value instanceof String
                        ? Arrays.asList(((String) value).split(","))
                        : value);
            }
        }
        return values;
    }
}
