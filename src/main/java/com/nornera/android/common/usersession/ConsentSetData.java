/*
 * Turns the consent items of a UserConsent into a set of ConsentEntry values and back, so they can
 * be stored as JSON. Build it from a UserConsent or from JSON, and call toConsentSet to get a
 * UserConsent back; ConsentSetDataJson does the JSON work.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

/**
 * Serializable wrapper around the consent items of a UserConsent.
 */
public class ConsentSetData implements JsonSerializable
{
    Set<ConsentEntry> consents;

    public ConsentSetData() {}

    public ConsentSetData(@NonNull UserConsent status)
    {
        // A fresh set is made for each call, and every item is copied into its own ConsentEntry.
        consents = new HashSet<>();

        Set<UserConsentItem> consentItems = status.getConsentItems();

        for(UserConsentItem item : consentItems)
        {
            ConsentEntry entry = new ConsentEntry(item);

            consents.add(entry);
        }
    }

    public ConsentSetData(JSONObject json) throws InvalidMappingException
    {
        this();
        parseFromJSON(json);
    }

    /**
     * Expects consents to be non-null. Only the UserConsent constructor or JSON containing a
     * "consents" key sets it.
     */
    public UserConsent toConsentSet()
    {
        Set<UserConsentItem> consentStates = new HashSet<>();

        // An empty set gives a UserConsent with no items.
        for(ConsentEntry entry : consents)
        {
            UserConsentItem state = entry.toConsentState();

            consentStates.add(state);
        }

        return new UserConsent(consentStates);
    }

    @Override public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        ConsentSetDataJson.fromJson(this, json);
    }

    @Override public JSONObject parseToJSON() throws InvalidMappingException
    {
        return ConsentSetDataJson.toJson(this);
    }
}
