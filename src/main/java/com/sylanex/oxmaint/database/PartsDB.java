/*
 * Keeps the signed-in user's spare-part rows (HVI_Parts) in a local SQLite store, lets screens
 * read and add them, and syncs them with the server. The constructor reads the account email from
 * SharedValue, binds the table and prepares the store. Every query and the pull filter user_email
 * on that email, except the lookup by id. insert stamps a location_id, writes the row locally and
 * then starts partsSync, which pushes pending changes and pulls this user's rows. Reads never
 * contact the server, so they reflect the last completed pull plus local writes.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.parts.HVI_Parts;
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
 * Wraps the offline-sync table "HVI_Parts" (spare parts), like ToolsDB. Changes are written
 * locally, then a background push and pull runs. All reads come from the local store.
 */
public class PartsDB {

    private MobileServiceClient mClient;
    private Context context;

    /**
     * Read once here; filters the pull and the list queries on user_email.
     */
    private String userEmail;
    private MobileServiceSyncTable<HVI_Parts> partsTable;
    SharedValue shared;

    public PartsDB(Context mContext) {

        this.context = mContext;
        shared = new SharedValue(context);

        userEmail = shared.getValue("userEmail", null);

        AzureClient azureClient = new AzureClient(context);

        try {

            mClient = azureClient.getAzureClient();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        partsTable = mClient.getSyncTable("HVI_Parts", HVI_Parts.class);
        initLocalStore();

    }

    private void initLocalStore() {
        try
        {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            // Fourteen columns, all String, so quantity, amount and created_date are stored as
            // text.
            for (String column : new String[]{"id", "user_email", "category", "item_number", "part_number", "item_name", "quantity", "unit", "amount", "item_desc", "created_date", "location", "manufacturer", "location_id"}) {
                tableDefinition.put(column, ColumnDataType.String);
            }

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // If the sync context is already initialized, the method returns before this store and
            // column map are used.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Parts", null, 1);
            localStore.defineTable("HVI_Parts", tableDefinition);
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
    public Future<?> partsSync() {

        // submit rather than execute, so a caller can block on the Future until push and pull end;
        // errors inside are only logged, so the Future still completes normally.
        return Executors.newSingleThreadExecutor().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
                            mClient.getSyncContext().push().get();
                            partsTable.pull(pullQuery).get();
                        }
                        catch (Exception exception) {
                            Log.i("errorSync", exception + "");
                        }
                    }
                }
        );
    }

    /**
     * This user's parts, newest first.
     */
    public List<HVI_Parts> getPartsList() {

        List<HVI_Parts> list = new ArrayList<HVI_Parts>();
        try {
            // created_date is a String column, so the descending order follows its text value.
            Query tableQuery = QueryOperations.field("user_email").eq(userEmail).orderBy("created_date", QueryOrder.Descending);
            list.addAll(partsTable.read(tableQuery).get());
        }
        catch (Exception ex)
        {
            Log.i("name3", ex + "");
        }
        return list;
    }

    /**
     * This user's parts with this part number.
     */
    public List<HVI_Parts> getPartsListByNumber(String number) {

        List<HVI_Parts> list = new ArrayList<HVI_Parts>();
        try {
            // Both filters must match; a part number that several rows share returns all of them,
            // and none gives an empty list.
            Query tableQuery = QueryOperations.field("user_email").eq(userEmail).and().field("part_number").eq(number);
            list.addAll(partsTable.read(tableQuery).get());
        }
        catch (Exception ex)
        {
            Log.i("name3", ex + "");
        }
        return list;
    }

    /**
     * Blank new item rather than null when the id is not in the local store (as ToolsDB).
     */
    public HVI_Parts getPartsByID(String id) {

        HVI_Parts item = new HVI_Parts();
        try {
            // The id lookup is not limited to user_email.
            Query tableQuery = QueryOperations.field("id").eq(id);
            List<HVI_Parts> results = partsTable.read(tableQuery).get();
            // On an empty result get(0) throws IndexOutOfBoundsException, which the catch logs,
            // leaving the blank item from above.
            item = results.get(0);
        }
        catch (Exception ex)
        {
            Log.i("name3", ex + "");
        }
        return item;
    }

    /**
     * location_id is taken from the shared value, defaulting to "Default-001" (as ToolsDB).
     */
    public void insert(final HVI_Parts item) {

        String locId = shared.getValue("location_id", "Default-001");
        // If getValue still returns null, the same default is set here instead.
        if (locId != null)
            item.setLocation_id(locId + "");
        else
            item.setLocation_id("Default-001");

        try {
            partsTable.insert(item).get();
            // Only reached after the local insert succeeds; the returned Future is ignored, so the
            // caller does not wait for the sync.
            partsSync();
        } catch (Exception e) {
            Log.i("inser_error", e + "");
        }
    }
}
