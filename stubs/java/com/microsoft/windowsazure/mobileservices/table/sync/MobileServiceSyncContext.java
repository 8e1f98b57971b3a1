// Stand-in for the Azure Mobile Apps client's MobileServiceSyncContext (not served by Maven
// Central); own code, written from the app's calls. Holds a client's local store and sync handler;
// push() sends the queued local writes to the backend.
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.Futures;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;

import java.util.concurrent.Future;

public class MobileServiceSyncContext {
    private final MobileServiceClient client;
    private volatile SQLiteLocalStore store;
    private volatile MobileServiceSyncHandler handler;

    public MobileServiceSyncContext(MobileServiceClient client) {
        this.client = client;
    }

    public boolean isInitialized() {
        return store != null;
    }

    public Future<Void> initialize(MobileServiceLocalStore localStore, MobileServiceSyncHandler syncHandler) {
        return Futures.now(() -> {
            localStore.initialize();
            handler = syncHandler;
            store = (SQLiteLocalStore) localStore;
            return null;
        });
    }

    public SQLiteLocalStore getStore() {
        if (store == null) {
            throw new IllegalStateException("the sync context is not initialized");
        }
        return store;
    }

    /** Number of local writes not yet pushed. */
    public int getPendingOperations() {
        return getStore().pending(null).size();
    }

    /**
     * Sends the queued operations in order through the sync handler. The row the handler returns
     * replaces the local one. The first failure stops the push; that operation and the later ones
     * stay queued, and get() throws.
     */
    public Future<Void> push() {
        return Futures.now(() -> {
            pushNow();
            return null;
        });
    }

    void pushNow() throws MobileServiceException {
        SQLiteLocalStore local = getStore();
        int sent = 0;
        synchronized (local.pushLock()) {
            for (TableOperation queued : local.pending(null)) {
                if (!local.hasTable(queued.getTableName())) {
                    continue; // queued by a client that defined that table in this file; it pushes it
                }
                TableOperation operation = local.sending(queued);
                if (operation == null) {
                    continue;
                }
                boolean delete = operation.getKind() == TableOperation.Kind.Delete;
                JsonObject item = delete ? null : local.row(operation.getTableName(), operation.getItemId());
                if (!delete && item == null) {
                    local.sending(null);
                    local.dequeue(operation);
                    continue;
                }
                try {
                    JsonObject result = handler.executeTableOperation(new RemoteTableOperationProcessor(client, item), operation);
                    local.sent(operation, delete ? null : result);
                } catch (Exception e) {
                    local.sending(null);
                    finish(sent, e);
                    throw new MobileServiceException("push failed at " + operation.getKind() + " "
                            + operation.getTableName() + "/" + operation.getItemId(), 0, e);
                }
                sent++;
            }
        }
        finish(sent, null);
    }

    private void finish(int sent, Throwable failure) {
        try {
            handler.onPushComplete(new MobileServicePushCompletionResult(sent, failure));
        } catch (Exception ignored) {
            // the push's own outcome stands
        }
    }
}
