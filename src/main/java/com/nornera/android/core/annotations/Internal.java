package com.nornera.android.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class meant for the SDK's own use only.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Internal
{
}
