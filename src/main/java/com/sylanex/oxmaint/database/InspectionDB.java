/*
 * Each instance reads the signed-in email, builds its own client, and defines a 20-column text
 * store named "HVI_Dashboard", waiting until it is ready. insert stamps location_id on the item,
 * writes it locally, and then starts transactionalSync. update writes locally and then starts the
 * same sync. In both, the sync only starts after the local write succeeds. Every read filters on
 * master_email and goes through read(), which turns any failure into an empty list, so
 * getNotUploaded counts 0 on an error.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.inspection.HVI_Dashboard;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Wraps the offline-sync table "HVI_Dashboard" (inspection reports), like ToolsDB. Changes are
 * written locally, then a background push and pull runs. All reads come from the local store.
 */
public class InspectionDB {

    private MobileServiceClient mClient;
    private Context context;

    private String userEmail;
    private MobileServiceSyncTable<HVI_Dashboard> inspectionTable;
    SharedValue shared;

    public InspectionDB(Context mContext) {

        this.context = mContext;
        shared = new SharedValue(context);

        // The email is read once here, so a later sign-in change is not seen by this instance.
        userEmail = shared.getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(context);

        try {

            // If the URL is rejected, mClient stays null and the getSyncTable call below throws.
            mClient = azureClient.getAzureClient();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inspectionTable = mClient.getSyncTable("HVI_Dashboard", HVI_Dashboard.class);
        initLocalStore();

    }

    private void initLocalStore() {
        try
        {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            // Every column is text, so uploaded is compared with "0" and ordering by
            // inspection_date compares strings.
            for (String column : new String[]{"id", "master_email", "report_number", "vehicle_id", "vehicle_number", "vehicle_name", "inspector_name", "inspection_date", "meter_reading", "overall_condition", "safe_to_use", "vehicle_status", "maintenance", "priority", "note", "pdf_name", "pdf_url", "android_path", "uploaded", "location_id"}) {
                tableDefinition.put(column, ColumnDataType.String);
            }

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // An already initialised context is left alone, so the table is not defined twice.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Dashboard", null, 1);
            localStore.defineTable("HVI_Dashboard", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            // The get() call makes construction wait until the store is ready; failures are logged
            // and later reads come back empty.
            syncContext.initialize(localStore, handler).get();
        }
        catch (Exception e)
        {
            Log.i("error", e + "");
        }
    }

    /**
     * Runs in the background: push pending local changes, then pull this user's rows.
     * The list screen waits on the returned Future to show the pulled rows; other callers fire
     * and forget.
     */
    public Future<?> transactionalSync() {

        // Each call makes its own executor, so syncs started by back-to-back inserts or updates
        // can run at once.
        return Executors.newSingleThreadExecutor().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                            // A failed push throws and skips the pull, so the Future completes
                            // with the local rows unchanged.
                            mClient.getSyncContext().push().get();
                            inspectionTable.pull(pullQuery).get();
                        }
                        catch (Exception exception) {
                            Log.i("errorSync", exception + "");
                        }
                    }
                }
        );
    }

    /**
     * This user's rows, newest first.
     */
    public List<HVI_Dashboard> getInspectionList() {
        return read(QueryOperations.field("master_email").eq(userEmail).orderBy("inspection_date", QueryOrder.Descending));
    }

    /**
     * Today's inspections: inspection_date starts with shared.getDate() ("dd-MMM-yyyy").
     */
    public List<HVI_Dashboard> getTodayInspectionData() {
        // A row matches when inspection_date begins with today's date string, so a time written
        // after the date still matches.
        return read(QueryOperations.field("master_email").eq(userEmail).and().startsWith("inspection_date", shared.getDate()));
    }

    /**
     * Rows whose report has not reached the server yet (uploaded "0"), newest first.
     */
    public List<HVI_Dashboard> getNotUploadedList() {
        return read(QueryOperations.field("master_email").eq(userEmail).and().field("uploaded").eq("0")
                .orderBy("inspection_date", QueryOrder.Descending));
    }

    /**
     * The number of rows getNotUploadedList returns; 0 on a read error.
     */
    public int getNotUploaded() {
        // Each call runs the full not-uploaded read just to count its rows.
        return getNotUploadedList().size();
    }

    private List<HVI_Dashboard> read(Query tableQuery) {
        List<HVI_Dashboard> list = new ArrayList<HVI_Dashboard>();
        try {
            // The get() call blocks the caller until the local read completes.
            list.addAll(inspectionTable.read(tableQuery).get());
        }
        catch (Exception ex)
        {
            Log.i("name3", ex + "");
        }
        return list;
    }

    /**
     * location_id is taken from the shared value, defaulting to "Default-001" (as ToolsDB).
     */
    public void insert(final HVI_Dashboard item) {

        // With no stored value the default comes back; the null branch only runs if getValue
        // returns null anyway. For example, a stored "LOC-7" is written unchanged.
        String locId = shared.getValue("location_id", "Default-001");
        if (locId != null)
            item.setLocation_id(locId + "");
        else
            item.setLocation_id("Default-001");

        try {
            // If the local insert throws, no sync starts and the error is only logged.
            inspectionTable.insert(item).get();
            // The returned Future is discarded, so the caller does not wait for the push and pull.
            transactionalSync();
        } catch (Exception e) {
            Log.i("inser_error", e + "");
        }
    }

    /**
     * The local update completes before the background sync starts (as ToolsDB).
     */
    public void update(final HVI_Dashboard item) {
        try {
            // The update replaces the local row with the same id and queues that change for the
            // sync started next.
            inspectionTable.update(item).get();
            transactionalSync();
        } catch (Exception e) {
            Log.i("update_error", e + "");
        }
    }
}
