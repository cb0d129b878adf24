package com.nornera.android.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member that apps call, so it keeps its name.
 */
@Retention(RetentionPolicy.CLASS)
public @interface ApiAccess
{
}
