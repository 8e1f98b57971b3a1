/*
 * Stores the account's settings (numbering prefixes and start numbers, tax, fuel and flag options,
 * report header and footers) in a local SQLite table and keeps it in step with the server. The
 * constructor takes the signed-in email from SharedValue, binds the typed table and prepares the
 * local store. getSettings reads the row whose id equals that email. insert and update write
 * locally and then call settingSync, which pushes pending changes and pulls the same id. Reads
 * therefore show local edits at once and server edits only after a sync finishes.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.sylanex.oxmaint.model.HVI_Settings;
import com.sylanex.oxmaint.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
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

/**
 * Wraps the offline-sync table "HVI_Settings": the account's settings row, whose id is the
 * admin's email. Changes are written locally, then a background push and pull runs. Reads come
 * from the local store.
 */
public class SettingDB {

    private MobileServiceClient mClient;
    private Context context;

    /**
     * Account email read once in the constructor; it doubles as the settings row id in the pull
     * and in getSettings.
     */
    private String userEmail;
    /**
     * Typed as HVI_Settings, so rows map to that model's fields rather than raw JSON.
     */
    private MobileServiceSyncTable<HVI_Settings> table;
    SharedValue shared;


    public SettingDB(Context mContext) {

        this.context = mContext;
        shared=new SharedValue(context);

        userEmail=shared.getValue("userEmail",null);

        AzureClient azureClient = new AzureClient(context);

        try {

            mClient = azureClient.getAzureClient();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        table = mClient.getSyncTable("HVI_Settings", HVI_Settings.class);
        initLocalStore();

    }

    /**
     * Defines the local columns, all as String, unless the client's sync context is already
     * initialized. Errors are only logged.
     */
    private void initLocalStore() {
        try
        {
            // Every column, numeric ones such as tax or the start numbers included, is stored as
            // String, so the local store keeps them as text.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("report_prefix", ColumnDataType.String);
            tableDefinition.put("report_start_no", ColumnDataType.String);
            tableDefinition.put("wo_prefix", ColumnDataType.String);
            tableDefinition.put("wo_start_no", ColumnDataType.String);
            tableDefinition.put("sc_prefix", ColumnDataType.String);
            tableDefinition.put("sc_start_no", ColumnDataType.String);
            tableDefinition.put("notification_email", ColumnDataType.String);
            tableDefinition.put("logo", ColumnDataType.String);
            tableDefinition.put("fuel_alert_flag", ColumnDataType.String);
            tableDefinition.put("fuel_source_flag", ColumnDataType.String);
            tableDefinition.put("fuel_issue_limit", ColumnDataType.String);
            tableDefinition.put("currency", ColumnDataType.String);
            tableDefinition.put("location_flag", ColumnDataType.String);
            tableDefinition.put("note_flag", ColumnDataType.String);
            tableDefinition.put("image_flag", ColumnDataType.String);
            tableDefinition.put("tax", ColumnDataType.String);
            tableDefinition.put("tax_on_parts", ColumnDataType.String);
            tableDefinition.put("tax_on_labor", ColumnDataType.String);
            tableDefinition.put("tax_on_other", ColumnDataType.String);
            tableDefinition.put("po_prefix", ColumnDataType.String);
            tableDefinition.put("po_start_no", ColumnDataType.String);
            tableDefinition.put("po_pre_approved_limit", ColumnDataType.String);
            tableDefinition.put("report_header", ColumnDataType.String);
            tableDefinition.put("footer_left", ColumnDataType.String);
            tableDefinition.put("footer_right", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Returning here skips creating this store and defining the map above.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Settings", null, 1);
            localStore.defineTable("HVI_Settings", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            // get() makes the constructor wait for the store to open.
            syncContext.initialize(localStore, handler).get();
        }
        catch (Exception e)
        {
            Log.i("error",e+"");
        }
    }

    /**
     * Fire and forget on a new single-thread executor: pending local changes are pushed, then
     * this account's settings row (id) is pulled. Errors are only logged.
     */
    public void settingSync() {

        // A new executor per call, so syncs started by back-to-back edits can run at the same
        // time.
        Executors.newSingleThreadExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // Filtering on id rather than a user column means at most the one row
                            // keyed by this email is pulled.
                            Query pullQuery = QueryOperations.field("id").eq(userEmail);
                            MobileServiceSyncContext syncContext = mClient.getSyncContext();
                            // The push completes before the pull, so settings saved locally reach
                            // the server before this account's row is fetched again.
                            syncContext.push().get();
                            table.pull(pullQuery).get();

                        }
                        catch (Exception exception) {
                            Log.i("errorSync", exception + "");
                        }
                    }
                }
        );
    }

    /**
     * The account's settings rows (one, keyed by the email). Empty list on no rows or on failure.
     */
    public List<HVI_Settings> getSettings() {

        List<HVI_Settings> list = new ArrayList<HVI_Settings>();
        try {
            Query tableQuery = QueryOperations.field("id").eq(userEmail);
            // get() blocks the calling thread on the local read.
            List<HVI_Settings> results = table.read(tableQuery).get();
            list.addAll(results);
        }
        catch (Exception ex)
        {
            Log.i("settings",ex+"");
        }
        return list;
    }

    /**
     * The local insert completes before the background sync starts.
     */
    public void insert(final HVI_Settings item) {

        try {

            // If the insert throws, settingSync is skipped and the error is only logged under
            // "inser_error".
            table.insert(item).get();
            settingSync();

        } catch (Exception e) {
            Log.i("inser_error",e+"");
        }

    }

    /**
     * The local update completes before the background sync starts.
     */
    public void update(final HVI_Settings item) {

        try {

            // A failed update skips the sync and is logged under "update_error"; the caller gets
            // no signal either way.
            table.update(item).get();
            settingSync();

        } catch (Exception exception) {
            Log.i("update_error",exception+"");
        }

    }
}
