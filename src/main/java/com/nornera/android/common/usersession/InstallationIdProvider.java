/*
 * Supplies an installation id, or null when none can be produced.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.Nullable;

public interface InstallationIdProvider
{
	@Nullable
	String getInstallationId();
}
