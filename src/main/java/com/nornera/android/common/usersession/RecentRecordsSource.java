/*
 * Declares one lookup that takes a record count and may return null.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.Nullable;

import java.util.List;

public interface RecentRecordsSource
{
    @Nullable List<InstalledAppInfo> getRecords(int countRecords);
}
