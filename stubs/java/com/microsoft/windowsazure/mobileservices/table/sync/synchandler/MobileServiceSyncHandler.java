// Stand-in for the Azure Mobile Apps client's MobileServiceSyncHandler (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;

/**
 * Called by push() for each queued operation; the returned row (the server's copy) replaces the
 * local row. A thrown exception stops the push and keeps the operation queued.
 */
public interface MobileServiceSyncHandler {
    JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
            throws MobileServiceSyncHandlerException;

    void onPushComplete(MobileServicePushCompletionResult result) throws MobileServiceSyncHandlerException;
}
