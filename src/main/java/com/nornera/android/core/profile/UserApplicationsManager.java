package com.nornera.android.core.profile;

/**
 * Takes the installed-apps snapshot and tells when it is due for upload.
 */
public interface UserApplicationsManager
{
    /**
     * Takes the snapshot and records it, and now, as the last one uploaded.
     */
    UserApplications getUserApplications();

    boolean isTimeForUploading(long intervalBetweenEachUpload);

    /**
     * True when the installed packages differ from the last snapshot taken.
     */
    boolean thereWereChanges();
}
