// Stand-in for the Azure Mobile Apps client's MobileServiceSyncTable (not served by Maven
// Central); own code, written from the app's calls. Reads and writes go to the local store; writes
// are queued for push(); pull(query) brings the backend's matching rows in.
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.Futures;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryJson;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

public class MobileServiceSyncTable<E> {
    private final String name;
    private final Class<E> type;
    private final MobileServiceClient client;
    private final Gson gson;

    public MobileServiceSyncTable(String name, Class<E> type, MobileServiceClient client) {
        this.name = name;
        this.type = type;
        this.client = client;
        this.gson = client.getGsonBuilder();
    }

    public String getName() {
        return name;
    }

    private SQLiteLocalStore store() {
        return client.getSyncContext().getStore();
    }

    /** Local rows matching the query (all for null), ordered, after skip/top. */
    public Future<MobileServiceList<E>> read(Query query) {
        return Futures.now(() -> {
            JsonObject q = QueryJson.of(query);
            List<JsonObject> matched = new ArrayList<>();
            for (JsonObject row : store().rows(name)) {
                if (QueryJson.matches(q, row)) {
                    matched.add(row);
                }
            }
            QueryJson.sort(q, matched);
            List<E> items = new ArrayList<>();
            for (JsonObject row : QueryJson.page(q, matched)) {
                items.add(gson.fromJson(row, type));
            }
            return new MobileServiceList<>(items, matched.size());
        });
    }

    /** Writes the item locally (a new id when it has none, also set on the item) and queues it. */
    public Future<E> insert(E item) {
        return Futures.now(() -> {
            JsonObject row = gson.toJsonTree(item).getAsJsonObject();
            if (!row.has("id") || row.get("id").isJsonNull()) {
                String id = UUID.randomUUID().toString();
                row.addProperty("id", id);
                setId(item, id);
            }
            String id = row.get("id").getAsString();
            if (store().row(name, id) != null) {
                throw new IllegalStateException(name + " already holds a row with id " + id);
            }
            store().write(TableOperation.Kind.Insert, name, id, row);
            return gson.fromJson(store().row(name, id), type);
        });
    }

    public Future<Void> update(E item) {
        return Futures.now(() -> {
            JsonObject row = gson.toJsonTree(item).getAsJsonObject();
            String id = idOf(row);
            store().write(TableOperation.Kind.Update, name, id, row);
            return null;
        });
    }

    public Future<Void> delete(E item) {
        return Futures.now(() -> {
            String id = idOf(gson.toJsonTree(item).getAsJsonObject());
            store().write(TableOperation.Kind.Delete, name, id, null);
            return null;
        });
    }

    /**
     * Pushes this table's queued writes first, then asks the backend for the rows matching the
     * query (all rows for null) and writes each into the local store.
     */
    public Future<Void> pull(Query query) {
        return Futures.now(() -> {
            // no push of this file runs between the fetch and the writes, so no row sent meanwhile is overwritten
            synchronized (store().pushLock()) {
                if (!store().pending(name).isEmpty()) {
                    client.getSyncContext().pushNow();
                }
                JsonObject q = QueryJson.of(query);
                for (JsonObject row : client.getTable(name).queryNow(query)) {
                    if (QueryJson.matches(q, row) && row.has("id")) {
                        store().replacePulled(name, row);
                    }
                }
            }
            return null;
        });
    }

    private String idOf(JsonObject row) {
        if (!row.has("id") || row.get("id").isJsonNull()) {
            throw new IllegalArgumentException("the item has no id");
        }
        return row.get("id").getAsString();
    }

    private static void setId(Object item, String id) {
        for (Class<?> c = item.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SerializedName sn = field.getAnnotation(SerializedName.class);
                if ((sn != null ? sn.value() : field.getName()).equals("id") && field.getType() == String.class) {
                    try {
                        field.setAccessible(true);
                        field.set(item, id);
                    } catch (IllegalAccessException ignored) {
                        // the returned copy still carries the id
                    }
                    return;
                }
            }
        }
    }
}
