package com.nornera.android.core.util;

import com.nornera.android.core.private_.CryptoParameter;

import android.content.Context;
import android.util.Base64;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.private_.ContextHolder;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data the SDK keeps on the device with AES-GCM, under a key the SDK makes on first
 * use and keeps in its preferences. Each value is Base64 of a random IV followed by the cipher
 * text; data not encrypted under this key fails to decrypt.
 */
public final class CryptographyUtils
{
    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final String KEY_ENTRY = CryptographyUtils.class.getName();

    private static final String KEY_NAME = "key";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static SecretKey key;

    private CryptographyUtils()
    {
    }

    public static String encrypt(String plainText) throws GeneralSecurityException
    {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(UTF_8));

        byte[] output = new byte[IV_LENGTH + cipherText.length];
        System.arraycopy(iv, 0, output, 0, IV_LENGTH);
        System.arraycopy(cipherText, 0, output, IV_LENGTH, cipherText.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws GeneralSecurityException
    {
        byte[] input;
        try
        {
            input = Base64.decode(encrypted, Base64.NO_WRAP);
        }
        catch (IllegalArgumentException e)
        {
            throw new GeneralSecurityException("Not an encrypted value", e);
        }
        if (input.length <= IV_LENGTH)
        {
            throw new GeneralSecurityException("Not an encrypted value");
        }

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
        return new String(cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH), UTF_8);
    }

    /**
     * Encrypts bytes under the SDK's key with the given transformation and initialization vector,
     * both chosen by the caller; the same input, mode and vector always give the same output.
     */
    public static byte[] encrypt(byte[] data, CryptoParameter mode, CryptoParameter iv) throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance(new String(mode.getValue(), UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv.getValue()));
        return cipher.doFinal(data);
    }

    public static void encrypt(Set<String> plainTexts, Set<String> output) throws GeneralSecurityException
    {
        for (String plainText : plainTexts)
        {
            output.add(encrypt(plainText));
        }
    }

    public static void decrypt(Set<String> encrypted, Set<String> output) throws GeneralSecurityException
    {
        for (String value : encrypted)
        {
            output.add(decrypt(value));
        }
    }

    private static synchronized SecretKey getKey() throws GeneralSecurityException
    {
        if (key == null)
        {
            Context context = ContextHolder.getContext();
            SharedPreferencesManager.Entry entry = SharedPreferencesManager.getInstance(context).getEntry(KEY_ENTRY);
            String stored = entry.getString(KEY_NAME);
            if (stored != null)
            {
                key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), ALGORITHM);
            }
            else
            {
                KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
                generator.init(256);
                key = generator.generateKey();
                entry.put(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            }
        }
        return key;
    }
}
