package com.nornera.android.core.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread after the prefix and a running number, for example "NorneRa_MainPool-1".
 */
public class NamedThreadFactory implements ThreadFactory
{
    private final String namePrefix;

    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String namePrefix)
    {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        return new Thread(runnable, namePrefix + "-" + count.incrementAndGet());
    }
}
