/*
 * Maps a Requirement to localized text for the diagnostics table: a description per type, a yes or
 * no status, and a troubleshooting hint for unmet requirements. All three read string resources
 * from the given context. Types outside 1 to 7 get an empty string rather than an error.
 */
package com.nornera.android.engagement.internal;

import android.content.Context;

import com.nornera.android.engagement.R;

public class RequirementText
{

    public static String getTroubleshootingMessage(Requirement requirement, Context context)
    {

        // Checked before the type, so a satisfied requirement of any type, including an unknown
        // one, yields empty text.
        if (requirement.isSatisfied())
        {
            return ""; // no message for a satisfied requirement
        }

        switch (requirement.getType())
        {
            case 3:
                return context.getResources()
                        .getString(R.string.ilm_wifi_troubleshooting);

            case 2:
                return context.getResources().getString(R.string.ilm_location_troubleshooting);

            case 1:
                return context.getResources().getString(R.string.ilm_connectivity_troubleshooting);

            case 4:
                return context.getResources()
                        .getString(R.string.ilm_permissions_troubleshooting);

            case 5:
                return context.getResources()
                        .getString(R.string.ilm_push_provider_troubleshooting);

            case 6:
                return context.getResources().getString(R.string.ilm_privacy_troubleshooting);

            case 7:
                return context.getResources().getString(R.string.ilm_user_troubleshooting);

            // Unknown types give empty text, so a type without a case here shows a blank hint in
            // the table.
            default:
                return "";
        }
    }

    public static String getStatusLabel(Requirement requirement, Context context)
    {
        // The label depends only on the flag, never on the type.
        return requirement.isSatisfied() ?
                context.getResources().getString(R.string.ilm_yes) :
                context.getResources().getString(R.string.ilm_no);
    }

    public static String getDescription(Requirement requirement, Context context)
    {
        // Unlike the hint, the description ignores the flag and is returned for met and unmet
        // requirements alike.
        switch (requirement.getType())
        {
            case 3:
                return context.getResources().getString(R.string.ilm_wifi_enabled);

            case 2:
                return context.getResources().getString(R.string.ilm_location_enabled);

            case 1:
                return context.getResources().getString(R.string.ilm_internet_available);

            case 4:
                return context.getResources().getString(R.string.ilm_permissions_granted);

            case 5:
                return context.getResources().getString(R.string.ilm_push_provider_set);

            case 6:
                return context.getResources().getString(R.string.ilm_privacy_consent_given);

            case 7:
                return context.getResources().getString(R.string.ilm_engage_user_set);

            default:
                return "";
        }
    }
}
