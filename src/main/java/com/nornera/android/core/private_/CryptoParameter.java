package com.nornera.android.core.private_;

/**
 * A value handed to {@link com.nornera.android.core.util.CryptographyUtils}: a cipher
 * transformation's name or an initialization vector, as bytes.
 */
public class CryptoParameter
{
    private final byte[] value;

    public CryptoParameter(byte[] value)
    {
        this.value = value.clone();
    }

    public byte[] getValue()
    {
        return value.clone();
    }
}
