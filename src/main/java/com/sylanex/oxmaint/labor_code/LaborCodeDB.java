/*
 * Reads and writes labor codes for the signed-in account through an offline sync table. The
 * constructor reads the account's email, gets the mobile client and sets up the local SQLite store
 * once; after that insert, update and delete each write to the local table, block until it
 * finishes, and on success start laborCodeSync, which pushes pending changes and pulls the
 * account's rows in the background. A write that throws is only logged and starts no sync.
 */
package com.sylanex.oxmaint.labor_code;

import android.content.Context;
import android.util.Log;

import com.sylanex.oxmaint.database.AzureClient;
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
 * Wraps the offline-sync table "HVI_Labor" (labor codes and rates, per master_email). Changes are
 * written locally, then a background push and pull runs. All reads come from the local store.
 */
public class LaborCodeDB {

    private MobileServiceClient mClient;
    private Context context;

    /**
     * From SharedValue key "userEmail"; every pull and read is filtered on this value.
     */
    private String master_email;
    private MobileServiceSyncTable<HVI_Labor> laborTable;
    SharedValue shared;

    public LaborCodeDB(Context mContext) {

        this.context = mContext;
        shared = new SharedValue(context);
        master_email = shared.getValue("userEmail", null);

        AzureClient client = new AzureClient(context);
        try {
            mClient = client.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        laborTable = mClient.getSyncTable("HVI_Labor", HVI_Labor.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // The local columns, named as the JSON fields the table sends and receives.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("labor_code", ColumnDataType.String);
            tableDefinition.put("labor_rate", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // Once the client's sync context is initialized, later instances return here and use
            // the store it already has.
            if (syncContext.isInitialized()) return;

            // Database named "HVI_Labor", schema version 1, with no cursor factory.
            SQLiteLocalStore localstore = new SQLiteLocalStore(mClient.getContext(), "HVI_Labor", null, 1);
            localstore.defineTable("HVI_Labor", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            // get() blocks until the store is ready; any failure in this setup is only logged.
            syncContext.initialize(localstore, handler).get();
        } catch (final Exception e) {
            Log.i("error", "" + e);
        }
    }

    /**
     * Fire and forget: push the queued changes, then pull this admin's rows.
     */
    public void laborCodeSync() {
        // Each call starts a new single-thread executor, and callers get no result or notice when
        // the sync ends.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("master_email").eq(master_email);
                    // Pushing first sends the local inserts, updates and deletes before the pull
                    // refreshes rows from the server; a failure in either step is logged and ends
                    // this run.
                    mClient.getSyncContext().push().get();
                    laborTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    Log.i("errorSync-labor", "" + exception);
                }
            }
        });
    }

    /**
     * Reads the local store only, blocking until the query returns; on failure get() throws before
     * addAll, so the list comes back empty.
     */
    public List<HVI_Labor> getLaborCodeList() {
        List<HVI_Labor> mList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(master_email);
            mList.addAll(laborTable.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return mList;
    }

    /**
     * location_id comes from the shared value, defaulting to "Default-001". The table sets the new
     * id on the item, so the caller can show the same object.
     */
    public void insert(HVI_Labor item) {
        // The location "Default-001" is used both when the key is absent and when it comes back
        // null.
        String loc = shared.getValue("location_id", "Default-001");
        if (loc != null)
            item.setLocation_id("" + loc);
        else item.setLocation_id("Default-001");
        try {
            laborTable.insert(item).get();
            laborCodeSync();
        } catch (Exception e) {
            Log.i("inser_error", "" + e);
        }
    }

    public void update(HVI_Labor item) {
        try {
            laborTable.update(item).get();
            laborCodeSync();
        } catch (Exception e) {
            Log.i("labor_update", "" + e);
        }
    }

    public void delete(String id) {
        // An item holding only the id is enough for the table to find and delete the row.
        HVI_Labor item = new HVI_Labor();
        item.setmId(id);
        try {
            laborTable.delete(item).get();
            laborCodeSync();
        } catch (Exception exception) {
            Log.i("error", "" + exception);
        }
    }
}
