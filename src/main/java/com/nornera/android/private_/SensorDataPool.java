/*
 * Holds one lazily built, process-wide pool of SensorData objects, sized 500. getPool builds it on
 * first use, and initPool checks again under the class lock so a second pool is not created.
 */
package com.nornera.android.private_;

final class SensorDataPool {

    private final static int POOL_SIZE = 500;

    private static ObjectPool<SensorData> pool = null;

    static ObjectPool<SensorData> getPool() {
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
            public SensorData newSensorData() {
                return new SensorData();
            }

            @Override
            public Object create() {
                return newSensorData();
            }
        }, POOL_SIZE);

    }
}
