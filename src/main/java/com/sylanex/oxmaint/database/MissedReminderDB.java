/*
 * Keeps missed-reminder records in a local SQLite table that is kept in step with the remote
 * HVI_Missed_Reminder table. The constructor reads the user's email from shared values, gets the
 * client and sync table, and then prepares the local store. Reads query only that local table,
 * while insert, update and delete write to it and then start a background push followed by a pull.
 * Rows are limited to the user by the master_email column, except in the lookup by id. The inner
 * handler settles push conflicts by returning the server's copy of the item.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.model.HVI_Missed_Reminder;
import com.sylanex.oxmaint.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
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

public class MissedReminderDB {

    private MobileServiceClient mClient;
    private Context context;

    private String userEmail;
    /**
     * Caret-separated values from shared storage; with the default "1" the array is {"1"}.
     */
    String assign_vehicle[];
    SharedValue shared;

    private MobileServiceSyncTable<HVI_Missed_Reminder> missedReminderTable;

    public MissedReminderDB(Context mContext) {
        this.context = mContext;

        shared=new SharedValue(context);

        // Fixed at construction and used as the master_email filter for the pull and for
        // getMissedReportList.
        userEmail=shared.getValue("userEmail",null);

        assign_vehicle = shared.getValue("assign_vehicle", "1").split("\\^");

        AzureClient azureClient=new AzureClient(context);

        try {
            mClient= azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Reads and writes through this sync table touch only the local store; remote changes
        // arrive only through the push and pull in missedReminderSync.
        missedReminderTable=mClient.getSyncTable("HVI_Missed_Reminder", HVI_Missed_Reminder.class);
        initLocalStore();

    }

    /**
     * Declares every column as a string and initializes the client's sync context with an SQLite
     * store and the conflict handler. Failures are only logged, so the object is still built if
     * this step fails.
     */
    private void initLocalStore() {
        try
        {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("title", ColumnDataType.String);
            tableDefinition.put("team_id", ColumnDataType.String);
            tableDefinition.put("team_name", ColumnDataType.String);
            tableDefinition.put("message", ColumnDataType.String);
            tableDefinition.put("reset_flag", ColumnDataType.String);
            tableDefinition.put("notification_time", ColumnDataType.String);
            tableDefinition.put("frequency", ColumnDataType.String);
            tableDefinition.put("on_date", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // If the sync context is already initialized, the existing store stays as it is and
            // this table definition is not applied.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Missed_Reminder", null, 1);
            localStore.defineTable("HVI_Missed_Reminder", tableDefinition);
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks, so the constructor returns only once initialization has finished or
            // its failure has been logged.
            syncContext.initialize(localStore, handler).get();
        }
        catch (Exception e)
        {
            Log.i("error",e+"");
        }
    }

    /**
     * When a push operation fails with a precondition failure, meaning the server's copy changed
     * since the local one was read, the handler returns the server's version instead of failing
     * the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,
                                                TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedEx = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedEx = ex;
            } catch (Throwable e) {
                // unexpected error
                if (!(e.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(e);
                preconditionFailedEx = (MobileServicePreconditionFailedExceptionJson) e.getCause();
            }
            if (preconditionFailedEx != null) {
                // The exception may carry the server's item; if it does not, the item is fetched
                // from the server by the operation's id, and a failure there aborts the operation.
                result = preconditionFailedEx.getValue();
                if (result == null) {
                    // retrieve item from server
                    String itemId;
                    try {
                        itemId = operation.getItemId();
                        result = mClient.getTable(operation.getTableName()).lookUp(itemId).get();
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

    /**
     * Each call creates a new single-thread executor, so the caller returns at once without
     * waiting for the network. Pending local changes are pushed before this user's rows are
     * pulled; if the push throws, the pull is skipped and the error is only logged.
     */
    public void missedReminderSync() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                            MobileServiceSyncContext syncContext = mClient.getSyncContext();
                            syncContext.push().get();
                            missedReminderTable.pull(pullQuery).get();

                        }
                        catch (Exception exception) {
                            Log.i("errorSync", exception + "");
                        }
                    }
                }
        );
        // The task already submitted still runs; the thread ends after it.
        executor.shutdown();
    }

    /**
     * Reads only the local store, newest created_date first; because the column is a string, the
     * rows are ordered as text. Returns an empty list when nothing matches or the read fails.
     */
    public List<HVI_Missed_Reminder> getMissedReportList() {

        List<HVI_Missed_Reminder> reminderList = new ArrayList<HVI_Missed_Reminder>();

        try {

            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).orderBy("created_date",QueryOrder.Descending);
            List<HVI_Missed_Reminder> results = missedReminderTable.read(tableQuery).get();
            reminderList.addAll(results);

        }
        catch (Exception ex)
        {
            Log.i("name3",ex+"");
        }
        return reminderList;
    }

    /**
     * Returns the first local row with this id. When none matches, get(0) throws, the error is
     * logged, and a new empty item is returned instead of null.
     */
    public HVI_Missed_Reminder getMissedReportById(String mid) {

        HVI_Missed_Reminder item=new HVI_Missed_Reminder();

        try {

            Query tableQuery = QueryOperations.field("id").eq(mid);
            List<HVI_Missed_Reminder> results = missedReminderTable.read(tableQuery).get();
            item=results.get(0);

        }
        catch (Exception ex)
        {
            Log.i("name3",ex+"");
        }
        return item;
    }

    public void delete(final String mId) {
        // Only the id is set, because a delete is identified by id alone.
        HVI_Missed_Reminder deleteItem =new HVI_Missed_Reminder();
        deleteItem.setmId(mId);

        try {

            // Waits for the local delete to finish before the background sync starts, so the next
            // push includes it.
            missedReminderTable.delete(deleteItem).get();
            missedReminderSync();

        } catch (Exception exception) {
            Log.i("error_delete",exception+"");
        }

    }

    public void update(final HVI_Missed_Reminder item) {

        try {
            // The local update finishes before the sync thread starts, so the push sends it.
            missedReminderTable.update(item).get();
            missedReminderSync();
        }
        catch (Exception exception){
            Log.i("scheduleavd2",exception+"");
        }
    }

    public String insert(final HVI_Missed_Reminder item)  {

        // The location comes from shared values with "Default-001" as the fallback; the null
        // branch also uses "Default-001".
        String locId = shared.getValue("location_id", "Default-001");
        if (locId!=null)
            item.setLocation_id(locId+"");
        else
            item.setLocation_id("Default-001");

        try {

            missedReminderTable.insert(item).get();
            missedReminderSync();

        } catch (Exception e) {
            Log.i("error_insert",e+"");
        }

        // The returned string is empty whether or not the insert succeeded.
        return "";
    }
}
