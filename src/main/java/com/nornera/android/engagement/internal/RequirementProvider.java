/*
 * Source of the current requirement list, polled by DiagnosticsMonitor on each check.
 */
package com.nornera.android.engagement.internal;

import java.util.List;

public interface RequirementProvider
{

    List<Requirement> getRequirements();

}
