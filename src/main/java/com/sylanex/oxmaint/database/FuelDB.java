/*
 * Each instance reads the signed-in email, builds its own client, and defines a 19-column text
 * store named "HVI_Fuel_Log", waiting until it is ready. insert and delete first change the local
 * store and wait for that to finish; only on success do they start fuelSync. fuelSync pushes the
 * queued changes, then pulls this user's rows in the background. getFuelList reads only the local
 * copy, ordered by fuel_date.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.sylanex.oxmaint.fuel.HVI_Fuel_Log;
import com.sylanex.oxmaint.util.SharedValue;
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

/**
 * Wraps the offline-sync table "HVI_Fuel_Log", kept per user_email. Changes are written locally,
 * then a background push and pull runs. All reads come from the local store.
 */
public class FuelDB {

    private MobileServiceClient mClient;
    private Context context;

    /**
     * Every query here uses user_email, not master_email.
     */
    private String userEmail;
    private MobileServiceSyncTable<HVI_Fuel_Log> fuelTable;
    SharedValue shared;

    public FuelDB(Context mContext) {

        this.context = mContext;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(context);
        try {
            // If the URL is rejected, mClient stays null and the getSyncTable call below throws.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        fuelTable = mClient.getSyncTable("HVI_Fuel_Log", HVI_Fuel_Log.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            // Numbers such as fuel_qty, fuel_cost and meter_reading are stored as text too, so
            // their format is up to the callers.
            String[] columns = {"id", "user_email", "vehicle_number", "vehicle_name", "meter_reading", "meter_unit",
                    "fuel_date", "fuel_type", "old_fuel_qty", "fuel_qty", "fuel_unit", "fuel_cost", "ltr_cost", "note",
                    "filling_source", "receiver_name", "receiver_sign", "bunker_id", "image"};
            for (String column : columns)
                tableDefinition.put(column, ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // An already initialised context is kept, so the table is not defined twice.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Fuel_Log", null, 1);
            localStore.defineTable("HVI_Fuel_Log", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            // The get() call makes the constructor wait for the store; failures are logged and
            // later reads come back empty.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception e) {
            Log.i("error", e + "");
        }
    }

    /**
     * Fire and forget: push the queued changes, then pull this user's rows.
     */
    public void fuelSync() {
        // Each call makes its own executor, so syncs started by quick inserts or deletes can
        // overlap.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
                    // A failed push throws, which skips this run's pull.
                    mClient.getSyncContext().push().get();
                    fuelTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    Log.i("errorSync", exception + "");
                }
            }
        });
    }

    /**
     * Local read of this user's fuel logs. Empty list on no rows or on failure.
     */
    public List<HVI_Fuel_Log> getFuelList() {
        List<HVI_Fuel_Log> list = new ArrayList<HVI_Fuel_Log>();
        try {
            // Newest first compares fuel_date as text, not as a date.
            Query tableQuery = QueryOperations.field("user_email").eq(userEmail).orderBy("fuel_date", QueryOrder.Descending);
            list.addAll(fuelTable.read(tableQuery).get());
        } catch (Exception ex) {
            Log.i("name3", ex + "");
        }
        return list;
    }

    public void insert(final HVI_Fuel_Log item) {
        try {
            // The get() call waits for the local insert. If it throws, fuelSync is not started and
            // the error is only logged.
            fuelTable.insert(item).get();
            fuelSync();
        } catch (Exception e) {
            Log.i("inser_error", e + "");
        }
    }

    public void delete(String mId) {
        // Only the id is set, because a delete needs just the row id to find its target.
        HVI_Fuel_Log deleteItem = new HVI_Fuel_Log();
        deleteItem.setmId(mId);
        try {
            // The local delete is queued for the next push; the sync below sends it.
            fuelTable.delete(deleteItem).get();
            fuelSync();
        } catch (Exception exception) {
            Log.i("error", exception + "");
        }
    }
}
