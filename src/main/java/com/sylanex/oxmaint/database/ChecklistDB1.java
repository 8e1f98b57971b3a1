/*
 * Keeps an offline copy of the HVI_Checklist1 table in a local SQLite store and synchronises it
 * with the remote mobile service through the client supplied by AzureClient. The constructor reads
 * the user's email and language from SharedValue, obtains the client, binds the sync table and
 * initialises the sync context once, with a handler that settles version conflicts by keeping the
 * server copy. Read methods query the local table and then filter the rows against the
 * '^'-separated "hide" and "checklist" settings. Insert, update and delete write locally first and
 * then start a background push followed by a pull. Public methods log their failures and return an
 * empty list, zero, an empty string or a blank model instead of throwing.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.gson.JsonObject;
import com.sylanex.oxmaint.inspection_form.HVI_Checklist1;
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

public class ChecklistDB1 {

    private Context context;
    /**
     * userEmail stays null when no "userEmail" setting is stored, and every query built from it
     * then compares user_email with null.
     */
    private String userEmail, status = "New";
    /**
     * Two-letter language code used to filter pulled and read rows; it starts as "EN" and the
     * constructor narrows it to one of nine known codes.
     */
    String langCode ="EN";

    /**
     * Sync table over the local store; reads hit the local copy, and only push and pull talk to
     * the server.
     */
    private MobileServiceSyncTable<HVI_Checklist1> VehicleGroupTable;
    private MobileServiceClient mClient;


    /**
     * Order matters here: the settings must be read before any query is built, and the client must
     * exist before the sync table is bound and the local store is initialised.
     */
    public ChecklistDB1(Context context) {
        this.context = context;

        SharedValue sharedValue = new SharedValue(context);
        userEmail = sharedValue.getValue("userEmail", null);
        status = sharedValue.getValue("status", "New");

        // Any stored language outside the list falls back to "EN", for example "fr" becomes "FR"
        // while "sv" becomes "EN", so the pull filter never carries an unexpected code.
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

        // Binds the typed sync table to the "HVI_Checklist1" name that is also used for the local
        // table definition below.
        VehicleGroupTable = mClient.getSyncTable("HVI_Checklist1", HVI_Checklist1.class);
        initLocalStore();
    }


    /**
     * Declares the local columns as strings and creates the SQLite store only when the client's
     * sync context is not yet initialised; any failure is logged and the object stays usable for
     * calls that do not depend on the store.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("group_name", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("active_status", ColumnDataType.String);
            tableDefinition.put("type", ColumnDataType.String);


            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // When the context is already initialised, the store and handler below are never
            // created, so this table definition is not registered again.
            if (syncContext.isInitialized()) {
                return;
            }

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Checklist1", null, 1);
            localStore.defineTable("HVI_Checklist1", tableDefinition);

            MobileServiceSyncHandler handler = new ChecklistDB1.ConflictResolvingSyncHandler();

            // Blocks until the sync context is ready, so the reads and writes that follow in this
            // object find the local table defined.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }


    /**
     * Returns at once, while the push and pull run on a fresh single-thread executor; callers
     * cannot tell when the sync has finished or whether it failed, because errors are only logged.
     */
    public void checklistDBsync1() {

        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // Get the Mobile Service query
                    Query pullQuery;

                    // Combines the user's email, the fixed user_email literal "2341990" and the
                    // current language code into one pull filter.
                    pullQuery = QueryOperations.field("user_email").eq(userEmail)
                            .or().field("user_email").eq("2341990").and().field("language").eq(langCode)
                            ;


                    // Pushes pending local inserts, updates and deletes before pulling, so local
                    // changes reach the server before fresh rows are fetched.
                    mClient.getSyncContext().push().get();

                    // Pull records with the query
                    VehicleGroupTable.pull(pullQuery).get();

                } catch (Exception exception) {
                    Log.i("errorSync", "" + exception);
                }
            }
        });

        // shutdown lets the queued task run to completion but accepts no new work, so the
        // executor's thread ends after the sync.
        executor.shutdown();

    }


    /**
     * Conflict policy for push: when the server rejects an operation because of a version
     * precondition, the server's copy of the record is kept in place of the local change.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * A precondition failure may arrive directly or wrapped as the cause of another throwable;
         * both forms are caught and handled, and every other failure is rethrown as a
         * MobileServiceSyncHandlerException, which fails the push.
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
                        // Fetches the current server record by table name and item id; if this
                        // lookup fails, the push fails with the wrapped exception.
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
     * Waits five minutes and then runs the same push-then-pull as checklistDBsync1 on a background
     * executor; new Handler() binds to the calling thread's Looper, so this must be called on a
     * thread that has one.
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
                            Log.i("errorChecklistDb1", "" + exception);
                        }
                    }
                });
                executor.shutdown();
            }
        }, delayMillis);

    }


    /**
     * Counts the local rows owned by the current user; includeInlineCount asks for the total
     * count, and 0 is returned on any failure.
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
     * Returns the current user's local rows, minus those whose group name appears in the
     * '^'-separated "hide" setting.
     */
    public List<HVI_Checklist1> getVehicleGroup() {

        SharedValue sharedValue = new SharedValue(context);
        List<HVI_Checklist1> model = new ArrayList<>();

        String hide = sharedValue.getValue("hide", "");
        // With hide = "A^B", the list is ["A", "B"], and any row whose group name is A or B is
        // left out.
        ArrayList<String> hideList = ArrayUtils.toArrayList(hide.split("\\^"));

        try {

            Query pullQuery;

            pullQuery = QueryOperations.field("user_email").eq(userEmail);

            for (HVI_Checklist1 checklist : VehicleGroupTable.read(pullQuery).get()) {
                // Concatenating with "" turns a null group name into the text "null", so contains
                // never receives null.
                if (!hideList.contains("" + checklist.getGroup_name())) {
                    model.add(checklist);
                }

            }

        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return model;
    }

    /**
     * Reads local rows with the fixed user_email literal in the current language, then selects
     * rows according to the "checklist" setting: "hide" keeps none, "all" keeps every row, and any
     * other value is a '^'-separated list of ids to keep. In every case, rows whose group name is
     * in the hide list are dropped.
     */
    public List<HVI_Checklist1> getDefaultGroup() {

        SharedValue sharedValue = new SharedValue(context);
        List<HVI_Checklist1> model = new ArrayList<>();
        String checklist = sharedValue.getValue("checklist", null);
        String hide = sharedValue.getValue("hide", "");
        ArrayList<String> hideList = ArrayUtils.toArrayList(hide.split("\\^"));

        try {

            Query pullQuery;

            pullQuery = QueryOperations.field("user_email").eq("2341990").and().field("language").eq(langCode);

            for (HVI_Checklist1 checklist1 : VehicleGroupTable.read(pullQuery).get()) {

                // A missing "checklist" setting behaves like "all".
                if (checklist != null) {

                    if (checklist.equals("hide")) {
                        // all default checklists hidden
                    } else if (checklist.equals("all")) {
                        if (!hideList.contains("" + checklist1.getGroup_name())) {
                            model.add(checklist1);
                        }
                    } else {
                        // Example: checklist = "id1^id2" keeps only rows whose id is id1 or id2,
                        // and a row with id id2 is still dropped if its group name is in the hide
                        // list.
                        ArrayList<String> arrayList = ArrayUtils.toArrayList(checklist.split("\\^"));
                        if (arrayList.contains("" + checklist1.getmId())) {
                            if (!hideList.contains("" + checklist1.getGroup_name())) {
                                model.add(checklist1);
                            }

                        }
                    }
                } else {
                    if (!hideList.contains("" + checklist1.getGroup_name())) {
                        model.add(checklist1);
                    }

                }

            }

        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return model;
    }


    /**
     * Applies the same selection rules as getDefaultGroup to the same query.
     */
    public List<HVI_Checklist1> getDefaultGroupDaily() {

        SharedValue sharedValue = new SharedValue(context);
        List<HVI_Checklist1> model = new ArrayList<>();
        String checklist = sharedValue.getValue("checklist", null);
        String hide = sharedValue.getValue("hide", "");
        ArrayList<String> hideList = ArrayUtils.toArrayList(hide.split("\\^"));

        try {

            Query pullQuery;

            pullQuery = QueryOperations.field("user_email").eq("2341990").and().field("language").eq(langCode);

            for (HVI_Checklist1 checklist1 : VehicleGroupTable.read(pullQuery).get()) {

                if (checklist != null) {

                    if (checklist.equals("hide")) {
                        // all default checklists hidden
                    } else if (checklist.equals("all")) {
                        if (!hideList.contains("" + checklist1.getGroup_name())) {
                            model.add(checklist1);
                        }
                    } else {
                        ArrayList<String> arrayList = ArrayUtils.toArrayList(checklist.split("\\^"));
                        if (arrayList.contains("" + checklist1.getmId())) {
                            if (!hideList.contains("" + checklist1.getGroup_name())) {
                                model.add(checklist1);
                            }

                        }
                    }
                } else {
                    if (!hideList.contains("" + checklist1.getGroup_name())) {
                        model.add(checklist1);
                    }

                }

            }

        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return model;
    }



    /**
     * Returns the local row with the given id; when there is none, get(0) throws, the exception is
     * logged, and a freshly constructed HVI_Checklist1 is returned instead.
     */
    public HVI_Checklist1 getTemplateModel(String id) {

        HVI_Checklist1 model = new HVI_Checklist1();

        try {

            Query pullQuery;

            pullQuery = QueryOperations.field("id").eq(id);

            model = VehicleGroupTable.read(pullQuery).get().get(0);

        } catch (Exception e) {

            Log.i("erroravd", "" + e);

        }

        return model;
    }

    /**
     * Returns the group name of the matching local row, or "" when no row has that id; if several
     * rows matched, the last one read would win.
     */
    public String getDefaultGroupName(String id) {

        String group_name = "";

        try {

            Query pullQuery;

            pullQuery = QueryOperations.field("id").eq(id);

            for (HVI_Checklist1 checklist : VehicleGroupTable.read(pullQuery).get()) {

                group_name = checklist.getGroup_name();

            }

        } catch (Exception e) {
            Log.i("erroravd", "" + e);

        }
        return group_name;
    }

    /**
     * Unlike the other reads, this one uses the literal "EN" rather than langCode, and it filters
     * only by the hide list, not by the "checklist" setting.
     */
    public List<HVI_Checklist1> getDefaultGroupAll() {

        SharedValue sharedValue = new SharedValue(context);
        List<HVI_Checklist1> model = new ArrayList<>();

        String hide = sharedValue.getValue("hide", "");
        ArrayList<String> hideList = ArrayUtils.toArrayList(hide.split("\\^"));
        try {

            Query pullQuery;

            pullQuery = QueryOperations.field("user_email").eq(userEmail).or().field("user_email").eq("2341990").and().field("language").eq("EN");

            for (HVI_Checklist1 checklist1 : VehicleGroupTable.read(pullQuery).get()) {
                if (!hideList.contains("" + checklist1.getGroup_name())) {
                    model.add(checklist1);
                }
            }

        } catch (Exception e) {
            Log.i("erroravd", "" + e);
        }

        return model;
    }


    /**
     * Only the id is set on the item passed to delete; the local delete is awaited, and the sync
     * that follows is not.
     */
    public void delete(String ids) {

        HVI_Checklist1 checklist = new HVI_Checklist1();
        checklist.setmId(ids);

        try {
            VehicleGroupTable.delete(checklist).get();
            // Sync starts only after the local delete succeeds; if the delete throws, no sync
            // runs.
            checklistDBsync1();
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
    }

    /**
     * Awaits the local update and then starts a background sync; a failure in the update is only
     * logged.
     */
    public void update(HVI_Checklist1 checklist) {
        try {
            VehicleGroupTable.update(checklist).get();
            checklistDBsync1();
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
    }

    /**
     * Awaits the local insert and then starts a background sync; a failure in the insert, such as
     * a duplicate id, is only logged.
     */
    public void insert(HVI_Checklist1 checklist) {
        try {
            VehicleGroupTable.insert(checklist).get();
            checklistDBsync1();
        } catch (Exception exception) {
            Log.i("ex", "" + exception);
        }
    }

}
