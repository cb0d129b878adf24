/*
 * Holds one lazily built, process-wide pool of RunningAverage objects, sized 200.
 */
package com.nornera.android.private_;

final class RunningAveragePool {

    private final static int POOL_SIZE = 200;

    private static volatile ObjectPool<RunningAverage> pool = null;

    static ObjectPool<RunningAverage> getPool() {
        // The unlocked null check is a fast path; initPool checks again under the class lock so
        // only one pool is built, and volatile makes it visible to other threads.
        if (pool == null) {
            initPool();
        }

        return pool;
    }

    static synchronized void initPool() {
        if (pool != null) {
            return;
        }

        pool = new ObjectPool<>(new ObjectFactory() {
            public RunningAverage newRunningAverage() {
                return new RunningAverage();
            }

            @Override
            public Object create() {
                return newRunningAverage();
            }
        }, POOL_SIZE);

    }
}
