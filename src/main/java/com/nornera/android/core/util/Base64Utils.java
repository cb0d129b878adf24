package com.nornera.android.core.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Set;

/**
 * Base64 of each UTF-8 string of a set, and back.
 */
public final class Base64Utils
{
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Base64Utils()
    {
    }

    public static void encode(Set<String> input, Set<String> output)
    {
        for (String value : input)
        {
            output.add(Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP));
        }
    }

    public static void decode(Set<String> input, Set<String> output)
    {
        for (String value : input)
        {
            output.add(new String(Base64.decode(value, Base64.NO_WRAP), UTF_8));
        }
    }
}
