package com.nornera.android.core;

/**
 * How a part's entry point reports an error it caught: whether the report is uploaded at once.
 */
public class ErrorConfig
{
    private final boolean uploadNow;

    public ErrorConfig(boolean uploadNow)
    {
        this.uploadNow = uploadNow;
    }

    public boolean isUploadNow()
    {
        return uploadNow;
    }
}
