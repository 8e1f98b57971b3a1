/*
 * Keeps an offline copy of the HVI_Tools_History table in a local SQLite store, syncs it with an
 * Azure mobile backend, and serves reads and writes from that local copy. The constructor reads
 * the user email, gets the client, binds the sync table and initializes the store, so later
 * queries run locally. Each write blocks on the local operation, then calls toolsHistorySync,
 * which pushes queued changes and pulls the user's rows on a background thread. Push conflicts go
 * to the inner handler, which keeps the server's copy, when this instance set up the sync context.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.tools.HVI_Tools_History;
import com.sylanex.oxmaint.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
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

public class ToolsHistoryDB {

    private MobileServiceClient mClient;
    private Context context;
    private MobileServiceSyncTable<HVI_Tools_History> toolsHistoryTable;
    /**
     * Read once at construction, so a later change to the stored email is not seen by this
     * instance, yet it filters every per-user query and pull.
     */
    private String userEmail;
    /**
     * Also read again on each insert for the location id.
     */
    SharedValue shared;

    public ToolsHistoryDB(Context mContext){
        this.context = mContext;
        this.shared = new SharedValue(context);
        this.userEmail = shared.getValue("userEmail",null);
        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Reads and writes on this sync table hit the local store; the server is reached only
        // through push and pull.
        this.toolsHistoryTable = mClient.getSyncTable("HVI_Tools_History", HVI_Tools_History.class);

        // Must run before any read or write so the table exists in the local store.
        initLocalStore();
    }

    private void initLocalStore() {
        try {

            // Every column is stored as String, so dates, quantity and status compare as text in
            // queries and ordering.
            final Map<String, ColumnDataType> toolsHistory = new HashMap<>();
            toolsHistory.put("id", ColumnDataType.String);
            toolsHistory.put("master_email", ColumnDataType.String);
            toolsHistory.put("serial_number", ColumnDataType.String);
            toolsHistory.put("tool_name", ColumnDataType.String);
            toolsHistory.put("quantity", ColumnDataType.String);
            toolsHistory.put("check_out_time", ColumnDataType.String);
            toolsHistory.put("check_out_by", ColumnDataType.String);
            toolsHistory.put("image_check_in", ColumnDataType.String);
            toolsHistory.put("check_in_time", ColumnDataType.String);
            toolsHistory.put("actual_check_in", ColumnDataType.String);
            toolsHistory.put("check_in_by", ColumnDataType.String);
            toolsHistory.put("image_check_out", ColumnDataType.String);
            toolsHistory.put("status", ColumnDataType.String);
            toolsHistory.put("customer", ColumnDataType.String);
            toolsHistory.put("site", ColumnDataType.String);
            toolsHistory.put("created_date", ColumnDataType.String);
            toolsHistory.put("linked_vehicle", ColumnDataType.String);
            toolsHistory.put("location_id", ColumnDataType.String);
            toolsHistory.put("location_name", ColumnDataType.String);


            final MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // When the client's sync context already reports initialized, nothing below runs, so
            // this schema and the conflict handler apply only if this call performs the first
            // initialization.
            if (syncContext.isInitialized())
                return;

            final SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Tools_History", null, 1);
            localStore.defineTable("HVI_Tools_History", toolsHistory);

            final MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() blocks until initialization finishes, so the constructor returns with the
            // store ready or with the failure logged.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            // The failure is only logged and construction carries on.
            Log.i("Tools_error", "" + e);
        }
    }

    public void toolsHistorySync() {
        // Each call creates its own single-thread executor, so two calls made close together run
        // on separate threads at once.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Pulls only rows whose master_email equals the stored user email.
                    Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                    // Pushing first uploads queued local inserts, updates and deletes before the
                    // pull brings server rows into the local store.
                    mClient.getSyncContext().push().get();
                    toolsHistoryTable.pull(pullQuery).get();

                } catch (final Exception e) {
                    Log.i("tools_history_sync1", "" + e.getMessage());
                }
            }
        });
        // The task already submitted still runs; the thread ends after it.
        executor.shutdown();
    }

    public List<HVI_Tools_History> getToolsHistoryList() {
        List<HVI_Tools_History> tools = new ArrayList<>();
        try {

            // created_date is text, so descending order is by characters: "9" comes before "10".
            Query query = QueryOperations.field("master_email").eq(userEmail).orderBy("created_date",QueryOrder.Descending);
            MobileServiceList<HVI_Tools_History> result = toolsHistoryTable.read(query).get();
            tools.addAll(result);
            Log.i("tools_history_sync2",""+result.getTotalCount());
        } catch (final Exception e) {
            Log.i("tools_history_sync3", "" + e);
        }
        // Empty when the read fails, since the exception is caught above.
        return tools;
    }

    public List<HVI_Tools_History> getToolsHistory(String mId) {
        List<HVI_Tools_History> tools = new ArrayList<>();
        try {

            // No email filter, so a matching id is found whichever user's row it is.
            Query query = QueryOperations.field("id").eq(mId);
            MobileServiceList<HVI_Tools_History> result = toolsHistoryTable.read(query).get();
            tools.addAll(result);
        } catch (final Exception e) {
            Log.i("name3", "" + e);
        }
        return tools;
    }

    public HVI_Tools_History getToolsHistoryByID(String mId) {
        HVI_Tools_History tools = new HVI_Tools_History();
        try {

            Query query = QueryOperations.field("id").eq(mId);
            MobileServiceList<HVI_Tools_History> result = toolsHistoryTable.read(query).get();
            // With no match, get(0) throws; the catch logs it and the blank object from above is
            // returned, never null.
            tools= result.get(0);
        } catch (final Exception e) {
            Log.i("name3", "" + e);
        }
        return tools;
    }

    public List<HVI_Tools_History> getToolsHistoryListByNumber(String mNumber) {
        List<HVI_Tools_History> tools = new ArrayList<>();
        try {

            // Both conditions must hold: the user's email and the given serial number.
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("serial_number").eq(mNumber);
            MobileServiceList<HVI_Tools_History> result = toolsHistoryTable.read(query).get();
            tools.addAll(result);
        } catch (final Exception e) {
            Log.i("name3", "" + e);
        }
        return tools;
    }

    public HVI_Tools_History getToolsHistoryByNumber(String mNumber) {
        HVI_Tools_History tools = new HVI_Tools_History();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("serial_number").eq(mNumber);
            MobileServiceList<HVI_Tools_History> result = toolsHistoryTable.read(query).get();
            // Takes the first of possibly several matches; the query sets no order.
            tools = result.get(0);
        } catch (final Exception e) {
            Log.i("name3", "" + e);
        }
        return tools;
    }

    public void insert(final HVI_Tools_History tools) {
        String locationID= shared.getValue("location_id","Default-001");

        // Covers a null from getValue; otherwise the stored location, or the Default-001 fallback,
        // is used.
        if (locationID !=null){
            tools.setLocation_id(""+locationID);
        }else {
            tools.setLocation_id("Default-001");
        }



        try {
            // Blocks until the local insert finishes; if it throws, the sync call is skipped and
            // the row stays queued locally.
            toolsHistoryTable.insert(tools).get();

            toolsHistorySync();
        } catch (Exception e) {
            Log.i("inser_error",""+e);
        }

    }
    public void update(final HVI_Tools_History tools) {
        try {
            // Same order as insert: the local update must succeed before a sync is started.
            toolsHistoryTable.update(tools).get();

            toolsHistorySync();

        }  catch (Exception e) {
            Log.i("toolsHistoryupdate",""+e);
        }

    }

    public void delete(String mId) {
        // A blank item carrying only the id stands in for the row to delete.
        HVI_Tools_History deleteItem = new HVI_Tools_History();
        deleteItem.setmId(mId);

        try {
            toolsHistoryTable.delete(deleteItem).get();
            toolsHistorySync();
        }catch (Exception e){
            Log.i("error",""+e);
        }
    }

    /**
     * Lets each pushed operation run against the server, and on a version conflict returns the
     * server's row as the result instead of failing the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedException = ex;
            } catch (Throwable ex) {
                // The precondition failure may arrive wrapped in another exception; any other
                // error stops the push as a sync handler exception.
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(ex);
                preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
            }

            if (preconditionFailedException != null) {
                // Uses the server's copy of the row sent with the conflict response.
                result = preconditionFailedException.getValue();

                if (result == null) {
                    try {
                        // With no row in the response, the current row is fetched straight from
                        // the remote table by id; a failure here also stops the push.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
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
