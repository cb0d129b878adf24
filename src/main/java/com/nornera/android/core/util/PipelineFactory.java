/*
 * Builds a new Pipeline from the given source and task on each call.
 */
package com.nornera.android.core.util;

public class PipelineFactory
{

    public PipelineFactory()
    {
    }

    public Pipeline createPipeline(Source source, Task task)
    {
        return new Pipeline(source, task);
    }
}
