// Stand-in for the Azure Mobile Apps client's SQLiteLocalStore (not served by Maven Central); own
// code, written from the app's calls. A real SQLite database (named by the caller) holding the
// defined tables (every column TEXT, "id" the key) and the queue of local writes not yet pushed.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SQLiteLocalStore extends SQLiteOpenHelper implements MobileServiceLocalStore {
    private static final String QUEUE = "__operations";
    private static final Map<String, Object> PUSH_LOCKS = new ConcurrentHashMap<>();
    /** Per database file, the queue id of the operation a push is sending. */
    private static final Map<String, Long> SENDING = new ConcurrentHashMap<>();
    /** All stores share one lock for their reads and writes (several stores may open one file). */
    private static final Object LOCK = new Object();

    private final String databaseName;
    private final Map<String, Map<String, ColumnDataType>> tables = new LinkedHashMap<>();

    public SQLiteLocalStore(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
        this.databaseName = databaseName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void defineTable(String tableName, Map<String, ColumnDataType> columns) throws MobileServiceLocalStoreException {
        if (tableName == null || columns == null) {
            throw new MobileServiceLocalStoreException("table name and columns are required", null);
        }
        Map<String, ColumnDataType> copy = new LinkedHashMap<>();
        copy.put("id", ColumnDataType.String);
        copy.putAll(columns);
        tables.put(tableName, copy);
    }

    /** Creates the defined tables (and columns added since) and the operation queue. */
    @Override
    public void initialize() throws MobileServiceLocalStoreException {
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                db.execSQL("CREATE TABLE IF NOT EXISTS " + QUEUE
                        + " (qid INTEGER PRIMARY KEY AUTOINCREMENT, tableName TEXT, itemId TEXT, kind TEXT)");
                for (Map.Entry<String, Map<String, ColumnDataType>> table : tables.entrySet()) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + q(table.getKey()) + " (\"id\" TEXT PRIMARY KEY)");
                    Set<String> present = new HashSet<>();
                    try (Cursor c = db.rawQuery("PRAGMA table_info(" + q(table.getKey()) + ")", null)) {
                        while (c.moveToNext()) {
                            present.add(c.getString(c.getColumnIndexOrThrow("name")));
                        }
                    }
                    for (String column : table.getValue().keySet()) {
                        if (!present.contains(column)) {
                            db.execSQL("ALTER TABLE " + q(table.getKey()) + " ADD COLUMN " + q(column) + " TEXT");
                        }
                    }
                }
            } catch (RuntimeException e) {
                throw new MobileServiceLocalStoreException("cannot open " + databaseName, e);
            }
        }
    }

    public boolean hasTable(String table) {
        return tables.containsKey(table);
    }

    private Map<String, ColumnDataType> columns(String table) {
        Map<String, ColumnDataType> columns = tables.get(table);
        if (columns == null) {
            throw new IllegalStateException("table " + table + " is not defined in local store " + databaseName);
        }
        return columns;
    }

    /** Every row of the table, the non-null columns as JSON strings. */
    public List<JsonObject> rows(String table) {
        return select(table, null, null);
    }

    /** The row with this id, or null. */
    public JsonObject row(String table, String id) {
        List<JsonObject> rows = select(table, "\"id\" = ?", new String[]{id});
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<JsonObject> select(String table, String where, String[] args) {
        columns(table);
        List<JsonObject> rows = new ArrayList<>();
        synchronized (LOCK) {
            try (Cursor c = getReadableDatabase().query(q(table), null, where, args, null, null, null)) {
                while (c.moveToNext()) {
                    JsonObject row = new JsonObject();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        if (!c.isNull(i)) {
                            row.addProperty(c.getColumnName(i), c.getString(i));
                        }
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Writes the row (by id) with every defined column taken from it; absent ones become null. */
    public void replace(String table, JsonObject row) {
        ContentValues values = new ContentValues();
        for (String column : columns(table).keySet()) {
            JsonElement value = row.get(column);
            if (value == null || value.isJsonNull()) {
                values.putNull(column);
            } else {
                values.put(column, value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        synchronized (LOCK) {
            getWritableDatabase().replaceOrThrow(q(table), null, values);
        }
    }

    public void delete(String table, String id) {
        columns(table);
        synchronized (LOCK) {
            getWritableDatabase().delete(q(table), "\"id\" = ?", new String[]{id});
        }
    }

    /**
     * Queues a write, folded into the one already queued for the item: insert+update stays an
     * insert, insert+delete cancels both, update+delete becomes a delete, delete+insert an update.
     * An operation a push is sending is not folded into: the write queues behind it as an update
     * (or a delete).
     */
    public void enqueue(TableOperation.Kind kind, String table, String id) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            TableOperation.Kind queued = null;
            try (Cursor c = db.query(QUEUE, new String[]{"kind", "qid"}, "tableName = ? AND itemId = ?",
                    new String[]{table, id}, null, null, "qid DESC")) {
                if (c.moveToFirst() && !Long.valueOf(c.getLong(1)).equals(SENDING.get(databaseName))) {
                    queued = TableOperation.Kind.valueOf(c.getString(0));
                } else if (c.getCount() > 0 && kind != TableOperation.Kind.Delete) {
                    kind = TableOperation.Kind.Update;
                }
            }
            TableOperation.Kind result = kind;
            if (queued == TableOperation.Kind.Insert) {
                result = kind == TableOperation.Kind.Delete ? null : TableOperation.Kind.Insert;
            } else if (queued == TableOperation.Kind.Delete && kind != TableOperation.Kind.Delete) {
                result = TableOperation.Kind.Update;
            }
            if (queued != null) {
                String[] args = {table, id, String.valueOf(SENDING.getOrDefault(databaseName, -1L))};
                if (result == null) {
                    db.delete(QUEUE, "tableName = ? AND itemId = ? AND qid != ?", args);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("kind", result.name());
                    db.update(QUEUE, values, "tableName = ? AND itemId = ? AND qid != ?", args);
                }
                return;
            }
            ContentValues values = new ContentValues();
            values.put("tableName", table);
            values.put("itemId", id);
            values.put("kind", kind.name());
            db.insertOrThrow(QUEUE, null, values);
        }
    }

    /**
     * Marks the operation a push is about to send and returns it as queued now, or null when a
     * later write cancelled it; null also just clears the mark.
     */
    public TableOperation sending(TableOperation operation) {
        synchronized (LOCK) {
            SENDING.remove(databaseName);
            if (operation == null) {
                return null;
            }
            try (Cursor c = getReadableDatabase().query(QUEUE, new String[]{"kind"}, "qid = ?",
                    new String[]{String.valueOf(operation.getQueueId())}, null, null, null)) {
                if (!c.moveToFirst()) {
                    return null;
                }
                SENDING.put(databaseName, operation.getQueueId());
                return new TableOperation(operation.getQueueId(), TableOperation.Kind.valueOf(c.getString(0)),
                        operation.getTableName(), operation.getItemId());
            }
        }
    }

    /** The queued operations, oldest first; only those of one table when table is not null. */
    public List<TableOperation> pending(String table) {
        List<TableOperation> operations = new ArrayList<>();
        synchronized (LOCK) {
            try (Cursor c = getReadableDatabase().query(QUEUE, new String[]{"qid", "kind", "tableName", "itemId"},
                    table == null ? null : "tableName = ?", table == null ? null : new String[]{table},
                    null, null, "qid")) {
                while (c.moveToNext()) {
                    operations.add(new TableOperation(c.getLong(0), TableOperation.Kind.valueOf(c.getString(1)),
                            c.getString(2), c.getString(3)));
                }
            }
        }
        return operations;
    }

    /** Writes a local change (row null: deleted) and queues it in one step. */
    public void write(TableOperation.Kind kind, String table, String id, JsonObject row) {
        synchronized (LOCK) {
            if (row == null) {
                delete(table, id);
            } else {
                replace(table, row);
            }
            enqueue(kind, table, id);
        }
    }

    /** Writes a pulled row, unless a local change of it written after the fetch is still queued. */
    public void replacePulled(String table, JsonObject row) {
        synchronized (LOCK) {
            try (Cursor c = getReadableDatabase().query(QUEUE, new String[]{"qid"}, "tableName = ? AND itemId = ?",
                    new String[]{table, row.get("id").getAsString()}, null, null, null)) {
                if (c.moveToFirst()) {
                    return;
                }
            }
            replace(table, row);
        }
    }

    /**
     * Ends a sent operation: the server's copy of the row is kept only while no later local write
     * of the item is queued behind it.
     */
    public void sent(TableOperation operation, JsonObject result) {
        synchronized (LOCK) {
            SENDING.remove(databaseName);
            SQLiteDatabase db = getWritableDatabase();
            db.delete(QUEUE, "qid = ?", new String[]{String.valueOf(operation.getQueueId())});
            try (Cursor c = db.query(QUEUE, new String[]{"qid"}, "tableName = ? AND itemId = ?",
                    new String[]{operation.getTableName(), operation.getItemId()}, null, null, null)) {
                if (result != null && !c.moveToFirst()) {
                    replace(operation.getTableName(), result);
                }
            }
        }
    }

    public void dequeue(TableOperation operation) {
        synchronized (LOCK) {
            getWritableDatabase().delete(QUEUE, "qid = ?", new String[]{String.valueOf(operation.getQueueId())});
        }
    }

    /** One lock per database file, so two pushes of the same queue do not run at once. */
    public Object pushLock() {
        return PUSH_LOCKS.computeIfAbsent(databaseName, k -> new Object());
    }

    private static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
