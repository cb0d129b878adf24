package com.nornera.android.core.communication.amazon;

import com.nornera.android.core.communication.util.BinaryUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request with AWS Signature Version 4, for the Authorization header: computeSignature adds
 * the x-amz-date and Host headers to the given map and returns the header's value.
 */
public class AWS4SignerForAuthorizationHeader
{
    private static final String SCHEME = "AWS4";

    private static final String ALGORITHM = "HMAC-SHA256";

    private static final String TERMINATOR = "aws4_request";

    private final URL endpointUrl;

    private final String httpMethod;

    private final String serviceName;

    private final String regionName;

    public AWS4SignerForAuthorizationHeader(URL endpointUrl, String httpMethod, String serviceName, String regionName)
    {
        this.endpointUrl = endpointUrl;
        this.httpMethod = httpMethod;
        this.serviceName = serviceName;
        this.regionName = regionName;
    }

    public String computeSignature(Map<String, String> headers, Map<String, String> queryParameters, String bodyHash,
                                   String awsAccessKey, String awsSecretKey)
    {
        Date now = new Date();
        String dateTime = format("yyyyMMdd'T'HHmmss'Z'", now);
        String dateStamp = format("yyyyMMdd", now);

        headers.put("x-amz-date", dateTime);
        int port = endpointUrl.getPort();
        headers.put("Host", endpointUrl.getHost() + (port > -1 ? ":" + port : ""));

        TreeMap<String, String> sortedHeaders = new TreeMap<>();
        for (Map.Entry<String, String> header : headers.entrySet())
        {
            sortedHeaders.put(header.getKey().toLowerCase(Locale.US), header.getValue().trim().replaceAll("\\s+", " "));
        }
        StringBuilder canonicalHeaders = new StringBuilder();
        for (Map.Entry<String, String> header : sortedHeaders.entrySet())
        {
            canonicalHeaders.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        String signedHeaders = join(new ArrayList<>(sortedHeaders.keySet()), ";");

        String path = endpointUrl.getPath();
        String canonicalRequest = httpMethod + "\n"
                + (path == null || path.isEmpty() ? "/" : path) + "\n"
                + canonicalQuery(queryParameters) + "\n"
                + canonicalHeaders + "\n"
                + signedHeaders + "\n"
                + bodyHash;

        String scope = dateStamp + "/" + regionName + "/" + serviceName + "/" + TERMINATOR;
        String stringToSign = SCHEME + "-" + ALGORITHM + "\n" + dateTime + "\n" + scope + "\n"
                + BinaryUtils.toHex(hash(canonicalRequest));

        byte[] key = sign(dateStamp, (SCHEME + awsSecretKey).getBytes(StandardCharsets.UTF_8));
        key = sign(regionName, key);
        key = sign(serviceName, key);
        key = sign(TERMINATOR, key);
        String signature = BinaryUtils.toHex(sign(stringToSign, key));

        return SCHEME + "-" + ALGORITHM + " Credential=" + awsAccessKey + "/" + scope
                + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature;
    }

    /**
     * SHA-256 of the text's UTF-8 bytes.
     */
    public static byte[] hash(String text)
    {
        try
        {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException("Unable to compute hash: " + e.getMessage(), e);
        }
    }

    private static byte[] sign(String data, byte[] key)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException("Unable to calculate a request signature: " + e.getMessage(), e);
        }
    }

    private static String canonicalQuery(Map<String, String> parameters)
    {
        if (parameters == null || parameters.isEmpty())
        {
            return "";
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> parameter : parameters.entrySet())
        {
            sorted.put(urlEncode(parameter.getKey()), urlEncode(parameter.getValue()));
        }
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> parameter : sorted.entrySet())
        {
            pairs.add(parameter.getKey() + "=" + parameter.getValue());
        }
        return join(pairs, "&");
    }

    private static String urlEncode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String format(String pattern, Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return format.format(date);
    }

    private static String join(List<String> parts, String separator)
    {
        StringBuilder out = new StringBuilder();
        for (String part : parts)
        {
            if (out.length() > 0)
            {
                out.append(separator);
            }
            out.append(part);
        }
        return out.toString();
    }
}
