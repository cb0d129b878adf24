package com.nornera.android.core.profile;

import java.util.Set;

/**
 * A snapshot of the user's installed packages, each name Base64-encoded.
 */
public class UserApplications
{
    private final Set<String> packageNames;

    public UserApplications(Set<String> packageNames)
    {
        this.packageNames = packageNames;
    }

    public Set<String> getPackageNames()
    {
        return packageNames;
    }
}
