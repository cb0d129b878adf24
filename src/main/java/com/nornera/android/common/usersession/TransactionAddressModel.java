/*
 * Holds a transaction address as a type string plus a PersistableAddress, so it can be written to
 * JSON through TransactionAddressJson or to a Serializable map, and rebuilt later. The fields are
 * package-private because TransactionAddressJson reads and fills them directly. Set helpers
 * convert whole sets in both directions: going in, each address is resolved before it is stored;
 * coming back, entries missing a type or an address drop out.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.TransactionAddress;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serialisable form of TransactionAddress, with the address held as PersistableAddress.
 */
public class TransactionAddressModel implements JsonSerializable {
    String type;
    PersistableAddress address;

    public TransactionAddressModel() {

    }

    public TransactionAddressModel(@NonNull TransactionAddress transactionAddress) {
        this.type = transactionAddress.getType();
        // The stored address is what LocationResolver.resolveAddress returns for the converted
        // input, not the raw Android address, so reading it back gives the resolved form.
        this.address = new PersistableAddress(LocationResolver.resolveAddress(new PersistableAddress(transactionAddress.getAddress()).toUserAddress()));
    }

    public TransactionAddressModel(JSONObject jsonObject) throws InvalidMappingException {
        this();
        // The no-arg constructor leaves both fields null, and fromJson sets only keys that are
        // present and non-null, so absent keys stay null here.
        parseFromJSON(jsonObject);
    }

    /**
     * Builds a new set each time. The input set must be non-null.
     */
    public static Set<TransactionAddressModel> fromTransactionAddresses(Set<TransactionAddress> transactionAddresses) {
        Set<TransactionAddressModel> converted = new HashSet<>();
        for (TransactionAddress transactionAddress : transactionAddresses) {
            // No equals override exists here, so each input element adds its own entry and the
            // result has as many entries as the input.
            converted.add(new TransactionAddressModel(transactionAddress));
        }
        return converted;
    }

    /**
     * Entries that toTransactionAddress cannot rebuild are skipped rather than failing the whole
     * set.
     */
    public static Set<TransactionAddress> toTransactionAddresses(Set<TransactionAddressModel> transactionAddressModels) {
        Set<TransactionAddress> converted = new HashSet<>();
        for (TransactionAddressModel transactionAddressModel : transactionAddressModels) {
            TransactionAddress address = transactionAddressModel.toTransactionAddress();
            if (address != null) {
                converted.add(address);
            }
        }
        return converted;
    }

    @Nullable
    public TransactionAddress toTransactionAddress() {
        // Both parts are required. JSON read back without a type or an address yields null here.
        if (this.type == null || this.address == null) {
            return null;
        }

        return new TransactionAddress(this.type, this.address.toAndroidAddress());
    }

    public HashMap<String, Serializable> toMap() {
        HashMap<String, Serializable> serializableHashMap = new HashMap<>();
        MapUtils.put(serializableHashMap, "type", this.type);
        // A null address goes to MapUtils.put as null, the same way a null type does.
        MapUtils.put(serializableHashMap, "address", this.address != null ? this.address.toMap() : null);

        return serializableHashMap;
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        TransactionAddressJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException {
        return TransactionAddressJson.toJson(this);
    }
}
