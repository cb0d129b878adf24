/*
 * Mutable, package-visible mirror of PovMetadata for persistence, holding the user address as a
 * PersistableAddress and the transaction addresses as TransactionAddressModel objects. It converts
 * from and back to PovMetadata, reads and writes JSON through PovMetadataJson and flattens itself
 * into a map of Serializable values; PovEventModel nests it inside each stored event.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PovMetadataModel implements JsonSerializable {
    String accountId;
    String signUpId;
    String loginId;
    String transactionId;
    PersistableAddress userAddress;
    Set<TransactionAddressModel> transactionAddresses;

    public PovMetadataModel() {

    }

    /**
     * Starts from all-null fields, then copies in whatever keys the JSON holds.
     */
    public PovMetadataModel(JSONObject jsonObject) throws InvalidMappingException {
        this();
        parseFromJSON(jsonObject);
    }

    public PovMetadataModel(@NonNull PovMetadata metadata) {
        this.accountId = metadata.getAccountId();
        this.signUpId = metadata.getSignUpId();
        this.loginId = metadata.getLoginId();
        this.transactionId = metadata.getTransactionId();

        // Nested values are converted only when present; a null address or set stays null, and
        // toPovMetadata keeps that null when converting back.
        if (metadata.getUserAddress() != null) {
            this.userAddress = new PersistableAddress(metadata.getUserAddress());
        }

        if (metadata.getTransactionAddresses() != null) {
            this.transactionAddresses =
                    TransactionAddressModel.fromTransactionAddresses(metadata.getTransactionAddresses());
        }
    }

    /**
     * The four ids pass straight through; the address and set are rebuilt as UserAddress and
     * TransactionAddress values only when present.
     */
    public PovMetadata toPovMetadata() {
        PovMetadata.Builder builder = new PovMetadata.Builder()
                .setAccountId(this.accountId)
                .setSignUpId(this.signUpId)
                .setLoginId(this.loginId)
                .setTransactionId(this.transactionId);

        if (this.userAddress != null) {
            builder = builder.setUserAddress(this.userAddress.toUserAddress());
        }

        if (this.transactionAddresses != null) {
            builder = builder.setTransactionAddresses(TransactionAddressModel.toTransactionAddresses(this.transactionAddresses));
        }

        return builder.build();
    }

    public Map<String, Serializable> toMap() {
        HashMap<String, Serializable> map = new HashMap<>();
        MapUtils.put(map, "account_id", this.accountId);
        MapUtils.put(map, "sign_up_id", this.signUpId);
        MapUtils.put(map, "login_id", this.loginId);
        MapUtils.put(map, "transaction_id", this.transactionId);

        if (this.userAddress != null) {
            MapUtils.put(map, "user_address", this.userAddress.toMap());
        }

        if (this.transactionAddresses != null) {
            // Each address becomes its own HashMap, gathered into a HashSet, so the whole value
            // stays Serializable.
            HashSet<HashMap<String, Serializable>> transactionAddressSerializable = new HashSet<>();
            for (TransactionAddressModel address : this.transactionAddresses) {
                transactionAddressSerializable.add(address.toMap());
            }
            // An empty address set still adds the key, holding an empty HashSet.
            map.put("transaction_addresses", transactionAddressSerializable);
        }
        return map;
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        // Reads into this existing instance; fields whose keys are absent keep their values.
        PovMetadataJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException {
        return PovMetadataJson.toJson(this);
    }
}
