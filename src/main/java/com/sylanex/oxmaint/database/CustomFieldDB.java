/*
 * The constructor reads the signed-in email, builds a client, and defines a seven-column text
 * store named "HVI_CustomField", waiting until it is ready. customFieldSync pushes pending changes
 * and then pulls rows whose master_email matches, on a background thread. getCustomField reads
 * only from the local store, so before any pull has finished it returns whatever an earlier sync
 * left there, possibly nothing.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;
import com.sylanex.oxmaint.model.HVI_CustomField;
import com.sylanex.oxmaint.util.SharedValue;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Wraps the offline-sync table "HVI_CustomField" (the account's custom labels, e.g. the inspector
 * name and the extra inspection signatures). Reads use only the local store; customFieldSync pulls
 * the user's rows (SyncData).
 */
public class CustomFieldDB {

    private MobileServiceClient mClient;
    private Context context;
    private String userEmail;
    private MobileServiceSyncTable<HVI_CustomField> customFieldTable;

    public CustomFieldDB(Context mContext) {
        this.context = mContext;
        // Only the email is kept, not the SharedValue itself, so a later change of the stored
        // email is not picked up.
        userEmail = new SharedValue(context).getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(context);
        try {
            // If the URL is rejected, mClient stays null and the getSyncTable call below throws.
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The table handle is taken before the local store is defined; initLocalStore must
        // complete for reads to work.
        customFieldTable = mClient.getSyncTable("HVI_CustomField", HVI_CustomField.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("inspector_name", ColumnDataType.String);
            // The sign flags are stored as text like every other column, so callers compare them
            // as strings.
            tableDefinition.put("inspection_sign_flag1", ColumnDataType.String);
            tableDefinition.put("inspection_sign1", ColumnDataType.String);
            tableDefinition.put("inspection_sign_flag2", ColumnDataType.String);
            tableDefinition.put("inspection_sign2", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // An already initialised context is left as it is, so the table is not defined twice.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_CustomField", null, 1);
            localStore.defineTable("HVI_CustomField", tableDefinition);
            // The get() call blocks construction until the store is ready; failures are logged and
            // later reads return empty lists.
            syncContext.initialize(localStore, new SimpleSyncHandler()).get();
        } catch (Exception e) {
            Log.i("error", e + "");
        }
    }

    /**
     * Fire and forget: push, then pull this user's rows. Errors are only logged.
     */
    public void customFieldSync() {
        // Each call gets its own executor, and nothing tells the caller when the pull has
        // finished.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                    // If the push throws, the pull is skipped for this run.
                    mClient.getSyncContext().push().get();
                    customFieldTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    Log.i("errorSync", exception + "");
                }
            }
        });
    }

    /**
     * Local read of this user's rows. Empty list on no rows or on failure.
     */
    public List<HVI_CustomField> getCustomField() {
        // Callers always get a list, never null, even when the read fails.
        List<HVI_CustomField> list = new ArrayList<>();
        try {
            // No order is set, so row order is whatever the local store returns.
            Query query = QueryOperations.field("master_email").eq(userEmail);
            list.addAll(customFieldTable.read(query).get());
        } catch (Exception ex) {
            Log.i("error", ex + "");
        }
        return list;
    }
}
