package com.nornera.android.core.util;

/**
 * A task fed from a source, as PipelineFactory makes one; nothing in the SDK runs one yet.
 */
public class Pipeline
{
    private final Source source;

    private final Task task;

    public Pipeline(Source source, Task task)
    {
        this.source = source;
        this.task = task;
    }
}
