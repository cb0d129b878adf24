package com.nornera.android.common;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * The state of one consent type: given, denied, or not decided yet.
 */
@ApiAccess
public enum ConsentState
{
    GIVEN,
    DENIED,
    UNDEFINED
}
