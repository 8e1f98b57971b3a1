/*
 * The constructor derives the table name from the model class, gets a sync table from the client
 * and sets up the local store before any read or sync can use it. sync and syncWO only differ in
 * the pull filter: master_email plus archive "0", or master_email plus one wo_id. Both go through
 * pullInBackground, which pushes and then pulls off the calling thread. readWO reads the local
 * store on the calling thread, so what it returns depends on which pulls have finished. During a
 * push, each queued operation passes through ConflictResolvingSyncHandler.
 */
package com.sylanex.oxmaint.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;
import com.sylanex.oxmaint.database.AzureClient;
import com.sylanex.oxmaint.util.SharedValue;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local-first access to the rows of one kind of work-order child table (twin of
 * service_task/SOTaskDB): reads and writes go to the SQLite sync table named after the model; the
 * server is reached by push/pull in the sync methods. The subclasses name the table and its extra
 * columns.
 */
abstract class WorkOrderChildDB<T> {
    protected MobileServiceClient mClient;
    protected MobileServiceSyncTable<T> table;
    protected String userEmail;
    private Context context;
    protected SharedValue shared;
    /**
     * The model's simple name, used as the sync table name, the SQLite store name and the log tag;
     * for HVI_WO_Labor.class all three are "HVI_WO_Labor".
     */
    private final String tableName;

    /**
     * columns are the extra string columns beyond the four defined in initLocalStore; a subclass
     * that passes none gets a table of just id, master_email, wo_id and archive.
     */
    WorkOrderChildDB(Context context, Class<T> model, String... columns) {
        this.tableName = model.getSimpleName();
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        table = mClient.getSyncTable(tableName, model);
        initLocalStore(columns);
    }

    private void initLocalStore(String... columns) {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            // Every column is typed String; a name repeated in columns, or equal to one of the
            // fixed four, just overwrites the same map entry.
            for (String column : columns) {
                tableDefinition.put(column, ColumnDataType.String);
            }
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // When the client's sync context is already initialized, this returns without defining
            // this table in any store.
            if (syncContext.isInitialized()) return;
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), tableName, null, 1);
            localStore.defineTable(tableName, tableDefinition);
            // get() blocks until initialization finishes, so reads made right after the
            // constructor see a ready store.
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();
        } catch (Exception e) {
            // A failure here is only logged and the constructor still returns normally.
            Log.i(tableName, "" + e.getMessage());
        }
    }

    /**
     * Pushes pending changes, then pulls this user's non-archived rows, on a background thread.
     */
    protected void sync() {
        // Only rows whose archive is "0" are pulled, matching the value TaskDB.insert sets on new
        // rows.
        pullInBackground(QueryOperations.field("master_email").eq(userEmail).and()
                .field("archive").eq("0"));
    }

    /**
     * Pushes pending changes, then pulls the rows of one work order, on a background thread.
     */
    protected void syncWO(String woId) {
        pullInBackground(QueryOperations.field("master_email").eq(userEmail).and()
                .field("wo_id").eq(woId));
    }

    private void pullInBackground(final Query query) {
        // A new single-thread executor is made for each call; shutdown below stops it taking new
        // tasks but lets the one submitted run to its end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // push() belongs to the whole sync context, so queued changes of every table
                    // go up, not just this one, before the pull refreshes the local rows.
                    mClient.getSyncContext().push().get();
                    table.pull(query).get();
                } catch (Exception e) {
                    // If the push throws, get() ends the try and the pull is skipped; both
                    // failures are only logged.
                    Log.i(tableName, "" + e.getMessage());
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Reads the rows of one work order from the local store; empty on any failure.
     */
    protected List<T> readWO(String wo_id) {
        // A failed read still returns this empty list rather than null.
        List<T> models = new ArrayList<>();
        try {
            // Also filtering on master_email means rows of the same wo_id under another email
            // never show.
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("wo_id").eq(wo_id);
            MobileServiceList<T> newList = table.read(query).get();
            models.addAll(newList);
        } catch (Exception e) {
            Log.i(tableName, "" + e);
        }
        return models;
    }

    /**
     * On a version conflict the server's copy of the row replaces the local one.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        /**
         * A precondition failure may arrive directly or as the cause of another throwable; any
         * other error is wrapped and rethrown. On a conflict the server row carried by the
         * exception is returned, and when it is absent the row is looked up on the remote table by
         * the operation's item id.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preConditionException = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                preConditionException = e;
            } catch (Throwable serviceException) {
                if (!(serviceException.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(serviceException);
                preConditionException = (MobileServicePreconditionFailedExceptionJson) serviceException.getCause();
            }
            if (preConditionException != null) {
                result = preConditionException.getValue();
                if (result == null) {
                    try {
                        MobileServiceJsonTable remoteTable = mClient.getTable(operation.getTableName());
                        result = remoteTable.lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            return result;
        }

        /**
         * Nothing is done once a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
