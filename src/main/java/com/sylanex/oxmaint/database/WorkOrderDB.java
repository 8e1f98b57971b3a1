/*
 * Keeps a device-local copy of the signed-in user's work order records in step with a remote Azure
 * Mobile Apps table, and serves filtered lists of those records to the app. The constructor reads
 * user settings, gets the service client and the sync table, then sets up the SQLite store, so
 * every later read or write goes through that local store. Writes (save, update, delete) change
 * the local table first and then start a background push followed by a pull. The list methods only
 * query local rows and then narrow them to the user's assigned vehicles. During a push, a version
 * conflict on the server is settled by keeping the server's copy.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.workorder.HVI_Workorder;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps one sync table. Each instance reads SharedValue once, at construction, so a later change
 * to the stored email or vehicle list is not seen until a new instance is created.
 */
public class WorkOrderDB {

    /**
     * Used for the Android content resolver when stamping the device id in save.
     */
    private Context context;
    /**
     * Shared by every method for sync-context access, remote queries and the conflict handler's
     * lookups.
     */
    private MobileServiceClient mClient;
    /**
     * Sync table whose reads, inserts, updates and deletes act on the local SQLite store. Changes
     * reach the server only when the sync context pushes, and server rows arrive only through
     * pull.
     */
    private MobileServiceSyncTable<HVI_Workorder> workorderTable;

    /**
     * Email of the signed-in user, null when no value is stored. Every query except the by-id
     * lookups filters master_email on this value.
     */
    private String userEmail;
    SharedValue shared;
    /**
     * Vehicle numbers this user may see, taken from the caret-separated setting. A first entry of
     * "1", which is also the default when nothing is stored, means no vehicle restriction.
     */
    String[] assign_vehicle;
    String admin;
    /**
     * Settings are read before the client is built. initLocalStore runs after the sync table is
     * obtained, so the table definition is registered before any method reads from it.
     */
    public WorkOrderDB(Context ctx) {

        shared = new SharedValue(ctx);
        this.context = ctx;
        userEmail = shared.getValue("userEmail", null);
        String value = shared.getValue("assign_vehicle", "1");
        // "^" is a regex metacharacter and is therefore escaped. A setting of "V10^V22" yields
        // ["V10","V22"], while the default "1" yields ["1"], which the list methods treat as
        // see-all.
        assign_vehicle = value.split("\\^");
        admin = shared.getValue("admin", "null");

        AzureClient client = new AzureClient(context);
        try {
            // If the client cannot be built, the exception is only printed.
            mClient = client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Get the Mobile Service Sync Table instance to use
        workorderTable = mClient.getSyncTable("HVI_Workorder", HVI_Workorder.class);

        // Blocks the calling thread until the local store is ready, or until the attempt fails and
        // is logged.
        initLocalStore();


    }

    /**
     * Describes the local columns of HVI_Workorder, then binds the store to the sync context with
     * the conflict handler below. Every column is stored as a string, so status, flag and cost
     * values are compared as text in the queries throughout this class.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("wo_number", ColumnDataType.String);
            tableDefinition.put("wo_title", ColumnDataType.String);
            tableDefinition.put("link_inspection", ColumnDataType.String);
            tableDefinition.put("link_inspection_date", ColumnDataType.String);
            tableDefinition.put("link_workorder", ColumnDataType.String);
            tableDefinition.put("link_schedule", ColumnDataType.String);
            tableDefinition.put("wo_status", ColumnDataType.String);
            tableDefinition.put("wo_priority", ColumnDataType.String);
            tableDefinition.put("wo_type", ColumnDataType.String);
            tableDefinition.put("wo_memo", ColumnDataType.String);
            tableDefinition.put("approval_request", ColumnDataType.String);
            tableDefinition.put("approved", ColumnDataType.String);
            tableDefinition.put("assigned_id", ColumnDataType.String);
            tableDefinition.put("assigned_name", ColumnDataType.String);
            tableDefinition.put("vehicle_number", ColumnDataType.String);
            tableDefinition.put("vehicle_name", ColumnDataType.String);
            tableDefinition.put("vehicle_model", ColumnDataType.String);
            tableDefinition.put("meter_reading", ColumnDataType.String);
            tableDefinition.put("completion_date", ColumnDataType.String);
            tableDefinition.put("due_date", ColumnDataType.String);
            tableDefinition.put("start_date", ColumnDataType.String);
            tableDefinition.put("estimated_cost", ColumnDataType.String);
            tableDefinition.put("estimated_time", ColumnDataType.String);
            tableDefinition.put("total_time", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("created_by", ColumnDataType.String);
            tableDefinition.put("updated_date", ColumnDataType.String);
            tableDefinition.put("updated_by", ColumnDataType.String);
            tableDefinition.put("total_parts_cost", ColumnDataType.String);
            tableDefinition.put("total_labor_cost", ColumnDataType.String);
            tableDefinition.put("additional_cost", ColumnDataType.String);
            tableDefinition.put("tax", ColumnDataType.String);
            tableDefinition.put("tax_value", ColumnDataType.String);
            tableDefinition.put("total_wo_cost", ColumnDataType.String);
            tableDefinition.put("android_path", ColumnDataType.String);
            tableDefinition.put("pdf_name", ColumnDataType.String);
            tableDefinition.put("pdf_url", ColumnDataType.String);
            tableDefinition.put("uploaded", ColumnDataType.String);
            tableDefinition.put("source", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("app_version", ColumnDataType.String);
            tableDefinition.put("custom1", ColumnDataType.String);
            tableDefinition.put("custom2", ColumnDataType.String);
            tableDefinition.put("custom3", ColumnDataType.String);
            tableDefinition.put("custom4", ColumnDataType.String);
            tableDefinition.put("custom5", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("approved_by", ColumnDataType.String);
            tableDefinition.put("approved_date", ColumnDataType.String);
            tableDefinition.put("approved_remark", ColumnDataType.String);
            tableDefinition.put("device_id", ColumnDataType.String);

            // Get the Mobile Service Sync Context and Store
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // The sync context belongs to the client. Once it reports itself initialized,
            // initialization is skipped and the table definition built above is dropped.
            if (syncContext.isInitialized()) {
                return;
            }

            // Opens the SQLite database named HVI_Workorder with schema version 3. The same name
            // is used for the table defined on the next line.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Workorder", null, 3);
            localStore.defineTable("HVI_Workorder", tableDefinition);
            // get() waits for initialization to finish, so reads issued right after construction
            // find the store ready. Any failure falls into the catch and is only logged.
            syncContext.initialize(localStore, new ConflictResolvingSyncHandler()).get();
        } catch (final Exception e) {
            Log.i("HVI_Workorder", "" + e);
        }
    }

    /**
     * Pushes all pending local changes, then pulls this user's non-archived records whose status
     * is not "4". It runs on a background thread and returns at once without waiting. save, update
     * and delete call it after each local write.
     */
    public void workorderSync() {

        // Create ExecutorService
        ExecutorService eService = Executors.newSingleThreadExecutor();
        // Start the service thread
                eService.execute(new Runnable() {
            public void run() {
                try {
                    // Built against the remote table. The pull fetches at most 1000 rows, newest
                    // createdAt first, and merges them into the local store.
                    ExecutableQuery<HVI_Workorder> query = mClient.getTable(HVI_Workorder.class).where().field("master_email").eq(userEmail)
                            .and().field("wo_status").ne("4")
                            .and().field("archive").eq("0")
                            .top(1000).orderBy("createdAt", QueryOrder.Descending);

                    MobileServiceSyncContext syncContext = mClient.getSyncContext();
                    // Pushing first sends queued local inserts, updates and deletes to the server.
                    // The pull runs only if the push returns without throwing, because a push
                    // failure jumps straight to the catch.
                    syncContext.push().get();
                    workorderTable.pull(query).get();



                } catch (Exception e) {
                    Log.i("errorWoSync",""+e.getMessage());
                }
            }
        });
        // Close out the ExecutorService - no longer needed
        eService.shutdown();
    }

    /**
     * Pulls up to ten server rows for this user with the given work order number into the local
     * store, in the background. Unlike workorderSync, it issues no explicit push first.
     */
    public void workorderSyncByWO_Number(String wo_number) {

        // Create ExecutorService
        ExecutorService eService = Executors.newSingleThreadExecutor();
        // Start the service thread
                eService.execute(new Runnable() {
            public void run() {
                try {
                    ExecutableQuery<HVI_Workorder> query = mClient.getTable(HVI_Workorder.class).where().field("master_email").eq(userEmail)
                            .and().field("wo_number").eq(wo_number)
                            .top(10).orderBy("createdAt", QueryOrder.Descending);

                    // Only the rows matching this number are merged; other local rows are left
                    // untouched.
                    workorderTable.pull(query).get();



                } catch (Exception e) {
                    Log.i("errorWoSync", "" + e.getMessage());
                }
            }
        });
        // Close out the ExecutorService - no longer needed
        eService.shutdown();
    }

    /**
     * Pulls the server row with this id into the local store on a background thread. There is no
     * user filter, so any id the server holds is fetched.
     */
    public void workorderSyncByid(String id) {

        // Create ExecutorService
        ExecutorService eService = Executors.newSingleThreadExecutor();
        // Start the service thread
                eService.execute(new Runnable() {
            public void run() {
                try {
                    ExecutableQuery<HVI_Workorder> query = mClient.getTable(HVI_Workorder.class).where().field("id").eq(id);

                    workorderTable.pull(query).get();



                } catch (Exception e) {
                    Log.i("errorWoSync",""+e.getMessage());
                }
            }
        });
        // Close out the ExecutorService - no longer needed
        eService.shutdown();
    }




    /**
     * Schedules one push-then-pull 300000 ms (five minutes) later. The no-argument Handler binds
     * to the calling thread's Looper, so the caller must be on a thread that has one. The network
     * work then runs on its own executor, so the looper thread is not blocked.
     */
    private void syncAfterDelay() {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ExecutorService eService = Executors.newSingleThreadExecutor();
                eService.execute(new Runnable() {
                    public void run() {
                        try {
                            // This pull filters only on master_email, so unlike workorderSync it
                            // also brings in archived records and records of every status.
                            Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                            mClient.getSyncContext().push().get();
                            workorderTable.pull(pullQuery).get();

                        } catch (final Exception e) {
                            Log.i("errorWoDB", "" + e);
                        }
                    }
                });
                eService.shutdown();
            }
        }, 300000);
    }

    /**
     * Reads local rows for this user that are not archived, are approved, and whose status is
     * neither "4" nor "7", then applies the vehicle filter. On an exception it logs and returns
     * the list built so far, which is empty when the read itself fails.
     */
    public List<HVI_Workorder> getOpenWorkorderList(){

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().field("wo_status").ne("4")
                    .and().field("wo_status").ne("7");

            // read queries the local store only. get() blocks the caller until the result is
            // available.
            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            // The vehicle filter shared by most list methods, and only the first entry decides
            // whether it applies. With assign_vehicle ["V10","V22"], a row with vehicle_number
            // "V22" is kept and one with "V30" is dropped. With ["1"], every row is copied
            // unchanged.
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex", "" + ex);
        }

        return woList;
    }

    /**
     * Uses the same local query as getOpenWorkorderList. Instead of the vehicle filter, it keeps
     * rows whose caret-separated assigned_id list contains the current user's id.
     */
    public List<HVI_Workorder> getAssignedWorkorderList(){

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().field("wo_status").ne("4")
                    .and().field("wo_status").ne("7");

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
           for(HVI_Workorder wo : all){
            // Rows with no assignee are skipped, since calling split on null would throw.
            if(wo.getAssigned_id() != null) {
                // Matching is on whole entries. With user id "u7", a row with assigned_id "u3^u7"
                // is kept, but a row with "u77" is not.
                if (Arrays.asList(wo.getAssigned_id().split("\\^")).contains(shared.getUserID())) {
                    woList.add(wo);
                }
            }
        }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }

    /**
     * Returns approved, non-archived rows created on the current day, of any status, after the
     * vehicle filter. A row matches when created_date begins with the string shared.getDate()
     * returns, so both must use the same date format.
     */
    public List<HVI_Workorder> getTodayWorkOrderData() {
        String currentDayData = shared.getDate();


        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().startsWith("created_date",currentDayData);

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }

    /**
     * Same as getTodayWorkOrderData, but the prefix test is applied to completion_date. Rows with
     * no completion date never match.
     */
    public List<HVI_Workorder> getTodayCompletedWorkOrderData() {
        String currentDayData = shared.getDate();

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().startsWith("completion_date",currentDayData);

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }
    /**
     * Returns approved, non-archived rows whose status is not "4", after the vehicle filter. The
     * query carries no date condition, so the result is not narrowed by due_date here.
     */
    public List<HVI_Workorder> getOverDueWorkOrderData() {
        String currentDayData = shared.getDate();

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().field("wo_status").ne("4");

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }

    /**
     * Returns approved, non-archived rows whose status is exactly "4", the value that the open and
     * overdue lists exclude.
     */
    public List<HVI_Workorder> getCompletedWorkorderList(){

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().field("wo_status").eq("4");

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }

    /**
     * Returns every approved, non-archived row for this user, of any status, after the vehicle
     * filter.
     */
    public List<HVI_Workorder> getWorkorderListCalender(){

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0").and().field("approved").eq("1");

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex", "" + ex);
        }

        return woList;
    }
    /**
     * Returns approved, non-archived rows for one vehicle number. If the user has a vehicle
     * restriction that does not include wo_vehicle, the second filter drops every row and the
     * result is empty.
     */
    public List<HVI_Workorder> getWorkorderListVehicle(String wo_vehicle){

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0").and().field("approved").eq("1")
                    .and().field("vehicle_number").eq(wo_vehicle);

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }


        return woList;
    }

    /**
     * Returns local rows flagged uploaded "0" and not archived, newest created_date first. Because
     * created_date is text, the order is lexical; it matches time order only when the format puts
     * the most significant part first at fixed widths.
     */
    public List<HVI_Workorder> getNotUploadedList() {
        List<HVI_Workorder> notSyncWO = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("uploaded").eq("0").and().field("master_email").eq(userEmail).and().field("archive").eq("0")
                    .orderBy("created_date", QueryOrder.Descending);

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         notSyncWO.add(wo);
                    }
                }


            }else{
                notSyncWO.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }


        return notSyncWO;
    }

    /**
     * Counts rows flagged uploaded "0" after the vehicle filter. Unlike getNotUploadedList, it
     * does not exclude archived rows. Any exception makes the result 0 without logging.
     */
    public int getNotUploaded() {
        int count;
        List<HVI_Workorder> notSyncWO = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("uploaded").eq("0").and().field("master_email").eq(userEmail);

            MobileServiceList<HVI_Workorder> all =   workorderTable.read(query).get();

                if (!assign_vehicle[0].equals("1")) {
                    for(HVI_Workorder wo : all){
                        if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                            notSyncWO.add(wo);
                        }
                    }


                }else{
                    notSyncWO.addAll(all);
                }

            count= notSyncWO.size();
        }catch (Exception ex){
            count=0;
        }

        return count;
    }


    /**
     * Returns archived rows (archive "1") for this user, in any approval state or status, after
     * the vehicle filter.
     */
    public List<HVI_Workorder> getArchiveWo() {
        List<HVI_Workorder> archiveWO = new ArrayList<HVI_Workorder>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("1");

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         archiveWO.add(wo);
                    }
                }


            }else{
                archiveWO.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }


        return archiveWO;

    }


    /**
     * Returns non-archived rows with approval_request "1", whether approved or not.
     */
    public List<HVI_Workorder> getRequestWo() {

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {


            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approval_request").eq("1");

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }

    /**
     * Returns the subset of getRequestWo's rows that still have approved "0".
     */
    public List<HVI_Workorder> getApprovalWo() {

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approval_request").eq("1")
                    .and().field("approved").eq("0");

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }

    /**
     * Reads local rows by id with no user or vehicle filter. A failed read gives an empty list.
     */
    public List<HVI_Workorder> getWorkorderListByID(String id) {

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try{

            Query query = QueryOperations.field("id").eq(id);

            woList.addAll(workorderTable.read(query).get());

        }catch (Exception ex){
            Log.i("name3", "" + ex);
        }
        return woList;
    }

    /**
     * Returns local rows with this work order number for this user. No vehicle filter is applied.
     */
    public List<HVI_Workorder> getWorkorderListByNumber(String wo_number) {

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();

        try{

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("wo_number").eq(wo_number);

            woList.addAll(workorderTable.read(query).get());

        }catch (Exception ex){
            Log.i("name3",""+ex);
        }

        return woList;
    }

    /**
     * Returns the row with this id. When no row matches or the read fails, it returns a new empty
     * HVI_Workorder rather than null.
     */
    public HVI_Workorder getWoModelByID(String id) {

        HVI_Workorder item = new HVI_Workorder();

        try{
            Query query = QueryOperations.field("id").eq(id);

            MobileServiceList<HVI_Workorder> result = workorderTable.read(query).get();

            // If several rows matched, the loop leaves item set to the last one.
            for (HVI_Workorder workorder : result) {
                item = workorder;

            }
        }catch (Exception ex){
            Log.i("name3",""+ex);
        }
        return item;
    }

    /**
     * Like getWoModelByID, but it takes the first matching row.
     */
    public HVI_Workorder getUpload(String workorderid) {

        HVI_Workorder row = new HVI_Workorder();

        try {
            Query pullQuery = QueryOperations.field("id").eq(workorderid);
            MobileServiceList<HVI_Workorder> rows =  workorderTable.read(pullQuery).get();
                // With no match, get(0) throws; the exception is logged and the empty object
                // created above is returned.
                row = rows.get(0);


        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return row;
    }
    /**
     * Returns rows with the given status for this user, after the vehicle filter. archive ne "1"
     * keeps rows whose archive holds any value other than "1", which is a looser test than the
     * archive eq "0" used elsewhere.
     */
    public List<HVI_Workorder> getMaintenanceFilter(String wo_status) {

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try{

            Query query = QueryOperations.field("wo_status").eq(wo_status).and().field("archive").ne("1").and().field("master_email").eq(userEmail);

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();
            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }



        }catch (Exception ex){
            Log.i("name3",""+ex);
        }

        return woList;
    }
    /**
     * Counts this user's rows whose archive is not "1", with no approval, status or vehicle
     * filter. Returns 0 on failure.
     */
    public int getMaintenanceCount() {

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        int totalCount = 0;
        try{

            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("archive").ne("1").includeInlineCount();
            // includeInlineCount asks the read to report the total number of matches, and
            // getTotalCount returns that number instead of walking the list.
            totalCount= workorderTable.read(query).get().getTotalCount();

        }catch (Exception ex){
            Log.i("ex",""+ex);
        }


        return totalCount;
    }


    /**
     * Returns requests (approval_request "1") created today, using the same created_date prefix
     * test as getTodayWorkOrderData. Approval state and status are not checked.
     */
    public List<HVI_Workorder> getTodaysRequest() {
        String currentDayData = shared.getDate();


        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approval_request").eq("1")
                    .and().startsWith("created_date",currentDayData);

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();

            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }

    /**
     * Returns non-archived requests for this user whose status is "0" or "8", after the vehicle
     * filter.
     */
    public List<HVI_Workorder> getOpenRequest() {
        String currentDayData = shared.getDate();


        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {
            // add inserts this as one grouped term, so the OR applies only between the two status
            // tests: master_email AND archive AND approval_request AND (status "0" OR status "8").
            Query statusQuery = QueryOperations.field("wo_status").eq("0").or().field("wo_status").eq("8");

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approval_request").eq("1").and().add(statusQuery);

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();

            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }

    /**
     * Returns approved, non-archived rows with status exactly "2", after the vehicle filter.
     */
    public List<HVI_Workorder> getProgressWorkOrderData() {

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().field("wo_status").eq("2");

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();

            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }
    /**
     * Returns approved, non-archived rows with status exactly "3", after the vehicle filter.
     */
    public List<HVI_Workorder> getHoldWorkOrderData() {

        List<HVI_Workorder> woList = new ArrayList<HVI_Workorder>();
        try {

            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("archive").eq("0")
                    .and().field("approved").eq("1")
                    .and().field("wo_status").eq("3");

            MobileServiceList<HVI_Workorder> all = workorderTable.read(query).get();

            if (!assign_vehicle[0].equals("1")) {
                for(HVI_Workorder wo : all){
                    if(Arrays.asList(assign_vehicle).contains(wo.getVehicle_number())){
                         woList.add(wo);
                    }
                }


            }else{
                woList.addAll(all);
            }


        }catch(Exception ex){
            Log.i("ex",""+ex);
        }

        return woList;
    }

    /**
     * Stamps the record with the stored location id and the device's ANDROID_ID, inserts it into
     * the local table and starts a background sync. Returns the id of the inserted entity, or "0"
     * if the insert fails.
     */
    public String save(HVI_Workorder item) {
        String location_id = shared.getValue("location_id", "Default-001");
        // getValue is given a non-null default, so the else branch matters only if SharedValue
        // returns null anyway. Either way, "Default-001" is used when nothing is stored.
        if(location_id != null){
            item.setLocation_id(""+location_id);
        }else{
            item.setLocation_id("Default-001");
        }

        try {
            // A failure while reading the device id is ignored, so the record is still saved
            // without it.
            item.setDevice_id(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }catch(Exception ex){

        }

        try {
            HVI_Workorder entity = workorderTable.insert(item).get();
            // workorderSync returns immediately, so the id returned below is the one from the
            // local insert, and the server may not have the row yet.
            workorderSync();
            return entity.getmId();
        } catch (Exception e) {
            // The "0" sentinel is the only signal of failure; the exception itself is not logged.
            return "0";
        }
    }

    /**
     * Writes the changed record to the local table, which queues it for push, then starts a
     * background sync. Failures are only logged, so callers get no signal.
     */
    public void update(HVI_Workorder item) {
        try{
            workorderTable.update(item).get();
                workorderSync();
            }catch(Exception ex){
                Log.i("ex",""+ex);
            }


    }

    /**
     * Queues deletion of the row with this id and starts a background sync. Only the id is needed,
     * so a blank object carrying just that id is passed.
     */
    public void delete(String id) {

        HVI_Workorder deleteItem = new HVI_Workorder();
        deleteItem.setmId(id);
        try {
            // Removes the local row and queues the delete. The workorderSync call that follows
            // pushes it to the server.
            workorderTable.delete(deleteItem).get();
             workorderSync();

        }catch(Exception ex){
            Log.i("ex",""+ex);
        }
    }


    /**
     * Runs each queued operation during a push. When the server rejects a change because the
     * record version no longer matches, the handler returns the server's record as the result, and
     * the sync context keeps that instead of the local change.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,
                                                TableOperation operation)
                throws MobileServiceSyncHandlerException {

            MobileServicePreconditionFailedExceptionJson exception = null;
            JsonObject result = null;

            // A precondition failure may arrive directly or wrapped as the cause of another
            // throwable, and both forms are captured. Any other failure is rethrown as
            // MobileServiceSyncHandlerException, which stops the push.
            try {
                // Run the operation against the server
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson cause) {
                exception = cause;
            } catch (Throwable cause) {
                // A wrapped precondition failure is unwrapped here
                if (!(cause.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(cause);
                exception = (MobileServicePreconditionFailedExceptionJson) cause.getCause();
            }

            // Only reached on a version conflict. A successful operation returns the server
            // response unchanged.
            if (exception != null) {
                // The server record wins
                result = exception.getValue();

                // Use lookUp to get the item if it is not returned in the response
                if (result == null) {
                    try {
                        // Fetches the current server copy by the operation's item id. If this
                        // fetch fails, the exception is wrapped and the push stops.
                        result = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }

            return result;
        }

        /**
         * Nothing is done when a push completes, so the push result is not inspected here.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult mobileServicePushCompletionResult) {
        }
    }

}
