package com.nornera.android.private_;

/**
 * The commands an MRAID creative sends through the bridge (mraid://NAME?params). Commands that act
 * outside the ad need a user touch first.
 */
public enum MraidCommand
{
    CLOSE("close", false),
    RESIZE("resize", true),
    EXPAND("expand", true),
    USE_CUSTOM_CLOSE("useCustomClose", false),
    OPEN("open", true),
    SET_ORIENTATION_PROPERTIES("setOrientationProperties", false),
    PLAY_VIDEO("playVideo", true),
    STORE_PICTURE("storePicture", true),
    CREATE_CALENDAR_EVENT("createCalendarEvent", true),
    UNSPECIFIED("", false);

    private final String name;
    private final boolean requiresUserInteraction;

    MraidCommand(String name, boolean requiresUserInteraction)
    {
        this.name = name;
        this.requiresUserInteraction = requiresUserInteraction;
    }

    /**
     * The command of that name; UNSPECIFIED for any other.
     */
    public static MraidCommand fromName(String name)
    {
        for (MraidCommand command : values())
        {
            if (command != UNSPECIFIED && command.name.equals(name))
            {
                return command;
            }
        }
        return UNSPECIFIED;
    }

    public boolean requiresUserInteraction()
    {
        return requiresUserInteraction;
    }

    /**
     * The command's name as the bridge script knows it.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
