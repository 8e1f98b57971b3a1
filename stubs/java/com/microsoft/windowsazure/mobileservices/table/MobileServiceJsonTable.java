// Stand-in for the Azure Mobile Apps client's MobileServiceJsonTable (not served by Maven
// Central); own code. A backend table seen as JSON rows (see MobileServiceClient for the protocol).
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.Futures;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryJson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

public class MobileServiceJsonTable {
    private final String name;
    private final MobileServiceClient client;

    public MobileServiceJsonTable(String name, MobileServiceClient client) {
        this.name = name;
        this.client = client;
    }

    public String getTableName() {
        return name;
    }

    /** The server's row with this id; get() fails when there is none. */
    public Future<JsonObject> lookUp(Object id) {
        return Futures.now(() -> lookUpNow(id));
    }

    public JsonObject lookUpNow(Object id) throws MobileServiceException {
        JsonElement row = client.request("GET", MobileServiceClient.tablePath(name, id), null, false);
        return row.getAsJsonObject();
    }

    public Future<JsonObject> insert(JsonObject row) {
        return Futures.now(() -> insertNow(row));
    }

    /** Inserts the row (a new id when it has none) and returns the server's copy. */
    public JsonObject insertNow(JsonObject row) throws MobileServiceException {
        JsonObject copy = row.deepCopy();
        if (!copy.has("id") || copy.get("id").isJsonNull()) {
            copy.addProperty("id", UUID.randomUUID().toString());
        }
        return client.request("POST", MobileServiceClient.tablePath(name, null), copy, false).getAsJsonObject();
    }

    public Future<JsonObject> update(JsonObject row) {
        return Futures.now(() -> updateNow(row));
    }

    public JsonObject updateNow(JsonObject row) throws MobileServiceException {
        String id = row.get("id").getAsString();
        return client.request("PUT", MobileServiceClient.tablePath(name, id), row, false).getAsJsonObject();
    }

    public Future<Void> delete(Object id) {
        return Futures.now(() -> {
            deleteNow(id);
            return null;
        });
    }

    /** Deleting a row the server no longer has is not an error. */
    public void deleteNow(Object id) throws MobileServiceException {
        client.request("DELETE", MobileServiceClient.tablePath(name, id), null, true);
    }

    /** The server's rows matching the query (all rows for null). */
    public List<JsonObject> queryNow(Query query) throws MobileServiceException {
        JsonElement reply = client.request("POST", MobileServiceClient.tablePath(name, null) + "/query",
                QueryJson.of(query), false);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : (JsonArray) reply) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    public Future<List<JsonObject>> execute(Query query) {
        return Futures.now(() -> queryNow(query));
    }
}
