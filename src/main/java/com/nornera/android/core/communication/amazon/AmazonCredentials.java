package com.nornera.android.core.communication.amazon;

import com.nornera.android.core.serialization.json.JsonableModel;

/**
 * What a browser-style S3 POST upload needs, as the backend hands it out: the bucket URL, the key
 * prefix, the access key id, and the signed policy with its signature.
 */
public class AmazonCredentials extends JsonableModel
{
    @JsonField(key = "url")
    private String url;

    @JsonField(key = "key")
    private String key = "";

    @JsonField(key = "AWSAccessKeyId")
    private String awsAccessKeyId;

    @JsonField(key = "policy")
    private String policy;

    @JsonField(key = "signature")
    private String signature;

    public boolean isValid()
    {
        return notEmpty(url) && key != null && notEmpty(awsAccessKeyId) && notEmpty(policy) && notEmpty(signature);
    }

    public String getUrl()
    {
        return url;
    }

    public String getKey()
    {
        return key;
    }

    public String getAwsAccessKeyId()
    {
        return awsAccessKeyId;
    }

    public String getPolicy()
    {
        return policy;
    }

    public String getSignature()
    {
        return signature;
    }

    private static boolean notEmpty(String value)
    {
        return value != null && !value.isEmpty();
    }
}
