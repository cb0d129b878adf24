package com.nornera.android.private_;

/**
 * Checks of text received from the ad service.
 */
public final class TextValidator
{
    private TextValidator()
    {
    }

    /**
     * True for text that holds more than white space.
     */
    public static boolean isValid(String text)
    {
        return text != null && !text.trim().isEmpty();
    }
}
