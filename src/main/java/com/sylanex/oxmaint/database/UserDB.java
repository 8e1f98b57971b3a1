/*
 * Keeps the account's profile (company details, contact, country and timezone, vehicle count,
 * business type and a demo flag) in a local SQLite table synced with the server. The constructor
 * reads the signed-in email from SharedValue, binds the typed table and prepares the local store.
 * getUserProfileModel reads the row whose user_email equals that email. insert and update write
 * locally before calling userProfileSync, which pushes pending changes and pulls rows with the
 * same user_email. Reads see local edits at once and server edits only after that background sync
 * ends.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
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
 * Wraps the offline-sync table "HVI_UserProfile": the account's profile row, keyed by the
 * admin's email. Changes are written locally, then a background push and pull runs. Reads come
 * from the local store.
 */
public class UserDB {

    private MobileServiceClient mClient;
    private Context context;

    /**
     * Account email fixed at construction; it is the user_email value for the pull and the profile
     * read.
     */
    private String userEmail;
    /**
     * Typed table: pulled and read rows map to HVI_UserProfile.
     */
    private MobileServiceSyncTable<HVI_UserProfile> table;
    SharedValue shared;


    public UserDB(Context mContext) {

        this.context = mContext;
        shared=new SharedValue(context);

        userEmail=shared.getValue("userEmail",null);

        AzureClient azureClient = new AzureClient(context);

        try {

            mClient = azureClient.getAzureClient();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        table = mClient.getSyncTable("HVI_UserProfile", HVI_UserProfile.class);
        initLocalStore();

    }

    /**
     * Defines the local columns, all as String, unless the client's sync context is already
     * initialized. Errors are only logged.
     */
    private void initLocalStore() {
        try
        {
            // All seventeen columns, vehicle_count and demo_flag included, are stored as String.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("user_email", ColumnDataType.String);
            tableDefinition.put("prefix", ColumnDataType.String);
            tableDefinition.put("location", ColumnDataType.String);
            tableDefinition.put("inspector_name", ColumnDataType.String);
            tableDefinition.put("company_name", ColumnDataType.String);
            tableDefinition.put("company_address", ColumnDataType.String);
            tableDefinition.put("contact", ColumnDataType.String);
            tableDefinition.put("country", ColumnDataType.String);
            tableDefinition.put("custom1", ColumnDataType.String);
            tableDefinition.put("custom2", ColumnDataType.String);
            tableDefinition.put("vehicle_count", ColumnDataType.String);
            tableDefinition.put("country_code", ColumnDataType.String);
            tableDefinition.put("timezone", ColumnDataType.String);
            tableDefinition.put("default_type", ColumnDataType.String);
            tableDefinition.put("business_type", ColumnDataType.String);
            tableDefinition.put("demo_flag", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // When the sync context is already initialized the method ends here, so this store and
            // its column map are not set up by this instance.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_UserProfile", null, 1);
            localStore.defineTable("HVI_UserProfile", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            // The constructor waits here until the store opens.
            syncContext.initialize(localStore, handler).get();
        }
        catch (Exception e)
        {
            Log.i("error",e+"");
        }
    }

    /**
     * Fire and forget on a new single-thread executor: pending local changes are pushed, then
     * this account's profile row (user_email) is pulled. Errors are only logged.
     */
    public void userProfileSync() {

        // Each call builds its own executor, so a sync started by insert and one started by an
        // update right after can overlap.
        Executors.newSingleThreadExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // Pulls by user_email, the same filter getUserProfileModel reads with,
                            // so that read sees what this pull brought in.
                            Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
                            MobileServiceSyncContext syncContext = mClient.getSyncContext();
                            // Waiting on push before pulling sends local profile edits to the
                            // server before the row is fetched again.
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
     * The account's profile row. With no row the caught exception leaves a blank new
     * HVI_UserProfile, never null.
     */
    public HVI_UserProfile getUserProfileModel() {

        HVI_UserProfile item = new HVI_UserProfile();
        try {
            Query tableQuery = QueryOperations.field("user_email").eq(userEmail);
            List<HVI_UserProfile> results = table.read(tableQuery).get();
            // If several local rows share this user_email, the first one returned is used; the
            // query sets no order.
            item = results.get(0);
        }
        catch (Exception ex)
        {
            Log.i("profile",ex+"");
        }
        return item;
    }

    /**
     * The local insert completes before the background sync starts.
     */
    public void insert(final HVI_UserProfile item) {

        try {

            // A failed local insert skips the sync and is logged under "inser_error".
            table.insert(item).get();
            userProfileSync();

        } catch (Exception e) {
            Log.i("inser_error",e+"");
        }

    }

    /**
     * The local update completes before the background sync starts.
     */
    public void update(final HVI_UserProfile item) {

        try {

            // A failure skips the sync and is logged under "update_error"; nothing reaches the
            // caller.
            table.update(item).get();
            userProfileSync();

        } catch (Exception exception) {
            Log.i("update_error",exception+"");
        }

    }
}
