/*
 * Reads and writes service request rows through an Azure Mobile Services offline sync table backed
 * by a local SQLite store, and pushes and pulls that table with the server. The constructor reads
 * the user's email from SharedValue, gets the client and initializes its sync context unless it
 * already is. Each query method blocks on a local read and, on failure, returns an empty list or a
 * blank model. insert, update and delete change the local table first and then start srSync on a
 * background thread, which pushes queued changes and pulls the user's non-archived rows.
 * ConflictResolvingSyncHandler settles version conflicts during push by taking the server's copy.
 */
package com.sylanex.oxmaint.service_request;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.database.AzureClient;
import com.sylanex.oxmaint.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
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

public class ServiceRequestDB {
    private MobileServiceClient mClient;
    private Context context;
    private String userEmail;
    private MobileServiceSyncTable<HVI_ServiceRequest> requestTable;
    String admin;
    SharedValue shared;

    public ServiceRequestDB(Context context){
        this.context = context;
        shared = new SharedValue(this.context);
        // userEmail defaults to null and scopes most queries, and the pull, through master_email.
        this.userEmail = shared.getValue("userEmail", null);
        this.admin = shared.getValue("admin", "null");
        AzureClient client = new AzureClient(this.context);
        try {
            mClient = client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Sync table bound to the server table "HVI_ServiceRequest". Reads and writes go to the
        // local store; only push and pull reach the server.
        requestTable = mClient.getSyncTable("HVI_ServiceRequest", HVI_ServiceRequest.class);
        initLocalStore();
    }

    //Initialize local (SQLite) store used to synchronize the remote table.
    private void initLocalStore() {
        try {
            // Every column, including the dates and status, is stored as a string. These names
            // must match the fields the queries filter on.
            Map<String, ColumnDataType> tableDef = new HashMap<>();
            tableDef.put("id", ColumnDataType.String);
            tableDef.put("master_email", ColumnDataType.String);
            tableDef.put("request_number", ColumnDataType.String);
            tableDef.put("description", ColumnDataType.String);
            tableDef.put("status", ColumnDataType.String);
            tableDef.put("so_number", ColumnDataType.String);
            tableDef.put("created_by", ColumnDataType.String);
            tableDef.put("created_date", ColumnDataType.String);
            tableDef.put("archive", ColumnDataType.String);
            tableDef.put("location_id", ColumnDataType.String);
            tableDef.put("completed_date", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Once the client's sync context is initialized, a later ServiceRequestDB skips store
            // setup, so this definition takes effect only on the first initialization.
            if (syncContext.isInitialized())
                return;
            // Local database named after the table, schema version 2, with a null cursor factory.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_ServiceRequest", null, 2);
            localStore.defineTable("HVI_ServiceRequest", tableDef);
            // get() blocks until initialization finishes, so the store is ready before any read by
            // this object. Failures here are only logged.
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();

        } catch (final Exception e) {
            Log.i("HVI_ServiceRequest",""+e);
        }
    }

    public void srSync(){
        // A new single-thread executor is made per call. shutdown right after execute lets the
        // queued task finish and then ends the thread, so the caller returns at once.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query tableQuery = QueryOperations.field("master_email").eq(userEmail).and()
                            .field("archive").eq("0");
                    // Push runs first, so local inserts, updates and deletes reach the server
                    // before the pull brings the server rows matching the query into the local
                    // store.
                    mClient.getSyncContext().push().get();
                    requestTable.pull(tableQuery).get();

                }catch (Exception e){
                    Log.i("errorWoSync",""+e.getMessage());
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Reads, from the local store, this user's non-archived requests whose status is "1". An error
     * is logged and gives an empty list.
     */
    public List<HVI_ServiceRequest> getOpenOrderList(){
        List<HVI_ServiceRequest> list = new ArrayList<>();
        try{
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("archive").eq("0").and()
                    .field("status").eq("1");
            list.addAll(requestTable.read(tableQuery).get());
        }catch (Exception e){
            Log.i("ex",""+e);
        }
        return list;
    }

    /**
     * Same as the query above, but with status "3".
     */
    public List<HVI_ServiceRequest> getCompletedSOList(){
        List<HVI_ServiceRequest> list = new ArrayList<>();
        try{
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("archive").eq("0").and()
                    .field("status").eq("3");
            list.addAll(requestTable.read(tableQuery).get());
        }catch (Exception e){
            Log.i("ex",""+e);
        }
        return list;
    }

    /**
     * Matches on id alone, with no email or archive filter.
     */
    public List<HVI_ServiceRequest> getRequestListByID(String sr_id){
        List<HVI_ServiceRequest> list = new ArrayList<>();
        try{
            Query tableQuery = QueryOperations.field("id").eq(sr_id);
            list.addAll(requestTable.read(tableQuery).get());
        }catch (Exception e){
            Log.i("name3",""+e);
        }
        return list;
    }

    /**
     * Matches this user's rows whose so_number equals number.
     */
    public List<HVI_ServiceRequest> getWorkorderListByNumber(String number){
        List<HVI_ServiceRequest> list = new ArrayList<>();
        try{
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("so_number").eq(number);
            list.addAll(requestTable.read(tableQuery).get());
        }catch (Exception e){
            Log.i("name3",""+e);
        }
        return list;
    }

    public HVI_ServiceRequest getSRModelByID(String sr_id){
        HVI_ServiceRequest model = new HVI_ServiceRequest();

        try{
            Query tableQuery = QueryOperations.field("id").eq(sr_id);
            // Keeps the last row read. With no match, or on error, the fresh empty model is
            // returned, so the result is never null.
            for (HVI_ServiceRequest row : requestTable.read(tableQuery).get()) {
                model = row;
            }
        }catch (Exception e){
            Log.i("name3",""+e);
        }
        return model;
    }

    public String insert(HVI_ServiceRequest model){
        //getting location id
        String loc_id = shared.getValue("location_id","Default-001");
        if(loc_id != null) {
            model.setLocation_id("" + loc_id);
        }else{
            model.setLocation_id("Default-001");
        }
        // archive "0" makes the new row match the list and pull queries.
        model.setArchive("0");

        try {
            // get() waits for the local insert, and the returned entity carries the row's id.
            // srSync then runs in the background, so the id is returned before the server has the
            // row.
            HVI_ServiceRequest entity = requestTable.insert(model).get();
            srSync();
            return entity.getmId();
        } catch (Exception e) {
            Log.i("avd",""+e.getMessage());
        }
        // "0" tells the caller that the insert failed.
        return "0";
    }

    public void update(HVI_ServiceRequest model){
        try {
            requestTable.update(model).get();
            srSync();
        } catch (Exception e){
            Log.i("avd",""+e.getMessage());
        }
    }

    public void delete(String sr_id) {
        // Only the id is set; the sync table deletes by that id.
        HVI_ServiceRequest model = new HVI_ServiceRequest();
        model.setmId(sr_id);
        try {
            requestTable.delete(model).get();
            srSync();
        } catch (Exception e) {
            Log.i("ex",""+e);
        }
    }

    /**
     * Handler given to the sync context; during push, executeTableOperation is called for each
     * queued operation.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                // A precondition failure means the server rejected a change made against an
                // outdated version of the row.
                preconditionFailedException = ex;
            } catch (Throwable throwable) {
                // Other failures are handled through their cause when it is a conflict; any
                // other failure fails the push, so the change stays queued.
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(throwable);
                preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }

            // On a conflict, the server's copy becomes the result. When the exception carries
            // none, the copy is fetched by id from the remote table, and a failed fetch fails the
            // push.
            if (preconditionFailedException != null) {
                JsonObject serverItem = preconditionFailedException.getValue();
                if (serverItem != null) {
                    result = serverItem;
                } else {
                    try {
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            // Null only when the operation itself returned null.
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) { }
    }
}
