/*
 * Holds a user's consent as a set of UserConsentItem entries, each carrying a type, a status
 * string, a timestamp and a time zone. Two factories build new instances. One seeds every type in
 * ConsentTypes.ALL, plus the covid types, from an earlier set of explicit consents. The other
 * copies an existing consent and replaces the items for the chosen types with one new status. The
 * query methods scan all items to summarise them. Statuses are compared as the literal strings
 * given_explicit, given_by_terms, denied and undefined.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.ConsentTypes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class UserConsent
{
    // ================================================================================
    // Properties
    // ================================================================================

    public static final Set<String> covidTypes = new HashSet<>(
            Collections.singletonList(
                    "covid_19_aid"
            )
    );

    /**
     * The set is stored as passed, not copied, and getConsentItems returns that same set. Equality
     * of whole consents relies on UserConsentItem's field-by-field equals.
     */
    @NonNull private Set<UserConsentItem> consentItems;

    // ================================================================================
    // Constructor
    // ================================================================================

    public UserConsent(@NonNull Set<UserConsentItem> consentItems)
    {
        this.consentItems = consentItems;
    }

    /**
     * With a non-null previous set, each type becomes given_explicit if it is listed and denied
     * otherwise. With null, regular types become undefined when updatingPrivacyConsent is true and
     * given_by_terms when it is false, while covid types become undefined either way. Example:
     * previous {"covid_19_aid"} makes covid_19_aid given_explicit and makes each ConsentTypes.ALL
     * type not in that set denied.
     */
    public static UserConsent fromExplicitConsents(@Nullable Set<String> previousExplicitConsents, boolean updatingPrivacyConsent)
    {
        Set<UserConsentItem> newConsentItems = new HashSet<>();
        // The time and zone are read once, so every item from this call carries the same values.
        // getLatestTimestamp and getLatestTimeZone later report these values.
        long currentTimestamp = System.currentTimeMillis();
        String currentTimezone = TimeZone.getDefault().getID();

        for (String type : ConsentTypes.ALL)
        {
            String status;

            if (previousExplicitConsents != null)
            {
                status = previousExplicitConsents.contains(type) ? "given_explicit" : "denied";
            }
            else
            {
                status = updatingPrivacyConsent ? "undefined" : "given_by_terms";
            }

            UserConsentItem newConsentItem = new UserConsentItem.UserConsentItemBuilder()
                    .setType(type)
                    .setStatus(status)
                    .setTimestamp(currentTimestamp)
                    .setTimeZone(currentTimezone)
                    .build();
            newConsentItems.add(newConsentItem);
        }

        // add covid types
        for (String type : covidTypes)
        {
            String status;

            if (previousExplicitConsents != null)
            {
                status = previousExplicitConsents.contains(type) ? "given_explicit" : "denied";
            }
            else
            {
                status = "undefined";
            }

            UserConsentItem newConsentItem = new UserConsentItem.UserConsentItemBuilder()
                    .setType(type)
                    .setStatus(status)
                    .setTimestamp(currentTimestamp)
                    .setTimeZone(currentTimezone)
                    .build();
            newConsentItems.add(newConsentItem);
        }


        return new UserConsent(newConsentItems);
    }

    /**
     * Items whose type is in consentTypes are dropped and re-created with the new status and the
     * current time, and all other items are kept as they were. A listed type that had no earlier
     * item is added as well. The time is read for each item here, so timestamps from one call may
     * differ.
     */
    public static UserConsent withConsents(@NonNull UserConsent previousConsent, @NonNull Set<String> consentTypes, @NonNull String status)
    {
        Set<UserConsentItem> newConsentItems = new HashSet<>();

        // add unchanged consents
        for (UserConsentItem previousConsentItem : previousConsent.getConsentItems())
        {
            // Filtering first is needed because items that differ in status or time are unequal.
            // Adding only the new item would leave the old item for that type in the set beside
            // it.
            if (!consentTypes.contains(previousConsentItem.getType()))
            {
                newConsentItems.add(previousConsentItem);
            }
        }

        // add modified consents
        for (String type : consentTypes)
        {
            UserConsentItem newConsentItem = new UserConsentItem.UserConsentItemBuilder()
                    .setType(type)
                    .setStatus(status)
                    .setTimestamp(System.currentTimeMillis())
                    .setTimeZone(TimeZone.getDefault().getID())
                    .build();
            newConsentItems.add(newConsentItem);
        }

        return new UserConsent(newConsentItems);
    }

    // ================================================================================
    // Methods
    // ================================================================================

    public boolean hasNoConsent()
    {
        return !hasGivenConsent();
    }

    /**
     * Returns true as soon as any item is given, either explicitly or by terms. An empty set
     * returns false, which makes hasNoConsent true.
     */
    public boolean hasGivenConsent()
    {
        for (UserConsentItem consentItem : consentItems)
        {
            if ("given_explicit".equals(consentItem.getStatus())
                || "given_by_terms".equals(consentItem.getStatus()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if at least one item is denied, so it can be true at the same time as
     * hasGivenConsent.
     */
    public boolean hasDeniedConsent()
    {
        for (UserConsentItem consentItem : consentItems)
        {
            if ("denied".equals(consentItem.getStatus()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty item set counts as undefined, because the loop finds nothing to reject.
     */
    public boolean isUndefined()
    {

        for (UserConsentItem consentItem : consentItems)
        {
            if (!"undefined".equals(consentItem.getStatus()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns FALSE if any item is given_explicit. It returns null if every item is undefined or
     * given_by_terms, including when the set is empty, and TRUE otherwise. Example: {denied,
     * undefined} counts 1 of 2 items, so TRUE; {given_by_terms, undefined} counts 2 of 2, so null.
     */
    public Boolean getOptOutStatus()
    {
        int hasUndefinedOrImplicit = 0;
        for (UserConsentItem consentItem : consentItems)
        {
            if ("undefined".equals(consentItem.getStatus())
                    || "given_by_terms".equals(consentItem.getStatus()))
            {
                hasUndefinedOrImplicit++;
            }
            else if ("given_explicit".equals(consentItem.getStatus()))
            {
                return Boolean.FALSE;
            }
        }
        return consentItems.size() == hasUndefinedOrImplicit ? null : Boolean.TRUE;
    }

    @NonNull
    public Set<UserConsentItem> getConsentItems()
    {
        return consentItems;
    }

    /**
     * Returns null when every item is undefined or given_by_terms, including an empty set.
     * Otherwise it returns the given_explicit types, which may be an empty set. Example: {A
     * denied, B given_explicit, C undefined} counts 1 of 3 items and returns {B}.
     */
    public Set<String> getExplicitlyGivenTypes()
    {
        int hasActedOnAll = 0;
        Set<String> explicitlyGivenTypes = new HashSet<>();
        for (UserConsentItem consentItem : consentItems)
        {
            if ("given_explicit".equals(consentItem.getStatus()))
            {
                explicitlyGivenTypes.add(consentItem.getType());
            }
            else if ("given_by_terms".equals(consentItem.getStatus())
                    || "undefined".equals(consentItem.getStatus()))
            {
                hasActedOnAll++;
            }
        }
        return hasActedOnAll == consentItems.size() ? null : explicitlyGivenTypes;
    }

    /**
     * Returns null when there are no items. Otherwise it returns the largest timestamp, starting
     * from 0, so items whose timestamps are all 0 or below yield 0.
     */
    public Long getLatestTimestamp()
    {
        Long latestTs = null;

        if(!consentItems.isEmpty())
        {
            latestTs = 0L;
            for (UserConsentItem consentItem : consentItems)
            {
                if(consentItem.getTimestamp() > latestTs)
                {
                    latestTs = consentItem.getTimestamp();
                }
            }
        }

        return latestTs;
    }

    /**
     * Uses the same strict comparison as getLatestTimestamp, so on a tie the first item in set
     * iteration order wins. If no timestamp exceeds 0, the result stays null even when items
     * exist.
     */
    public String getLatestTimeZone()
    {
        String latestTZ = null;

        if(!consentItems.isEmpty())
        {
            Long latestTs = 0L;
            for (UserConsentItem consentItem : consentItems)
            {
                if(consentItem.getTimestamp() > latestTs)
                {
                    latestTs = consentItem.getTimestamp();
                    latestTZ = consentItem.getTimeZone();
                }
            }
        }

        return latestTZ;
    }

    /**
     * Compares the same way as equals but takes a UserConsent directly, and returns false for
     * null.
     */
    public boolean isSameAs(@Nullable UserConsent other)
    {
        return other != null && consentItems.equals(other.consentItems);
    }

    // ================================================================================
    // Object Implementations (equals, hashCode, toString)
    // ================================================================================

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserConsent that = (UserConsent) o;

        return consentItems.equals(that.consentItems);
    }

    @Override
    public int hashCode()
    {
        return consentItems.hashCode();
    }

    @Override
    public String toString()
    {
        return "UserConsent{" +
                "consentItems=" + consentItems +
                '}';
    }
}
