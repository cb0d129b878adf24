package com.nornera.android.core.private_;

import java.nio.charset.Charset;

/**
 * The cipher modes the SDK uses with an initialization vector it chooses itself.
 */
public final class CryptoParameters
{
    private CryptoParameters()
    {
    }

    /**
     * AES in CBC mode with PKCS#5 padding, under the SDK's own key: the same input and vector give
     * the same output.
     */
    public static CryptoParameter defaultMode()
    {
        return new CryptoParameter("AES/CBC/PKCS5Padding".getBytes(Charset.forName("UTF-8")));
    }
}
