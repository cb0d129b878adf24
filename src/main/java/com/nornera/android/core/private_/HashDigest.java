package com.nornera.android.core.private_;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A SHA-256 digest of the bytes given to update.
 */
public class HashDigest
{
    private final MessageDigest digest;

    public HashDigest()
    {
        try
        {
            digest = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] bytes)
    {
        digest.update(bytes);
    }

    public byte[] digest()
    {
        return digest.digest();
    }
}
