// Stand-in for the Azure Mobile Apps client's MobileServiceTable (not served by Maven Central); own
// code. A backend table of model objects, mapped with Gson (their @SerializedName names are the
// columns).
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.Futures;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryJson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class MobileServiceTable<E> {
    private final Class<E> type;
    private final MobileServiceJsonTable json;
    private final Gson gson;

    public MobileServiceTable(String name, Class<E> type, MobileServiceClient client) {
        this.type = type;
        this.json = new MobileServiceJsonTable(name, client);
        this.gson = client.getGsonBuilder();
    }

    public String getTableName() {
        return json.getTableName();
    }

    /** A query on this table: pass it to a sync table's pull(), or run it with execute(). */
    public ExecutableQuery<E> where() {
        return new ExecutableQuery<>(this);
    }

    public Future<MobileServiceList<E>> execute(Query query) {
        return Futures.now(() -> {
            List<JsonObject> rows = json.queryNow(query);
            List<E> items = new ArrayList<>();
            for (JsonObject row : rows) {
                items.add(gson.fromJson(row, type));
            }
            return new MobileServiceList<>(items, items.size());
        });
    }

    public Future<MobileServiceList<E>> execute() {
        return execute(null);
    }

    /** Sends the item to the backend; get() returns the server's copy (with its id). */
    public Future<E> insert(E item) {
        return Futures.now(() -> gson.fromJson(json.insertNow(gson.toJsonTree(item).getAsJsonObject()), type));
    }

    public Future<E> update(E item) {
        return Futures.now(() -> gson.fromJson(json.updateNow(gson.toJsonTree(item).getAsJsonObject()), type));
    }

    public Future<E> lookUp(Object id) {
        return Futures.now(() -> gson.fromJson(json.lookUpNow(id), type));
    }

    public Future<Void> delete(E item) {
        return json.delete(gson.toJsonTree(item).getAsJsonObject().get("id").getAsString());
    }
}
