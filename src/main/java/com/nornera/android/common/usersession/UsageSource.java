/*
 * Source of this app's standby bucket and usage events; either result can be null.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.Nullable;

import java.util.List;

public interface UsageSource
{
	Integer getStandbyBucket();

	@Nullable
	List<UsageEvent> queryEvents(long startTime, long endTime);
}
