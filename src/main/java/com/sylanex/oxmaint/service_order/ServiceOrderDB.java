/*
 * Keeps a per-user copy of service orders in an offline sync table backed by a local SQLite store
 * and exchanges changes with a remote mobile service. The constructor reads the user's email from
 * shared values, gets the client, binds the sync table and sets up the local store with a conflict
 * handler. The read methods query the local table, mostly filtered by the user's master_email and
 * the archive flag. The write methods change the local table first and then call soSync, which
 * pushes pending operations and pulls this user's unarchived rows on a background thread.
 */
package com.sylanex.oxmaint.service_order;

import android.content.Context;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceOrderDB {
    private MobileServiceSyncTable<HVI_ServiceOrder> soTable;
    private MobileServiceClient mClient;
    /**
     * Read once at construction and used as the master_email filter in soSync and most queries; it
     * is null if no email has been stored.
     */
    private String userEmail;
    private Context context;
    SharedValue shared;
    /**
     * Defaults to the literal string "null", not a null reference, when no admin value is stored.
     */
    String admin;

    /**
     * The order is required: mClient must be set before the sync table is bound and before
     * initLocalStore uses its sync context.
     */
    public ServiceOrderDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        admin = shared.getValue("admin", "null");
        AzureClient client = new AzureClient(this.context);
        try {
            mClient = client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        soTable = mClient.getSyncTable("HVI_ServiceOrder", HVI_ServiceOrder.class);
        initLocalStore();
    }

    /**
     * Every column, including archive and so_status, is stored as a String, so the queries compare
     * them with string literals such as "0", "3" and "4". Any exception is only logged, leaving
     * the store unset up.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("so_number", ColumnDataType.String);
            tableDefinition.put("so_title", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("assigned_id", ColumnDataType.String);
            tableDefinition.put("assigned_name", ColumnDataType.String);
            tableDefinition.put("due_date", ColumnDataType.String);
            tableDefinition.put("start_date", ColumnDataType.String);
            tableDefinition.put("so_status", ColumnDataType.String);
            tableDefinition.put("so_priority", ColumnDataType.String);
            tableDefinition.put("so_type", ColumnDataType.String);
            tableDefinition.put("customer_name", ColumnDataType.String);
            tableDefinition.put("customer_address", ColumnDataType.String);
            tableDefinition.put("request_id", ColumnDataType.String);
            tableDefinition.put("request_number", ColumnDataType.String);
            tableDefinition.put("completion_date", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("updated_date", ColumnDataType.String);
            tableDefinition.put("updated_by", ColumnDataType.String);
            tableDefinition.put("android_path", ColumnDataType.String);
            tableDefinition.put("pdf_name", ColumnDataType.String);
            tableDefinition.put("pdf_url", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("app_version", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client, so once it is initialized, later instances
            // skip store creation and this table definition is not applied again.
            if (syncContext.isInitialized()) {
                return;
            }
            // The database file takes the table's name and uses schema version 1.
            SQLiteLocalStore store = new SQLiteLocalStore(mClient.getContext(), "HVI_ServiceOrder", null, 1);
            store.defineTable("HVI_ServiceOrder", tableDefinition);
            ConflictResolvingSyncHandler handler = new ConflictResolvingSyncHandler();
            // get() blocks until initialization finishes, so the constructor returns only after
            // the store is ready or has failed.
            syncContext.initialize(store, handler).get();
        } catch (Exception e) {
            Log.i("HVI_ServiceOrder", "" + e);
        }
    }

    /**
     * Returns at once; a new single-thread executor runs one push-then-pull task, and shutdown()
     * lets that task finish before the thread is released. Errors are only logged, so callers
     * never learn whether a sync succeeded.
     */
    public void soSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                        // The pull brings into the local store only rows whose master_email
                        // matches the current user and whose archive is "0".
                        Query pullquery = QueryOperations.field("master_email").eq(userEmail).and().field("archive").eq("0");
                        // Pushing first sends pending local inserts, updates and deletes to the
                        // server before the local copy is refreshed.
                        mClient.getSyncContext().push().get();
                        soTable.pull(pullquery).get();

                } catch (Exception e) {
                    Log.i("errorWoSync",""+e.getMessage());
                }

            }
        });
        executor.shutdown();
    }

    /**
     * Open means any so_status other than "3". The method blocks on get() and returns an empty
     * list if the query fails.
     */
    public List<HVI_ServiceOrder> getOpenOrderList() {
        List<HVI_ServiceOrder> soList = new ArrayList<>();
        try {
            Query query1 = QueryOperations.field("master_email").eq(userEmail).and().field("archive").eq("0").and().field("so_status").ne("3");
            MobileServiceList<HVI_ServiceOrder> workOrderModels = soTable.read(query1).get();
            soList.addAll(workOrderModels);
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return soList;
    }

    /**
     * Unlike getOpenOrderList, this excludes status "4" rather than "3", then keeps only orders
     * whose assigned_id names the current user. Rows with a null assigned_id are skipped.
     */
    public List<HVI_ServiceOrder> getAssignedSOList() {
        List<HVI_ServiceOrder> soList = new ArrayList<>();
        try {
            Query query1 = QueryOperations.field("master_email").eq(userEmail).and().field("archive").eq("0").and().field("so_status").ne("4");
            MobileServiceList<HVI_ServiceOrder> workOrderModels = soTable.read(query1).get();
            for(HVI_ServiceOrder soTemp : workOrderModels){
                String assignedID = soTemp.getAssigned_id();
                if(assignedID != null){
                    // assigned_id holds several user ids separated by '^'
                    String[] assignedIDArray = assignedID.split("\\^");
                    List<String> assignedIDLIst = Arrays.asList(assignedIDArray);
                    // The match is on whole ids: with assigned_id "u1^u10", splitting gives
                    // ["u1","u10"], so user "u10" matches and user "u0" does not.
                    if(assignedIDLIst.contains(shared.getUserID())){
                        soList.add(soTemp);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return soList;
    }

    /**
     * Completed means so_status exactly "3"; these rows also have to be unarchived and belong to
     * the current user.
     */
    public List<HVI_ServiceOrder> getCompletedSOList() {
        List<HVI_ServiceOrder> soList = new ArrayList<>();
        try {
            Query query1 = QueryOperations.field("master_email").eq(userEmail).and().field("archive").eq("0").and().field("so_status").eq("3");
            MobileServiceList<HVI_ServiceOrder> workOrderModels = soTable.read(query1).get();
            soList.addAll(workOrderModels);
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return soList;
    }

    /**
     * Filters on id alone, with no user or archive check, so it returns whatever local row has
     * that id, if any.
     */
    public List<HVI_ServiceOrder> getWorkorderListByID(String id) {
        List<HVI_ServiceOrder> workorderList = new ArrayList<>();
        try {
            Query query1 = QueryOperations.field("id").eq(id);
            MobileServiceList<HVI_ServiceOrder> workorderModels = soTable.read(query1).get();
            workorderList.addAll(workorderModels);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return workorderList;
    }

    /**
     * Filters on user and number but not on archive, so any archived rows with that number that
     * are held locally are returned too.
     */
    public List<HVI_ServiceOrder> getWorkorderListByNumber(String number) {
        List<HVI_ServiceOrder> workorderList = new ArrayList<>();
        try {
            Query query1 = QueryOperations.field("master_email").eq(userEmail).and().field("so_number").eq(number);
            MobileServiceList<HVI_ServiceOrder> workorderModels = soTable.read(query1).get();
            workorderList.addAll(workorderModels);

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return workorderList;
    }

    /**
     * If several rows match, the last one wins. If none match or the query fails, a new empty
     * HVI_ServiceOrder is returned, never null.
     */
    public HVI_ServiceOrder getWoModelByID(String wo_id) {
        HVI_ServiceOrder workorder = new HVI_ServiceOrder();
        try {
            Query query1 = QueryOperations.field("id").eq(wo_id);
            MobileServiceList<HVI_ServiceOrder> workOrderModels = soTable.read(query1).get();
            for (HVI_ServiceOrder woTemp : workOrderModels) {
                workorder = woTemp;
            }
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return workorder;
    }

    /**
     * get(0) on an empty result throws, and the catch then leaves the new empty HVI_ServiceOrder
     * as the return value.
     */
    public HVI_ServiceOrder getUpload(String woId) {
        HVI_ServiceOrder workorder = new HVI_ServiceOrder();
        try {
            Query query1 = QueryOperations.field("id").eq(woId);
            MobileServiceList<HVI_ServiceOrder> workOrderModels = soTable.read(query1).get();
            workorder = workOrderModels.get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return workorder;
    }


    /**
     * Returns the id taken from the inserted row, or "0" if the insert fails; that failure is
     * swallowed without logging.
     */
    public String save(final HVI_ServiceOrder workOrderModel) {
        String woSaveId = "0";
        // The default applies when no location is stored, so the null branch runs only if getValue
        // returns null in spite of its default.
        final String location_id = shared.getValue("location_id", "Default-001");
        if(location_id != null){
            workOrderModel.setLocation_id(""+location_id);
        }else{
            workOrderModel.setLocation_id("Default-001");
        }
        // Forcing archive to "0" keeps the new order inside the pull query and the list queries.
        workOrderModel.setArchive("0");
        try {
            HVI_ServiceOrder mWoModel = soTable.insert(workOrderModel).get();
            // The sync runs in the background, so the id is returned before the row has reached
            // the server.
            soSync();
            woSaveId = mWoModel.getmId();
        } catch (Exception e) {

        }
        return woSaveId;
    }

    /**
     * The local update is queued and then pushed by soSync. Failures are logged and not rethrown.
     */
    public void update(final HVI_ServiceOrder workOrderModel) {

        try {
            soTable.update(workOrderModel).get();
            soSync();
        } catch (Exception e) {
            Log.i("avd", "" + e.getMessage());
        }
    }

    /*********************************Delete Service Order**************************************/
    public void delete(String woId) {
        // A stub holding only the id is enough for delete, which identifies the row by that id.
        HVI_ServiceOrder soModel = new HVI_ServiceOrder();
        soModel.setmId(woId);
        try {
            soTable.delete(soModel).get();
            soSync();

        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /*******************************Check For Confict*******************************/
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson lastError = null;

            try {
                // When there is no conflict, the processor's result is returned unchanged.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson x) {
                lastError = x;
            } catch (Throwable t) {
                // A failure counts as a conflict only when its cause is a precondition failure.
                // Any other failure, with or without a cause, fails this operation's push.
                if (!(t.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(t);
                // The instanceof check above guarantees that this cast succeeds.
                lastError = (MobileServicePreconditionFailedExceptionJson) t.getCause();
            }

            if (lastError != null) {
                // Conflict detected, retrieve the server item and return it
                // to the SDK to be handled in the SyncContext.
                JsonObject serverItem = lastError.getValue();
                // The precondition error may arrive without the server item, so it is fetched by
                // id from the remote table. A failed lookup fails the operation.
                if (serverItem == null) {
                    try {
                        // Item not returned by server, retrieve it explicitly.
                        MobileServiceJsonTable serverTable = mClient.getTable(operation.getTableName());
                        serverItem = serverTable.lookUp(operation.getItemId()).get();
                    } catch (Exception ex) {
                        throw new MobileServiceSyncHandlerException(ex);
                    }
                }
                result = serverItem;
            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
