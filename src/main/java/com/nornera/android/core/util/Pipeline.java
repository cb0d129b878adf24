package com.nornera.android.core.util;

/**
 * A task fed from a source, as PipelineFactory makes one; nothing in the SDK runs one yet.
 */
public class Pipeline
{
    public Pipeline(Source source, Task task)
    {
    }
}
