/*
 * Single-method contract for starting diagnostics; DiagnosticsMonitor implements it.
 */
package com.nornera.android.engagement.internal;

public interface DiagnosticsController
{
    void start();
}
