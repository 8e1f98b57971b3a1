/*
 * Keeps a local SQLite copy of the HVI_Location rows that belong to the signed-in account and
 * brings it up to date with the server. The constructor reads the account email from SharedValue,
 * gets the Azure mobile client, binds the sync table and prepares the local store. locationSync
 * then pushes pending local changes and pulls rows filtered on master_email. The email is read
 * once, at construction, so an instance keeps filtering on the account that was signed in when it
 * was created.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;
import com.sylanex.oxmaint.util.SharedValue;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Offline-sync table "HVI_Location" (twin of ToolsDB). Only its sync is called (account.SyncData), so the
 * rows stay JSON objects: no screen reads them.
 */
public class LocationDB {

    private MobileServiceClient mClient;
    private Context context;

    /**
     * Read once in the constructor; every pull filters master_email on this value.
     */
    private String userEmail;
    private MobileServiceSyncTable<JsonObject> locationTable;
    SharedValue shared;


    public LocationDB(Context mContext) {

        this.context = mContext;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(context);

        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        locationTable = mClient.getSyncTable("HVI_Location", JsonObject.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("location_name", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // When the client's sync context is already initialized, the method returns here, and
            // the store below is not created with this table's column map.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Location", null, 1);
            localStore.defineTable("HVI_Location", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            // get() blocks the constructor until the store is opened; any failure is only logged,
            // so construction still completes.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception e) {
            Log.i("error", e + "");
        }
    }

    /**
     * Fire and forget: push pending changes, then pull this user's rows.
     */
    public void locationSync() {

        // Each call creates a new single-thread executor, so the sync never runs on the caller's
        // thread.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                    // push().get() waits for all pending local operations to reach the server
                    // before the pull starts, so local edits are sent before this account's rows
                    // are fetched.
                    mClient.getSyncContext().push().get();
                    locationTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    Log.i("errorSync", exception + "");
                }
            }
        });
    }
}
