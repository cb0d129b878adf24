/*
 * Common release hook both mappers implement so callers can detach them.
 */
package com.nornera.android.mediation.google.utils;

public interface NativeAdMapperInterface {

    void destroy();
}
