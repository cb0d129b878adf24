/*
 * Flattens a PrivacyEvent2 into plain fields so it can be stored as JSON through
 * PrivacyEventDataJson or exported as a serializable map. The event constructor copies the status,
 * the required flag and the opt-outs. When the event has a UserConsent, it also copies its opt-out
 * status, explicitly given types, latest timestamp and zone, plus one ConsentEntry per item.
 * toPrivacyEvent rebuilds an event from the status, required flag, remote and SDK opt-outs and
 * consents only.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.MapUtils;

import org.json.JSONObject;

public class PrivacyEventData implements JsonSerializable
{
    String status;
    Boolean consentRequired;
    Boolean remoteOptOut;
    Boolean localOptOut;
    Boolean sdkOptOut;
    Set<ConsentEntry> consents;
    Set<String> consentTypes;
    Long timestamp;
    String timezone;

    public PrivacyEventData() {}

    public PrivacyEventData(PrivacyEvent2 event)
    {
        status = event.getPrivacyConsentStatus();
        consentRequired = event.getPrivacyConsentRequired();
        remoteOptOut = event.getRemoteOptOut();
        sdkOptOut = event.getSdkOptOut();

        UserConsent consent = event.getUserConsent();

        // With no UserConsent, every consent-derived field stays null, so neither the map nor the
        // JSON carries them.
        if(consent != null)
        {
            localOptOut = consent.getOptOutStatus();
            consentTypes = consent.getExplicitlyGivenTypes();
            timestamp = consent.getLatestTimestamp();
            timezone = consent.getLatestTimeZone();
            consents = new HashSet<>();

            Set<UserConsentItem> consentItems = consent.getConsentItems();

            for(UserConsentItem item : consentItems)
            {
                ConsentEntry entry = new ConsentEntry(item);

                consents.add(entry);
            }
        }
    }

    public PrivacyEventData(JSONObject json) throws InvalidMappingException
    {
        this();
        parseFromJSON(json);
    }

    public PrivacyEvent2 toPrivacyEvent()
    {
        Set<UserConsentItem> consentStates = null;

        if(consents != null)
        {
            consentStates = new HashSet<>();

            for(ConsentEntry entry : consents)
            {
                UserConsentItem state = entry.toConsentState();

                consentStates.add(state);
            }
        }

        // A null consents set gives a null UserConsent, while an empty set gives a UserConsent
        // with no items. localOptOut, consentTypes, timestamp and timezone are not read back into
        // the event.
        UserConsent consent = consentStates != null ? new UserConsent(consentStates) : null;

        return new PrivacyEvent2.PrivacyEventBuilder()
                .setPrivacyConsentStatus(status)
                .setPrivacyConsentRequired(consentRequired)
                .setUserConsent(consent)
                .setRemoteOptOut(remoteOptOut)
                .setSdkOptOut(sdkOptOut)
                .build();
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        MapUtils.put(map, "privacy_consent_status", status);
        MapUtils.put(map, "privacy_consent_required", consentRequired);
        MapUtils.put(map, "local_opt_out", localOptOut);
        MapUtils.put(map, "remote_opt_out", remoteOptOut);
        MapUtils.put(map, "sdk_opt_out", sdkOptOut);
        MapUtils.put(map, "consent_ts", timestamp);
        MapUtils.put(map, "consent_tz", timezone);

        if(consentTypes != null)
            map.put("consent_types", new HashSet<>(consentTypes));

        if(consents != null)
        {
            // Each entry becomes its own HashMap, and entries with identical fields produce equal
            // maps. Example: two entries with the same type, status, timestamp and zone yield a
            // single map in this set.
            HashSet<Map<String, Serializable>> maps = new HashSet<>();

            for(ConsentEntry entry : consents)
            {
                maps.add(entry.toMap());
            }

            map.put("consents", maps);
        }

        return map;
    }

    @Override public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        PrivacyEventDataJson.fromJson(this, json);
    }

    @Override public JSONObject parseToJSON() throws InvalidMappingException
    {
        return PrivacyEventDataJson.toJson(this);
    }
}
