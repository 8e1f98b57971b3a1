/*
 * Keeps a phone-side copy of the HVI_PO_Request demand table and syncs it with an Azure Mobile
 * Apps backend. The constructor reads the stored user email, gets the client, binds the sync table
 * and sets up the SQLite local store if the client's sync context is not yet set up. Reads query
 * only the local store. Insert, update and delete write locally, then call demandSync, which on a
 * background thread pushes pending changes and pulls this user's rows. The inner handler turns
 * push conflicts into the server's copy, and the data methods log and swallow their exceptions.
 */
package com.sylanex.oxmaint.po;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.database.AzureClient;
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

public class DemandDB {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<HVI_PO_Request> demandTable;
    private Context context;
    /**
     * Read once at construction and used as the master_email filter for both the pull and the list
     * read, so each user sees only their own demands.
     */
    private String master_email;
    SharedValue shared;

    public DemandDB(Context _context) {
        this.context = _context;
        shared = new SharedValue(context);
        master_email = shared.getValue("userEmail", null);
        AzureClient client = new AzureClient(context);
        try {
            mClient = client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // All reads and writes below go through this sync table, so they hit the local SQLite
        // store and reach the server only through demandSync.
        demandTable = mClient.getSyncTable("HVI_PO_Request", HVI_PO_Request.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("item_number", ColumnDataType.String);
            tableDefinition.put("item_name", ColumnDataType.String);
            tableDefinition.put("item_qty", ColumnDataType.String);
            tableDefinition.put("item_unit", ColumnDataType.String);
            tableDefinition.put("priority", ColumnDataType.String);
            tableDefinition.put("link_workorder", ColumnDataType.String);
            tableDefinition.put("link_vehicle", ColumnDataType.String);
            tableDefinition.put("po_number", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("part_number", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client, so if it is already set up the store is left
            // as it is and this table definition is not applied again.
            if (syncContext.isInitialized()) return;
            // Opens the SQLite database named HVI_PO_Request at schema version 2, using the
            // client's Android context.
            SQLiteLocalStore localstore = new SQLiteLocalStore(mClient.getContext(), "HVI_PO_Request", null, 2);
            localstore.defineTable("HVI_PO_Request", tableDefinition);
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // The get() blocks until setup finishes, so the reads that follow construction find a
            // ready store.
            syncContext.initialize(localstore, handler).get();
        } catch (final Exception e) {
            Log.i("error", "" + e);
        }

    }

    /**
     * Returns at once: the work runs on a new single-thread executor, and shutdown() lets that one
     * queued task finish before the thread ends.
     */
    public void demandSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("master_email").eq(master_email);
                    // Pushing before pulling sends local inserts, updates and deletes to the
                    // server first, so the pull does not run against unsent local changes.
                    mClient.getSyncContext().push().get();
                    demandTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    Log.i("errorSync-demand", "" + exception);
                }
            }
        });

        executor.shutdown();
    }

    public List<HVI_PO_Request> getDemandList() {
        List<HVI_PO_Request> mList = new ArrayList<>();
        try {
            // created_date is a String column, so the descending order compares the stored text,
            // not parsed times.
            Query pullQuery = QueryOperations.field("master_email").eq(master_email).orderBy("created_date", QueryOrder.Descending);
            MobileServiceList<HVI_PO_Request> result = demandTable.read(pullQuery).get();
            mList.addAll(result);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return mList;
    }

    /**
     * Returns every local row with this id, or an empty list when none match or the read fails.
     */
    public List<HVI_PO_Request> getDemandByID(String id) {
        List<HVI_PO_Request> mList = new ArrayList<>();
        try {
            Query pullQuery = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_PO_Request> result = demandTable.read(pullQuery).get();
            mList.addAll(result);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return mList;
    }

    public HVI_PO_Request getDemandModelByID(String id) {
        HVI_PO_Request item = new HVI_PO_Request();
        try {
            Query pullQuery = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_PO_Request> result = demandTable.read(pullQuery).get();
            // When no local row has the id, get(0) throws, the catch logs it, and the caller gets
            // the fresh empty HVI_PO_Request made above.
            item = result.get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return item;
    }

    public void update(HVI_PO_Request request) {
        try {
            // The local write completes before the sync starts, but demandSync is asynchronous, so
            // this method returns before the server has the change.
            demandTable.update(request).get();
            demandSync();
        } catch (Exception e) {
            Log.i("demand_update", "" + e);
        }

    }

    public void insert(HVI_PO_Request request) {

        // Falls back to Default-001 both when no location is stored and, through the null check,
        // when the stored value is null.
        String loc = shared.getValue("location_id", "Default-001");
        if (loc != null)
            request.setLocation_id("" + loc);
        else request.setLocation_id("Default-001");
        try {
            demandTable.insert(request).get();
            demandSync();
        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }
    }

    public void delete(String id) {
        HVI_PO_Request request = new HVI_PO_Request();
        // Only the id is set on the stub, and the table delete uses just that id to remove the
        // row.
        request.setmId(id);
        try {
            demandTable.delete(request).get();
            demandSync();
        } catch (Exception exception) {
            Log.i("error", "" + exception);
        }

    }

    /**
     * Handles each queued operation during a push so that a precondition-failed conflict returns
     * the server's row instead of stopping the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson ex = null;
            JsonObject result = null;
            JsonObject serverItem = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson preEx) {
                ex = preEx;
            } catch (Throwable t) {
                // A conflict wrapped in another Throwable is unwrapped through getCause(); any
                // other failure fails the push.
                if (!(t.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(t);
                ex = (MobileServicePreconditionFailedExceptionJson) t.getCause();
            }
            if (ex != null) {
                // The server's version normally comes with the exception. If it does not, it is
                // fetched from the remote table by the operation's id, and a failed lookup fails
                // the push.
                serverItem = ex.getValue();
                if (serverItem == null) {
                    try {
                        serverItem = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception exception) {
                        throw new MobileServiceSyncHandlerException(exception);
                    }
                }
                // The server's copy becomes the operation's result, so the conflict is not
                // rethrown.
                result = serverItem;
            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult mobileServicePushCompletionResult) {

        }
    }


}
