/*
 * Mirrors the signed-in admin's HVI_Notification rows into a local SQLite store and answers
 * queries about who is alerted for fuel. The constructor loads the account email from SharedValue,
 * gets the Azure client, binds the typed table and prepares the store. notificationSync refreshes
 * the store by pushing pending changes and pulling rows whose master_email matches. The two fuel
 * getters share one private query that adds area = "fuel" and a type filter. They read only what
 * the last pull left locally, so they return nothing new until a sync has finished.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.sylanex.oxmaint.model.HVI_Notification;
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
 * Wraps the offline-sync table "HVI_Notification": who is alerted for an area (e.g. "fuel"), by
 * mail (type "email", notification_email) or by app push (type "app", team_id). The rows come
 * from the server (notificationSync); reads are local.
 */
public class NotificationDB {

    private MobileServiceClient mClient;
    private Context context;

    /**
     * Account email read once at construction; it scopes both the pull and every local read.
     */
    private String userEmail;
    private MobileServiceSyncTable<HVI_Notification> notificationTable;
    SharedValue shared;

    public NotificationDB(Context mContext) {

        this.context = mContext;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        notificationTable = mClient.getSyncTable("HVI_Notification", HVI_Notification.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            // All seven columns are stored as String; the map is built even when the early return
            // below skips it.
            String[] columns = {"id", "master_email", "area", "type", "notification_email", "team_id", "location_id"};
            for (String column : columns)
                tableDefinition.put(column, ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Notification", null, 1);
            localStore.defineTable("HVI_Notification", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            // Blocks until the store is ready; any exception is only logged and construction goes
            // on.
            syncContext.initialize(localStore, handler).get();
        } catch (Exception e) {
            Log.i("error", e + "");
        }
    }

    /**
     * Fire and forget: push, then pull this admin's rows.
     */
    public void notificationSync() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                    // The push finishes before the pull starts, so local edits are sent before
                    // this admin's rows are fetched.
                    mClient.getSyncContext().push().get();
                    notificationTable.pull(pullQuery).get();
                } catch (Exception exception) {
                    Log.i("errorSync", exception + "");
                }
            }
        });
    }

    public List<HVI_Notification> getFuelNotificationEmail() {
        return getFuelNotification("email");
    }

    public List<HVI_Notification> getFuelNotificationApp() {
        return getFuelNotification("app");
    }

    /**
     * Example: getFuelNotificationApp passes "app", giving master_email = userEmail and area =
     * "fuel" and type = "app"; rows of other areas or types are left out. On any read error the
     * list comes back empty rather than null.
     */
    private List<HVI_Notification> getFuelNotification(String type) {
        List<HVI_Notification> list = new ArrayList<HVI_Notification>();
        try {
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail)
                    .and().field("area").eq("fuel").and().field("type").eq(type);
            list.addAll(notificationTable.read(tableQuery).get());
        } catch (Exception ex) {
            Log.i("name3", ex + "");
        }
        return list;
    }
}
