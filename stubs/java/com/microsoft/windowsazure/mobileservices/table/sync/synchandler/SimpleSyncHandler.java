// Stand-in for the Azure Mobile Apps client's SimpleSyncHandler (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;

/** Sends each operation as it is; any failure stops the push. */
public class SimpleSyncHandler implements MobileServiceSyncHandler {
    @Override
    public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
            throws MobileServiceSyncHandlerException {
        try {
            return operation.accept(processor);
        } catch (Throwable e) {
            throw new MobileServiceSyncHandlerException(e);
        }
    }

    @Override
    public void onPushComplete(MobileServicePushCompletionResult result) {
    }
}
