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
import com.sylanex.oxmaint.workorder.task.HVI_WO_Task;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local-first access to HVI_WO_Task rows of a work order (twin of service_task/SOTaskDB): reads and
 * writes go to the SQLite sync table; the server is reached by push/pull in the sync methods.
 */
public class TaskDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_WO_Task> table;
    private String userEmail;
    private Context context;
    SharedValue shared;

    public TaskDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        table = mClient.getSyncTable("HVI_WO_Task", HVI_WO_Task.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("wo_id", ColumnDataType.String);
            tableDefinition.put("task_name", ColumnDataType.String);
            tableDefinition.put("task_type", ColumnDataType.String);
            tableDefinition.put("workorder_note", ColumnDataType.String);
            tableDefinition.put("task_status", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("checklist_id", ColumnDataType.String);
            tableDefinition.put("source", ColumnDataType.String);
            tableDefinition.put("assigned_id", ColumnDataType.String);
            tableDefinition.put("assigned_name", ColumnDataType.String);
            tableDefinition.put("added_flag", ColumnDataType.String);
            tableDefinition.put("added_date", ColumnDataType.String);
            tableDefinition.put("added_by", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            if (syncContext.isInitialized()) return;
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_WO_Task", null, 1);
            localStore.defineTable("HVI_WO_Task", tableDefinition);
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();
        } catch (Exception e) {
            Log.i("HVI_WO_Task", "" + e.getMessage());
        }
    }

    /**
     * Pushes pending changes, then pulls this user's non-archived rows, on a background thread.
     */
    public void taskSync() {
        pullInBackground(QueryOperations.field("master_email").eq(userEmail).and()
                .field("archive").eq("0"));
    }

    /**
     * Pushes pending changes, then pulls the rows of one work order, on a background thread.
     */
    public void taskSyncWO(String woId) {
        pullInBackground(QueryOperations.field("master_email").eq(userEmail).and()
                .field("wo_id").eq(woId));
    }

    private void pullInBackground(final Query query) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mClient.getSyncContext().push().get();
                    table.pull(query).get();
                } catch (Exception e) {
                    Log.i("HVI_WO_Task", "" + e.getMessage());
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Reads the rows of one work order from the local store; empty on any failure.
     */
    public List<HVI_WO_Task> getTaskWOList(String wo_id) {
        List<HVI_WO_Task> models = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("wo_id").eq(wo_id);
            MobileServiceList<HVI_WO_Task> newList = table.read(query).get();
            models.addAll(newList);
        } catch (Exception e) {
            Log.i("HVI_WO_Task", "" + e);
        }
        return models;
    }

    public void insert(final HVI_WO_Task item) {
        String locId = shared.getValue("location_id", "Default-001");
        item.setLocation_id(locId != null ? locId : "Default-001");
        item.setArchive("0");
        try {
            table.insert(item).get();
            taskSync();
        } catch (Exception e) {
            Log.i("HVI_WO_Task", "" + e);
        }
    }

    /**
     * Faults reported today from an inspection (source "1"), read locally.
     */
    public List<HVI_WO_Task> getTodayFaultList() {
        String currentDate = shared.getDate();
        List<HVI_WO_Task> models = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("source").eq("1").and()
                    .startsWith("added_date", currentDate);
            MobileServiceList<HVI_WO_Task> newList = table.read(query).get();
            models.addAll(newList);
        } catch (Exception e) {
            Log.i("HVI_WO_Task", "" + e);
        }
        return models;
    }

    /**
     * On a version conflict the server's copy of the row replaces the local one.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preConditionException = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                preConditionException = e;
            } catch (Throwable serviceException) {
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

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
