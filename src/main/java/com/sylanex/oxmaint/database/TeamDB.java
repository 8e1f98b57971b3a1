/*
 * Holds the team-member rows (HVI_AccessControl) of the signed-in account in a local SQLite store
 * and syncs them with the server. The constructor loads the account email from SharedValue, binds
 * the table and prepares the store. teamSync pushes pending changes and pulls rows whose
 * master_email is that email. getTeamList reads the account's members sorted by name, and
 * getTeamByUserID checks a login id across every local row. insert writes a member locally and
 * then starts teamSync without waiting on it.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.team_managemant.HVI_AccessControl;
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
 * Wraps the offline-sync table "HVI_AccessControl" (team members), like ToolsDB. Changes are
 * written locally, then a background push and pull runs. All reads come from the local store.
 */
public class TeamDB {

    private MobileServiceClient mClient;
    private Context context;

    /**
     * Read once at construction; scopes the pull and getTeamList through master_email.
     */
    private String userEmail;
    private MobileServiceSyncTable<HVI_AccessControl> teamTable;
    SharedValue shared;

    public TeamDB(Context mContext) {

        this.context = mContext;
        shared = new SharedValue(context);

        userEmail = shared.getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(context);

        try {

            mClient = azureClient.getAzureClient();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        teamTable = mClient.getSyncTable("HVI_AccessControl", HVI_AccessControl.class);
        initLocalStore();

    }

    private void initLocalStore() {
        try
        {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            // All twelve columns are String, flags such as user_block included, so they are stored
            // as text.
            for (String column : new String[]{"id", "master_email", "role", "name", "emailid", "password", "notification_email", "mobile", "user_block", "user_access", "assign_vehicle", "location_id"}) {
                tableDefinition.put(column, ColumnDataType.String);
            }

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // An already initialized sync context makes the method return before this store is
            // created.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_AccessControl", null, 1);
            localStore.defineTable("HVI_AccessControl", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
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
    public Future<?> teamSync() {

        // submit returns a Future the caller can wait on; since exceptions are caught inside run,
        // the Future completes normally even when the push or pull fails.
        return Executors.newSingleThreadExecutor().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Pulls only rows whose master_email is this account, so members of
                            // other accounts never reach the local store through this call.
                            Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                            mClient.getSyncContext().push().get();
                            teamTable.pull(pullQuery).get();
                        }
                        catch (Exception exception) {
                            Log.i("errorSync", exception + "");
                        }
                    }
                }
        );
    }

    /**
     * This account's team members by name.
     */
    public List<HVI_AccessControl> getTeamList() {

        List<HVI_AccessControl> list = new ArrayList<HVI_AccessControl>();
        try {
            // Ascending by name, compared as text.
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).orderBy("name", QueryOrder.Ascending);
            list.addAll(teamTable.read(tableQuery).get());
        }
        catch (Exception ex)
        {
            Log.i("name3", ex + "");
        }
        return list;
    }

    /**
     * Members whose user id (emailid) is this one; empty when it is free.
     */
    public List<HVI_AccessControl> getTeamByUserID(String userId) {

        List<HVI_AccessControl> list = new ArrayList<HVI_AccessControl>();
        try {
            // Unlike getTeamList this has no master_email filter, so any local row with a matching
            // emailid counts.
            Query tableQuery = QueryOperations.field("emailid").eq(userId);
            list.addAll(teamTable.read(tableQuery).get());
        }
        catch (Exception ex)
        {
            Log.i("name3", ex + "");
        }
        return list;
    }

    /**
     * The row is written as given (the caller sets its location_id).
     */
    public void insert(final HVI_AccessControl item) {

        try {
            // get() waits for the local write; only then does teamSync start, and its Future is
            // discarded.
            teamTable.insert(item).get();
            teamSync();
        } catch (Exception e) {
            // A failed insert skips the sync, and the caller is not told.
            Log.i("inser_error", e + "");
        }
    }
}
