/*
 * Stand-in for a chaincode, not a real one: a key-value store kept per channel and chaincode name.
 */
package org.syvatec.stubs.fabric;

import java.beans.Introspector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import com.google.protobuf.ByteString;
import org.hyperledger.fabric.protos.peer.FabricProposalResponse;

/**
 * "save" stores a record under the field names of chaincode.NAME.fields, in the order of its
 * arguments, keyed by the first; "findById" answers that record as a JSON object, or "";
 * "findBy&lt;Field&gt;" the records whose field equals the argument as a JSON array;
 * "countBy&lt;Field&gt;" their number. Any other function fails with status 500.
 */
class KeyValueChaincode {

    private final Properties settings;
    /**
     * Records live only in this object's memory, in one map per "channelId/chaincodeName" key, so
     * a save is visible to the next call at once and is lost with the object; in Fabric, chaincode
     * state lives in each peer's world state, and a write takes effect only after its transaction
     * is ordered and committed.
     */
    private final Map<String, Map<String, Map<String, String>>> ledgers = new ConcurrentHashMap<>();

    KeyValueChaincode(Properties settings) {
        this.settings = settings;
    }

    FabricProposalResponse.Response call(String channelId, String chaincodeName, String function, List<String> args) {
        Map<String, Map<String, String>> records = ledgers.computeIfAbsent(channelId + "/" + chaincodeName, k -> new ConcurrentHashMap<>());
        if ("save".equals(function)) {
            String fields = settings.getProperty("chaincode." + chaincodeName + ".fields");
            if (fields == null) {
                return failure("No field list for chaincode " + chaincodeName);
            }
            Map<String, String> record = new LinkedHashMap<>();
            String[] names = fields.split(",");
            for (int i = 0; i < names.length && i < args.size(); i++) {
                record.put(names[i].trim(), args.get(i));
            }
            records.put(args.get(0), record);
            return success(toJson(record).build().toString());
        }
        if ("findById".equals(function)) {
            Map<String, String> record = records.get(args.get(0));
            return success(record == null ? "" : toJson(record).build().toString());
        }
        if (function.startsWith("findBy") || function.startsWith("countBy")) {
            String field = Introspector.decapitalize(function.substring(function.indexOf("By") + 2));
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> record : records.values()) {
                if (args.get(0).equals(record.get(field))) {
                    found.add(record);
                }
            }
            if (function.startsWith("countBy")) {
                return success(String.valueOf(found.size()));
            }
            JsonArrayBuilder array = Json.createArrayBuilder();
            found.forEach(record -> array.add(toJson(record)));
            return success(array.build().toString());
        }
        return failure("Unknown function: " + function);
    }

    private static JsonObjectBuilder toJson(Map<String, String> record) {
        JsonObjectBuilder object = Json.createObjectBuilder();
        record.forEach(object::add);
        return object;
    }

    private static FabricProposalResponse.Response success(String payload) {
        return FabricProposalResponse.Response.newBuilder().setStatus(200)
                .setPayload(ByteString.copyFrom(payload, StandardCharsets.UTF_8)).build();
    }

    private static FabricProposalResponse.Response failure(String message) {
        return FabricProposalResponse.Response.newBuilder().setStatus(500).setMessage(message).build();
    }
}
