package com.nornera.android.private_;

import android.content.pm.ActivityInfo;

import java.util.Map;

/**
 * The orientation an MRAID creative asks for (setOrientationProperties): whether the screen may
 * rotate and a forced orientation ("portrait", "landscape" or "none").
 */
public class OrientationProperties
{
    private final boolean allowOrientationChange;
    private final String forceOrientation;

    public OrientationProperties(boolean allowOrientationChange, String forceOrientation)
    {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }

    public static OrientationProperties fromParams(Map<String, Object> params)
    {
        boolean allow = ParamUtils.getBoolean(params.get("allowOrientationChange"), true);
        String force = ParamUtils.getString(params.get("forceOrientation"));
        return new OrientationProperties(allow, force != null ? force : "none");
    }

    /**
     * The ActivityInfo.SCREEN_ORIENTATION_* value for these properties, given the current one.
     */
    public int toActivityOrientation(int currentOrientation)
    {
        if ("portrait".equals(forceOrientation))
        {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if ("landscape".equals(forceOrientation))
        {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return allowOrientationChange ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : currentOrientation;
    }
}
