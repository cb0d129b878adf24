/*
 * Lifecycle of a repeating reload: begin, cancel, or change its period.
 */
package com.nornera.android.core.config;

public interface Reloader {
    void start();

    void finish();

    void changeInterval(long newInterval);
}
