package com.nornera.android.private_;

/**
 * The optional MRAID features a creative may ask about with mraid.supports().
 */
public enum MraidFeature
{
    SMS("sms"),
    TEL("tel"),
    CALENDAR("calendar"),
    STORE_PICTURE("storePicture"),
    INLINE_VIDEO("inlineVideo");

    private final String value;

    MraidFeature(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
