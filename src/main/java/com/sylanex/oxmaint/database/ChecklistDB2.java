/*
 * Mirrors the HVI_Checklist2 table into a local SQLite store and keeps it in step with the remote
 * mobile service. The constructor reads the user's email and language from SharedValue, obtains
 * the client, binds the sync table and initialises the sync context once, with a handler that
 * keeps the server copy when a version conflict occurs. getSubGroup reads the local rows for one
 * group_id, and each write is applied locally before a background push and pull is started.
 * Failures are logged, not thrown.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.inspection_form.HVI_Checklist2;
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

public class ChecklistDB2 {

    private Context context;
    private String userEmail, status = "New";
    /**
     * Defaults to "EN", and the constructor narrows it to one of nine codes; it filters only the
     * pull, since getSubGroup ignores language.
     */
    String langCode ="EN";

    private MobileServiceSyncTable<HVI_Checklist2> VehicleGroupTable;
    private MobileServiceClient mClient;


    /**
     * Settings are read first because the pull queries capture userEmail and langCode, and the
     * client must exist before the sync table is bound and the store is initialised.
     */
    public ChecklistDB2(Context context) {
        this.context = context;

        SharedValue sharedValue = new SharedValue(context);
        userEmail = sharedValue.getValue("userEmail", null);
        status = sharedValue.getValue("status", "New");
        // Stored codes are matched without regard to case, so "de" becomes "DE", while an unlisted
        // code such as "sv" falls back to "EN".
        String langCod = sharedValue.getValue("language", "en").toUpperCase();

        if (langCod.equalsIgnoreCase("EN"))
            langCode = "EN";
        else if (langCod.equalsIgnoreCase("NL"))
            langCode = "NL";
        else if (langCod.equalsIgnoreCase("FR"))
            langCode = "FR";
        else if (langCod.equalsIgnoreCase("DE"))
            langCode = "DE";
        else if (langCod.equalsIgnoreCase("IT"))
            langCode = "IT";
        else if (langCod.equalsIgnoreCase("PL"))
            langCode = "PL";
        else if (langCod.equalsIgnoreCase("PT"))
            langCode = "PT";
        else if (langCod.equalsIgnoreCase("ES"))
            langCode = "ES";
        else if (langCod.equalsIgnoreCase("JA"))
            langCode = "JA";
        else
            langCode = "EN";

        AzureClient azureClient = new AzureClient(this.context);

        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        VehicleGroupTable = mClient.getSyncTable("HVI_Checklist2", HVI_Checklist2.class);
        initLocalStore();
    }


    /**
     * Defines five string columns for the local table, but only when the client's sync context is
     * still uninitialised; otherwise it returns without creating a store.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("group_id", ColumnDataType.String);
            tableDefinition.put("sub_group", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            if (syncContext.isInitialized()) {
                return;
            }

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Checklist2", null, 1);
            localStore.defineTable("HVI_Checklist2", tableDefinition);

            MobileServiceSyncHandler handler = new ChecklistDB2.ConflictResolvingSyncHandler();

            // Waits for initialisation so that later local reads and writes find the table; any
            // error is logged, not thrown.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }


    /**
     * Runs push then pull on a new single-thread executor and returns immediately; the outcome of
     * the sync is visible only in the log.
     */
    public void checklistDBsync2() {

        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // Get the Mobile Service query
                    Query pullQuery;

                    // One filter built from the user's email, the fixed user_email literal
                    // "2341990" and the current language code.
                    pullQuery = QueryOperations.field("user_email").eq(userEmail)
                            .or().field("user_email").eq("2341990").and().field("language").eq(langCode)
                            ;


                    // Local pending changes go to the server first, so the following pull fetches
                    // rows after those changes have been applied.
                    mClient.getSyncContext().push().get();

                    // Pull records with the query
                    VehicleGroupTable.pull(pullQuery).get();

                } catch (Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });

        // The queued sync still runs after shutdown; the executor simply takes no further tasks
        // and its thread then ends.
        executor.shutdown();

    }


    /**
     * Push conflict policy: on a version precondition failure, the server's record replaces the
     * local change instead of failing the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * A precondition failure is recognised whether it is thrown directly or carried as the
         * cause of another throwable; anything else fails the operation.
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedExceptionJson = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedExceptionJson = ex;
            } catch (Throwable throwable) {
                Throwable prevThrowable = throwable.getCause();
                if (!(prevThrowable instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(throwable);
                preconditionFailedExceptionJson = (MobileServicePreconditionFailedExceptionJson) prevThrowable;
            }

            if (preconditionFailedExceptionJson != null) {
                // Conflict - keep the server's version of the record
                result = preconditionFailedExceptionJson.getValue();
                if (result == null) {
                    // The server version was not returned; retrieve it with a lookup
                    try {
                        // If the conflict carried no server copy, the record is fetched by id from
                        // the remote table, and a failed fetch aborts the push.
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
            // Implementation not required
        }
    }


    /**
     * Schedules one push-then-pull five minutes later through a Handler tied to the calling
     * thread's Looper, so the caller's thread must have one.
     */
    private void syncAfterDelay() {
// Create a Handler on the current thread's looper
        Handler handler = new Handler();
// Define the delay in milliseconds (5 minutes = 5 * 60 * 1000 ms)
        long delayMillis = 5 *60 * 1000;
// Post a delayed Runnable to the looper's message queue
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Get the Mobile Service query
                            Query pullQuery;

                            pullQuery = QueryOperations.field("user_email").eq(userEmail).or().field("user_email").eq("2341990").and().field("language").eq(langCode);

                            mClient.getSyncContext().push().get();

                            // Pull records with the query
                            VehicleGroupTable.pull(pullQuery).get();

                        } catch (Exception exception) {
                            Log.i("errorChecklistDb2", "" + exception);
                        }
                    }
                });
                executor.shutdown();
            }
        }, delayMillis);

    }


    /**
     * Returns the total inline count of the current user's local rows, or 0 if the read throws.
     */
    public int getVehicleGroupCount() {

        int size = 0;

        try {

            Query pullQuery;
            pullQuery = QueryOperations.field("user_email").eq(userEmail).includeInlineCount();

            size = VehicleGroupTable.read(pullQuery).get().getTotalCount();

        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return size;

    }

    /**
     * Collects every local row whose group_id matches, with no user or language filter; on failure
     * it returns whatever was added before the exception, which is an empty list.
     */
    public List<HVI_Checklist2> getSubGroup(String group_id) {

        List<HVI_Checklist2> model = new ArrayList<>();

        try {

            Query pullQuery;

            pullQuery = QueryOperations.field("group_id").eq(group_id);

            model.addAll(VehicleGroupTable.read(pullQuery).get());

        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return model;
    }


    /**
     * Builds an item holding only the given id for the local delete; the background sync starts
     * only if that delete succeeds.
     */
    public void delete(String ids) {

        HVI_Checklist2 checklist = new HVI_Checklist2();
        checklist.setmId(ids);

        try {
            VehicleGroupTable.delete(checklist).get();
            checklistDBsync2();
        } catch (final Exception exception) {
            Log.i("ex", "" + exception);
        }
    }

    /**
     * The local update is awaited before the background sync starts; an exception skips the sync
     * and is only logged.
     */
    public void update(final HVI_Checklist2 checklist) {
        try {
            VehicleGroupTable.update(checklist).get();
            checklistDBsync2();
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
    }

    /**
     * The local insert is awaited before the background sync starts; a failed insert, for example
     * with a duplicate id, is logged and no sync runs.
     */
    public void insert(final HVI_Checklist2 checklist) {
        try {
            VehicleGroupTable.insert(checklist).get();
            checklistDBsync2();
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
    }

}
