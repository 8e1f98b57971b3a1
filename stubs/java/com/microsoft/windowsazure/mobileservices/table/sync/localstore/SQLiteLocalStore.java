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
     */
    public void enqueue(TableOperation.Kind kind, String table, String id) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            TableOperation.Kind queued = null;
            try (Cursor c = db.query(QUEUE, new String[]{"kind"}, "tableName = ? AND itemId = ?",
                    new String[]{table, id}, null, null, "qid")) {
                if (c.moveToFirst()) {
                    queued = TableOperation.Kind.valueOf(c.getString(0));
                }
            }
            TableOperation.Kind result = kind;
            if (queued == TableOperation.Kind.Insert) {
                result = kind == TableOperation.Kind.Delete ? null : TableOperation.Kind.Insert;
            } else if (queued == TableOperation.Kind.Delete && kind != TableOperation.Kind.Delete) {
                result = TableOperation.Kind.Update;
            }
            if (queued != null) {
                if (result == null) {
                    db.delete(QUEUE, "tableName = ? AND itemId = ?", new String[]{table, id});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("kind", result.name());
                    db.update(QUEUE, values, "tableName = ? AND itemId = ?", new String[]{table, id});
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
