/*
 * Mutable, package-visible mirror of PovEvent used for persistence: it is built from a PovEvent or
 * from JSON, turned back into a PovEvent with toPovEvent, written to JSON through PovEventJson and
 * flattened into a map of Serializable values with toMap. PovStorage saves and reads events
 * through this class.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;
import com.nornera.android.core.util.MapUtils;

import org.json.JSONObject;

public class PovEventModel implements JsonSerializable {

    String operationId;
    Integer version;
    PovMetadataModel metadata;

    public PovEventModel() {
    }

    public PovEventModel(JSONObject jsonObject) throws InvalidMappingException {
        this();
        parseFromJSON(jsonObject);
    }

    public PovEventModel(PovEvent povEvent) {
        this.operationId = povEvent.getOperationId();
        this.version = povEvent.getVersion();
        // A missing metadata stays null here, and toPovEvent then leaves it unset, so null
        // survives the round trip.
        if (povEvent.getMetadata() != null) {
            this.metadata = new PovMetadataModel(povEvent.getMetadata());
        }
    }
    public PovEvent toPovEvent() {
        PovEvent.Builder builder =  new PovEvent.Builder()
                .setOperationId(operationId)
                .setVersion(version);

        if (this.metadata != null) {
            builder = builder.setMetadata(this.metadata.toPovMetadata());
        }

        return builder.build();
    }

    public Map<String, Serializable> toMap() {
        HashMap<String, Serializable> map = new HashMap<>();
        MapUtils.put(map, "operation_id", this.operationId);
        MapUtils.put(map, "version", this.version);

        if (this.metadata != null) {
            // The cast holds at runtime because PovMetadataModel.toMap builds a HashMap, which is
            // Serializable.
            MapUtils.put(map, "metadata", (Serializable) this.metadata.toMap());
        }

        return map;
     }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        // Fields absent from the JSON keep their current values, which are null for a newly built
        // model.
        PovEventJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws InvalidMappingException {
        return PovEventJson.toJson(this);
    }
}
