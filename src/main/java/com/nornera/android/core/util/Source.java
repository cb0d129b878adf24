package com.nornera.android.core.util;

/**
 * Where a {@link Pipeline} takes its input from; PipelineFactory names nothing more of it.
 */
public interface Source
{
}
