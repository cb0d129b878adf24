package com.nornera.android.core.communication.util;

import com.nornera.android.core.log.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * A class containing some methods for handling content represented in a binary format.
 */
public class BinaryUtils
{
    // Logger tag
    private static final String LOG_TAG = LogHelper.getTag(BinaryUtils.class);

    /**
     * Return the hexadecimal representation of the byte array specified.
     */
    public static String toHex(byte[] variable)
    {
        // Two hex characters per byte. Integer.toHexString sign-extends negative bytes: (byte)
        // 0xAB gives "ffffffab", and the last two characters "ab" are kept. A value below 16 gives
        // one digit, so 0x05 becomes "05".
        StringBuilder sb = new StringBuilder(variable.length * 2);
        for (byte b: variable)
        {
            String temp = Integer.toHexString(b);
            if (temp.length() == 1)
            {
                sb.append("0");
            }
            else if (temp.length() == 8)
            {
                temp = temp.substring(6);
            }
            sb.append(temp);
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Convert the hexadecimal string provided to a byte array.
     */
    public static byte[] fromHex(String hex)
    {
        // Each pair of characters becomes one byte, so the input needs an even length. For
        // example, "ff" parses to 255 and the cast gives -1.
        byte[] binary = new byte[(hex.length() + 1) / 2];
        int i = 0;
        for (int k = 0; k < hex.length(); )
        {
            String h = hex.substring(k, k += 2);
            binary[i++] = (byte) Integer.parseInt(h, 16);
        }
        return binary;
    }

    /**
     * Return the byte array associated to an object.
     */
    public static byte[] toByteArray(Object obj) throws IOException
    {
        // The object must be Serializable, or writeObject throws. A failure while closing is
        // ignored because the bytes have already been taken.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try
        {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            return bos.toByteArray();
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException ex)
            {
                // ignore close exception
            }
        }
    }

    /**
     * Return an object using the byte array specified.
     */
    public static Object fromByteArray(byte[] bytes) throws IOException, ClassNotFoundException
    {
        // Reads exactly one object, which the caller must cast to the expected type.
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInput in = null;
        try
        {
            in = new ObjectInputStream(bis);
            return in.readObject();
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException ex)
            {
                // ignore close exception
            }
        }
    }
}
