/*
 * Keeps a local SQLite copy of the HVI_Video_Guide table, syncs it with an Azure mobile backend
 * and reads guide entries for one language from the local copy. The constructor gets the client,
 * binds the sync table and initializes the store; videoSync then pushes pending changes and pulls
 * the whole table on a background thread, and getVideoList queries only local data. The store is
 * set up with the library's simple sync handler.
 */
package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.helps_support.guide.HVI_Video_Guide;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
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
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class VideoDB {

    private MobileServiceClient mClient;
    private Context context;
    /**
     * Reads on this table query the local store; server data arrives only through videoSync.
     */
    private MobileServiceSyncTable<HVI_Video_Guide> videoTable;

    public VideoDB(Context mContext) {
        this.context = mContext;
        AzureClient azureClient = new AzureClient(context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        this.videoTable = mClient.getSyncTable("HVI_Video_Guide", HVI_Video_Guide.class);

        // Must finish before getVideoList can read rows.
        initLocalStore();

    }

    private void initLocalStore() {
        try {

            // sort_order is stored as String, so ordering on it compares text.
            final Map<String, ColumnDataType> tableView = new HashMap<>();
            tableView.put("id", ColumnDataType.String);
            tableView.put("title", ColumnDataType.String);
            tableView.put("language", ColumnDataType.String);
            tableView.put("url", ColumnDataType.String);
            tableView.put("image", ColumnDataType.String);
            tableView.put("sort_order", ColumnDataType.String);

            final MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // When the sync context is already initialized, this store and handler are not set up
            // here.
            if (syncContext.isInitialized())
                return;

            final SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_Video_Guide", null, 1);
            localStore.defineTable("HVI_Video_Guide", tableView);

            // Push errors get the library's default handling rather than a conflict-resolving
            // handler.
            final SimpleSyncHandler handler = new SimpleSyncHandler();

            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            // The failure is only logged and construction carries on.
            Log.i("error", "" + e);
        }
    }

    public void videoSync() {
        // Returns at once; push and pull run on a new single-thread executor.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    mClient.getSyncContext().push().get();
                    // A null query pulls the table without a filter, so every row the server
                    // returns is stored locally.
                    videoTable.pull(null).get();

                } catch (final Exception e) {
                    Log.i("errorSync", "" + e);
                }
            }
        });
    }


    public List<HVI_Video_Guide> getVideoList(String langugae) {
        List<HVI_Video_Guide> videos = new ArrayList<>();
        try {
            // Because sort_order is text, "10" sorts before "2" in ascending order.
            Query query = QueryOperations.field("language").eq(langugae).orderBy("sort_order",QueryOrder.Ascending);
            MobileServiceList<HVI_Video_Guide> result = videoTable.read(query).get();
            videos.addAll(result);
        } catch (final Exception e) {
            Log.i("name3", "" + e);
        }
        // Empty when the read fails or no row has that language.
        return videos;
    }

    /**
     * On a version conflict during push, returns the server's row as the operation's result
     * instead of failing.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionFailedException = null;

            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionFailedException = ex;
            } catch (Throwable ex) {
                // A wrapped precondition failure is unwrapped; any other error stops the push.
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) throw new MobileServiceSyncHandlerException(ex);
                preconditionFailedException = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
            }

            if (preconditionFailedException != null) {
                // Prefers the server's row sent with the conflict response.
                result = preconditionFailedException.getValue();

                if (result == null) {
                    try {
                        // Otherwise fetches the current row from the remote table by id; failure
                        // stops the push.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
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

}
