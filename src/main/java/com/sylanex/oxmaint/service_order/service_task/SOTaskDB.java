/*
 * Keeps a local SQLite copy of the HVI_SO_Task table for the signed-in user and syncs it with the
 * remote mobile service. The constructor reads the user's email, gets the client and the sync
 * table, and sets up the client's sync context once. Every later read and write goes to the local
 * table and blocks on the returned future, and each read except getTaskModelById filters by the
 * stored email. insert and delete queue local changes and then start a push-then-pull on a
 * background thread. Conflicts found while pushing go to the inner sync handler, which answers
 * with the server's copy of the item.
 */
package com.sylanex.oxmaint.service_order.service_task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.database.AzureClient;
import com.sylanex.oxmaint.util.SharedValue;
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

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SOTaskDB {
    private MobileServiceClient mClient;
    /**
     * Offline table backed by the local store; reads and writes here touch only the device until a
     * push or pull runs.
     */
    private MobileServiceSyncTable<HVI_SO_Task> taskTable;
    /**
     * Read once in the constructor, so a later change to the stored email is not seen by this
     * instance.
     */
    private String userEmail;
    private Context context;
    SharedValue shared;

    public SOTaskDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The sync table is obtained before initLocalStore wires up the local store that the
        // client's sync context uses.
        taskTable = mClient.getSyncTable("HVI_SO_Task", HVI_SO_Task.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("so_id", ColumnDataType.String);
            tableDefinition.put("task_name", ColumnDataType.String);
            tableDefinition.put("note", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client, so once any caller has initialised it this
            // returns early without defining the table again.
            if (syncContext.isInitialized()) return;
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_SO_Task", null, 1);
            // Only the columns listed above are declared, and the initialize call below blocks
            // until the local database is ready; any failure is logged, not thrown.
            localStore.defineTable("HVI_SO_Task", tableDefinition);
            //Initialize sync context
            syncContext.initialize(localStore, new SOTaskDB.ConflictResolvingSyncHandler()).get();
        } catch (Exception e) {
            Log.i("HVI_SO_Task", "" + e.getMessage());
        }
    }

    /**
     * Runs push then pull on a new single-thread executor and returns at once; errors are only
     * logged.
     */
    public void taskSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Pulls only the user's rows with archive "0", so archived rows are not
                    // brought into the local table.
                    Query query = QueryOperations.field("master_email").eq(userEmail).and()
                            .field("archive").eq("0");
                    // Pending local inserts, updates and deletes are pushed first so they reach
                    // the server before the pull refreshes the table.
                    mClient.getSyncContext().push().get();
                    taskTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("avd so task", "" + e.getMessage());
                }

            }
        });
        // Shutdown lets the job already submitted finish and then ends the thread.
        executor.shutdown();
    }

    /**
     * Same push and pull as taskSync, started 120000 ms (two minutes) later; the Handler binds to
     * the calling thread's Looper, so the caller must be on a thread that has one, such as the
     * main thread.
     */
    public void taskSyncDelay() {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                                    .field("archive").eq("0");
                            mClient.getSyncContext().push().get();
                            taskTable.pull(query).get();
                            Log.i("avd", "sync delay");
                        } catch (Exception e) {
                            Log.i("errorTaskDb", "" + e);
                        }
                    }
                });
                executor.shutdown();
            }
        }, 120000);
    }

    /**
     * Returns every local task of the user whose so_id equals wo_id; on any failure the list is
     * empty, not null.
     */
    public List<HVI_SO_Task> getTaskWOList(String wo_id) {
        List<HVI_SO_Task> models = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("so_id").eq(wo_id);
            MobileServiceList<HVI_SO_Task> newList = taskTable.read(query).get();
            models.addAll(newList);


        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return models;
    }

    /**
     * Matches tasks whose added_date text starts with the shared date string, so that string must
     * be a prefix of the stored value.
     */
    public List<HVI_SO_Task> getTodayFaultList() {
        String currentDate = shared.getDate();
        List<HVI_SO_Task> models = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("source").eq("1").and()
                    .startsWith("added_date", currentDate);
            MobileServiceList<HVI_SO_Task> newList = taskTable.read(query).get();
            models.addAll(newList);
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return models;
    }

    /**
     * includeInlineCount asks for the total match count, which getTotalCount returns; on failure
     * the result is 0, the same as no completed tasks.
     */
    public Integer getCompletedTaskCount(String wo_id) {
        int count = 0;
        try {
            // A task of the order (so_id) with status "3" is complete.
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("so_id").eq(wo_id).and()
                    .field("status").eq("3").includeInlineCount();
            MobileServiceList<HVI_SO_Task> newList = taskTable.read(query).get();
            count = newList.getTotalCount();

        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return count;
    }

    /**
     * Same count as getCompletedTaskCount without the status filter; together they give completed
     * and total for one order.
     */
    public Integer getTotalTaskCount(String wo_id) {
        int count = 0;
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("so_id").eq(wo_id).includeInlineCount();
            MobileServiceList<HVI_SO_Task> newList = taskTable.read(query).get();
            count = newList.getTotalCount();

        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return count;
    }

    /**
     * Compares vehicle_id with vehicle_number and pm_id with checklist_id, limited to the user's
     * rows; failures give an empty list.
     */
    public List<HVI_SO_Task> getTaskListByChecklistId(String vehicle_id, String pm_id) {
        List<HVI_SO_Task> models = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("vehicle_number").eq(vehicle_id).and()
                    .field("checklist_id").eq(pm_id);
            MobileServiceList<HVI_SO_Task> newList = taskTable.read(query).get();
            models.addAll(newList);


        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return models;
    }


    /**
     * Exact match on task_name within one vehicle for the user; an empty list means no match or a
     * failed read.
     */
    public List<HVI_SO_Task> getTaskListByName(String task_name, String vehicle_id) {
        List<HVI_SO_Task> models = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("vehicle_number").eq(vehicle_id).and()
                    .field("task_name").eq(task_name);
            MobileServiceList<HVI_SO_Task> newList = taskTable.read(query).get();
            models.addAll(newList);

        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return models;
    }

    /**
     * Not filtered by user; if several rows share the id the loop keeps the last, and if none
     * match or the read fails a new empty HVI_SO_Task is returned instead of null.
     */
    public HVI_SO_Task getTaskModelById(String id) {
        HVI_SO_Task model = new HVI_SO_Task();
        try {
            Query query = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_SO_Task> newList = taskTable.read(query).get();
            for (HVI_SO_Task dbModal : newList) {
                model = dbModal;
            }
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return model;
    }

    public void insert(final HVI_SO_Task item) {
        Log.i("avd SO Task", "avd");
        // "Default-001" is used both when the key is absent and, through the else branch, when the
        // stored value is null.
        String locId = shared.getValue("location_id", "Default-001");
        if (locId != null) {
            item.setLocation_id("" + locId);
        } else {
            item.setLocation_id("Default-001");
        }
        // New tasks are always stored with archive "0", which is the value the sync pull selects.
        item.setArchive("0");
        try {
            // The local insert completes before taskSync starts, so the new row is among the
            // pending operations it pushes.
            taskTable.insert(item).get();
            taskSync();
        } catch (Exception e) {
            Log.i("avd SO Task", "" + e);
        }
    }

    /**
     * Writes only to the local table; the change reaches the server on the next push from
     * taskSync, taskSyncDelay, insert or delete.
     */
    public void update(final HVI_SO_Task item) {
        try {
            taskTable.update(item).get();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    public void delete(String id) {
        HVI_SO_Task model = new HVI_SO_Task();
        // Only the id is set because the sync table deletes by id; taskSync then pushes the
        // deletion.
        model.setmId(id);
        try {
            taskTable.delete(model).get();
            taskSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * Decides the result of each queued operation during a push; a precondition failure, where the
     * server holds a different version, is answered with the server's item instead of failing.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preConditionException = null;

            try {

                // Sends the queued operation to the server through the processor; a normal result
                // is returned unchanged.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson e) {
                preConditionException = e;
            } catch (Throwable serviceException) {
                // Only a precondition failure is a conflict; any other failure fails this
                // operation's push.
                if (!(serviceException.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(serviceException);
                // Unwraps a precondition failure that arrives as the cause of another exception,
                // so both forms are handled the same way.
                preConditionException = (MobileServicePreconditionFailedExceptionJson) serviceException.getCause();
            }


            if (preConditionException != null) {
                // The exception may carry the server's current item; if not, it is fetched by id
                // from the remote table, and a failed lookup fails the operation.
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
         * Only logs the overall push status; nothing is retried here.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
            Log.i("errortask1", "" + result.getStatus());
        }


    }
}
