/*
 * Builds its own client, then gets the "HVI_Checklist3" sync table as raw JsonObject rows. It
 * defines a six-column text store under the same name and initialises the sync context, waiting
 * until that is done. checklistDBsync3 then pushes pending changes and pulls the rows whose
 * user_email matches the signed-in email into that store. No reading method exists here, so the
 * pulled rows stay in the local store.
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
 * Offline-sync table "HVI_Checklist3" (twin of ToolsDB). Only its sync is called (account.SyncData), so the
 * rows stay JSON objects: no screen reads them.
 */
public class ChecklistDB3 {

    private MobileServiceClient mClient;
    private Context context;

    private String userEmail;
    /**
     * Rows are not mapped to a model class; the columns listed in initLocalStore are what the
     * local store keeps.
     */
    private MobileServiceSyncTable<JsonObject> checklistTable;
    SharedValue shared;


    public ChecklistDB3(Context mContext) {

        this.context = mContext;
        shared = new SharedValue(context);
        // The email is read once here. This table filters on user_email, not master_email.
        userEmail = shared.getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(context);

        try {
            // If the URL is rejected, mClient stays null and the getSyncTable call below throws.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        checklistTable = mClient.getSyncTable("HVI_Checklist3", JsonObject.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("group_id", ColumnDataType.String);
            tableDefinition.put("sub_group", ColumnDataType.String);
            tableDefinition.put("item_name", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // An already initialised context is left alone, so the table is not defined twice.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Checklist3", null, 1);
            localStore.defineTable("HVI_Checklist3", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            // The get() call makes the constructor wait until the store is ready.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception e) {
            Log.i("error", e + "");
        }
    }

    /**
     * Fire and forget: push pending changes, then pull this user's rows.
     */
    public void checklistDBsync3() {

        // The caller gets no signal when the sync ends or fails; errors only reach the log.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
                    // A failed push throws before the pull, so nothing new is fetched in that run.
                    mClient.getSyncContext().push().get();
                    checklistTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    Log.i("errorSync", exception + "");
                }
            }
        });
    }
}
