/*
 * Gives access to the HVI_Assign_Form table through an offline sync table. The constructor reads
 * the signed-in user's email from shared values, gets the client and the sync table, and then sets
 * up a local SQLite store. assignFormSync pushes pending local changes on a background thread,
 * then pulls the rows whose master_email is that user. getAssignForm reads only from the local
 * store, so it returns whatever the last pull brought in. ConflictResolvingSyncHandler is a push
 * handler that answers precondition conflicts with the server's copy of the item.
 */
package com.sylanex.oxmaint.inspection_form.assign_checklist;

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
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssignFormDB {

    private Context context;
    private MobileServiceClient mClient;
    /**
     * Sync table backed by the local store: reads go to the device, and push and pull move rows
     * between the device and the service.
     */
    private MobileServiceSyncTable<HVI_Assign_Form> oTable;
    /**
     * Read once in the constructor, and both queries filter master_email on it, so a different
     * user needs a new instance.
     */
    private String userEmail;
    SharedValue shared;
    String[] assign_vehicle;

    public AssignFormDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        // Splits the stored value on a literal "^", which is escaped because split takes a regex;
        // with the default "1" the array is {"1"}.
        assign_vehicle =shared.getValue("assign_vehicle", "1").split("\\^");
        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // getSyncTable needs the client from the step above, and initLocalStore must finish before
        // any read, pull or push on oTable.
        oTable = mClient.getSyncTable("HVI_Assign_Form", HVI_Assign_Form.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // The local table gets exactly these six columns.
            Map<String, ColumnDataType> tableMap = new HashMap<>();
            tableMap.put("id", ColumnDataType.String);
            tableMap.put("master_email", ColumnDataType.String);
            tableMap.put("form_id", ColumnDataType.String);
            tableMap.put("form_name", ColumnDataType.String);
            tableMap.put("vehicle_number", ColumnDataType.String);
            tableMap.put("vehicle_name", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Initialization happens once per sync context; if it is already set up, the store and
            // handler below are not applied.
            if (syncContext.isInitialized()) {
                return;
            }
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Assign_Form", null, 1);
            localStore.defineTable("HVI_Assign_Form",tableMap);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            // get() blocks until the store is ready, so the constructor returns only after
            // initialization has finished or failed; a failure is only logged.
            syncContext.initialize(localStore, handler).get();

        } catch (Exception e) {
            Log.i("error", "" + e);
        }
    }

    public void assignFormSync() {

        // A new single-thread executor per call keeps the sync off the calling thread; shutdown()
        // after execute lets the queued task finish and then releases the thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Query query = QueryOperations.field("master_email").eq(userEmail);
                    // Push runs before pull, so queued local changes are sent before rows are
                    // refreshed; each get() blocks the worker thread in turn.
                    mClient.getSyncContext().push().get();
                    // Pulls only this user's rows into the local store; a failure in push or pull
                    // is logged and nothing reaches the caller.
                    oTable.pull(query).get();

                } catch (Exception e) {
                    Log.i("errorSync", "" + e);
                }

            }
        });
        executor.shutdown();
    }

    /**
     * Reads the local store only, filtering on the user's email and the given vehicle number and
     * sorting by form_name descending: forms "A", "C", "B" come back as C, B, A. It blocks the
     * caller until the read ends, and on any error it returns an empty list instead of throwing.
     */
    public List<HVI_Assign_Form> getAssignForm(String vNumber) {
        List<HVI_Assign_Form> mList = new ArrayList<>();
        try {
            Query mQuery = QueryOperations
                    .field("master_email").eq(userEmail).and()
                    .field("vehicle_number").eq(vNumber)
                    .orderBy("form_name",QueryOrder.Descending);
            MobileServiceList<HVI_Assign_Form> oResult = oTable.read(mQuery).get();
            mList.addAll(oResult);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return mList;
    }

    /** Sync handler that resolves precondition conflicts by taking the server's item. **/
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson error = null;
            try {
                // accept sends the queued operation through the processor to the service and
                // returns the item that resulted.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson serviceError) {
                error = serviceError;
            } catch (Throwable ex) {
                // A conflict error carried as the cause is taken; any other failure fails the
                // push, so the change stays queued.
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(ex);
                error = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
            }
            // On conflict, return the item carried by the error.
            if (error != null) {
                result = error.getValue();
                if (result == null) {

                    // Some outcomes produce an exception but no value.  Retrieve from the server.

                    try {
                        // Looks the item up by id in the remote table of the same name and blocks
                        // until it returns; a failed lookup fails the push.
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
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
