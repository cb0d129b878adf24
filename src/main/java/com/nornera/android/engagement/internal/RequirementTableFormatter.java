package com.nornera.android.engagement.internal;

import android.content.Context;

import java.util.List;

/**
 * One row per requirement: what it is, whether it is met, and what to do when it is not.
 */
public class RequirementTableFormatter
{
    public String[][] format(Context context, List<Requirement> requirements)
    {
        String[][] rows = new String[requirements.size()][];
        for (int i = 0; i < rows.length; i++)
        {
            Requirement requirement = requirements.get(i);
            rows[i] = new String[]{
                    RequirementText.getDescription(requirement, context),
                    RequirementText.getStatusLabel(requirement, context),
                    RequirementText.getTroubleshootingMessage(requirement, context)};
        }
        return rows;
    }
}
