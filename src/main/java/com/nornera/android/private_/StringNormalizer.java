package com.nornera.android.private_;

import android.content.SharedPreferences;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Preference writes and text comparison forms.
 */
public final class StringNormalizer
{
    private StringNormalizer()
    {
    }

    /**
     * Writes the edit in the background (SharedPreferences.Editor.apply).
     */
    public static void apply(SharedPreferences.Editor editor)
    {
        editor.apply();
    }

    /**
     * The form names are compared in: lower case, without accents; null gives "".
     */
    public static String normalize(String text)
    {
        if (text == null)
        {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.US);
    }
}
