/*
 * Stores tool inventory records in a local SQLite table that is kept in step with the remote
 * HVI_Tools table. The constructor loads the user's email, gets the client and sync table, and
 * prepares the local store. Every query method reads only that local table, while insert, update
 * and delete write locally and then start a background push followed by a pull of this user's
 * rows. Lookups by serial number and by barcode are limited to the user's master_email, but
 * lookups by id are not. The inner handler settles conflicting pushes by returning the server's
 * copy.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.tools.inventory.HVI_Tools;
import com.sylanex.oxmaint.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ToolsDB {

    private MobileServiceClient mClient;
    private Context context;

    private String userEmail;
    private MobileServiceSyncTable<HVI_Tools> toolsTable;
    SharedValue shared;


    public ToolsDB(Context mContext) {

        this.context = mContext;
        shared=new SharedValue(context);

        // Read once here, so a later change to the stored email is not seen by this instance; all
        // master_email filters below use this value.
        userEmail=shared.getValue("userEmail",null);

        AzureClient azureClient = new AzureClient(context);

        try {

            mClient = azureClient.getAzureClient();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The sync table reads and writes the local store; the server is reached only through the
        // push and pull in toolsSync.
        toolsTable = mClient.getSyncTable("HVI_Tools", HVI_Tools.class);
        initLocalStore();

    }

    /**
     * Declares twenty-one columns, all as strings, including quantity, cost and year, so any
     * ordering or comparison on them is done on text. Errors during setup are only logged.
     */
    private void initLocalStore() {
        try
        {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("serial_number", ColumnDataType.String);
            tableDefinition.put("tool_name", ColumnDataType.String);
            tableDefinition.put("quantity", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("tool_type", ColumnDataType.String);
            tableDefinition.put("manufacture", ColumnDataType.String);
            tableDefinition.put("barcode", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("model", ColumnDataType.String);
            tableDefinition.put("department", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);
            tableDefinition.put("cost", ColumnDataType.String);
            tableDefinition.put("year", ColumnDataType.String);
            tableDefinition.put("last_service_date", ColumnDataType.String);
            tableDefinition.put("reading", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("linked_vehicle", ColumnDataType.String);
            tableDefinition.put("location_id", ColumnDataType.String);
            tableDefinition.put("location_name", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // When the sync context is already initialized, this method returns without defining
            // the table or installing this handler.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Tools", null, 1);
            localStore.defineTable("HVI_Tools", tableDefinition);
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // Blocks until the store is ready, so no query from this object runs before
            // initialization has completed or failed.
            syncContext.initialize(localStore, handler).get();
        }
        catch (Exception e)
        {
            Log.i("error",e+"");
        }
    }

    /**
     * Handles each pushed operation. A precondition failure, meaning the server row changed since
     * it was read, is resolved by returning the server's row instead of failing the push.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,
                                                TableOperation operation) throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedEx = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedEx = ex;
            } catch (Throwable e) {
                // unexpected error
                if (!(e.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(e);
                preconditionFailedEx = (MobileServicePreconditionFailedExceptionJson) e.getCause();
            }
            if (preconditionFailedEx != null) {
                // The server's copy may be included in the exception; otherwise it is looked up by
                // the operation's item id, and if that lookup fails the operation fails.
                result = preconditionFailedEx.getValue();
                if (result == null) {
                    // retrieve item from server
                    String itemId;
                    try {
                        itemId = operation.getItemId();
                        result = mClient.getTable(operation.getTableName()).lookUp(itemId).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }

    /**
     * The work runs on a fresh single-thread executor, so callers such as insert return before the
     * network work is done. The push of all pending local operations comes first; if it throws,
     * the pull is skipped and the error is only logged.
     */
    public void toolsSync() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {

                        try {

                            Query pullQuery = QueryOperations.field("master_email").eq(userEmail);
                            MobileServiceSyncContext syncContext = mClient.getSyncContext();
                            // get() waits for the push, so the pull below starts only after local
                            // changes are sent.
                            syncContext.push().get();
                            toolsTable.pull(pullQuery).get();

                        }
                        catch (Exception exception) {
                            Log.i("errorSync", exception + "");
                        }
                    }
                }
        );
        // The task already submitted still runs; the thread ends after it.
        executor.shutdown();
    }

    /**
     * Returns this user's local tools, newest created_date first by text order, or an empty list
     * if the read fails.
     */
    public List<HVI_Tools> getToolsList() {

        List<HVI_Tools> toolsList = new ArrayList<HVI_Tools>();

        try {
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).orderBy("created_date",QueryOrder.Descending);
            List<HVI_Tools> results = toolsTable.read(tableQuery).get();
            toolsList.addAll(results);

        }
        catch (Exception ex)
        {
            Log.i("name3",ex+"");
        }
        return toolsList;
    }

    /**
     * Gives the first of this user's tools with the serial number. If there is none, get(0)
     * throws, the error is logged, and a new empty HVI_Tools is returned instead of null.
     */
    public HVI_Tools getToolsByNumber(String number) {

        HVI_Tools item=new HVI_Tools();
        try {
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).and().field("serial_number").eq(number);
            List<HVI_Tools> results = toolsTable.read(tableQuery).get();

            item=results.get(0);

        }
        catch (Exception ex)
        {
            Log.i("name3",ex+"");
        }
        return item;
    }

    /**
     * Same filter as getToolsByNumber, but returns every match and an empty list when none is
     * found.
     */
    public List<HVI_Tools> getToolsListByNumber(String number) {

        List<HVI_Tools> toolsList = new ArrayList<HVI_Tools>();

        try {
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).and().field("serial_number").eq(number);
            List<HVI_Tools> results = toolsTable.read(tableQuery).get();

            toolsList.addAll(results);

        }
        catch (Exception ex)
        {
            Log.i("name3",ex+"");
        }
        return toolsList;
    }

    /**
     * Looks up by id without the master_email filter and returns the matches as a list, empty when
     * none matches.
     */
    public List<HVI_Tools> getTools(String id) {

        List<HVI_Tools> toolsList = new ArrayList<HVI_Tools>();

        try {
            Query tableQuery = QueryOperations.field("id").eq(id);
            List<HVI_Tools> results = toolsTable.read(tableQuery).get();
            toolsList.addAll(results);

        }
        catch (Exception ex)
        {
            Log.i("name3",ex+"");
        }
        return toolsList;
    }

    /**
     * Same unfiltered id lookup as getTools, but gives the first row, or a new empty item when
     * nothing matches or the read fails.
     */
    public HVI_Tools getToolsByID(String id) {

        HVI_Tools item=new HVI_Tools();
        try {
            Query tableQuery = QueryOperations.field("id").eq(id);
            List<HVI_Tools> results = toolsTable.read(tableQuery).get();
            item=results.get(0);
        }
        catch (Exception ex)
        {
            Log.i("name3",ex+"");
        }
        return item;
    }

    /**
     * Returns all of this user's tools with the barcode; no match or a failed read gives an empty
     * list.
     */
    public List<HVI_Tools> getToolsListByBarcode(String barcode) {

        List<HVI_Tools> toolsList = new ArrayList<HVI_Tools>();

        try {
            Query tableQuery = QueryOperations.field("master_email").eq(userEmail).and().field("barcode").eq(barcode);
            List<HVI_Tools> results = toolsTable.read(tableQuery).get();
            toolsList.addAll(results);

        }
        catch (Exception ex)
        {
            Log.i("name3",ex+"");
        }
        return toolsList;
    }

    public void insert(final HVI_Tools item) {

        // Sets location_id from shared values, with "Default-001" as the fallback both for a
        // missing key and for a null value.
        String locId = shared.getValue("location_id", "Default-001");
        if (locId!=null)
            item.setLocation_id(locId+"");
        else
            item.setLocation_id("Default-001");

        try {

            // The local insert finishes before toolsSync starts, so the push sends the new row.
            toolsTable.insert(item).get();
            toolsSync();

        } catch (Exception e) {
            Log.i("inser_error",e+"");
        }

    }

    public void update(final HVI_Tools item) {

        try {

            toolsTable.update(item).get();
            toolsSync();

        } catch (Exception exception) {
            Log.i("toolsupdate",exception+"");
        }

    }

    public void delete(String mId) {

        // A blank item carrying only the id is enough for the delete, which the sync table
        // identifies by id.
        HVI_Tools deleteItem =new HVI_Tools();
        deleteItem.setmId(mId);

        try {

            toolsTable.delete(deleteItem).get();
            // Runs only after the local delete has completed, so the pushed operations include it.
            toolsSync();

        } catch (Exception exception) {
            Log.i("error", exception + "");
        }
    }
}
