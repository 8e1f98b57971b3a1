// Stand-in for the Azure Mobile Apps client's RemoteTableOperationProcessor (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;

/**
 * Sends one queued operation to the backend table. The item is the local row as it is now (null
 * for a delete). Returns the server's copy of the row (null after a delete).
 */
public class RemoteTableOperationProcessor implements TableOperationVisitor<JsonObject> {
    private final MobileServiceClient client;
    private final JsonObject item;

    public RemoteTableOperationProcessor(MobileServiceClient client, JsonObject item) {
        this.client = client;
        this.item = item;
    }

    public JsonObject getItem() {
        return item;
    }

    @Override
    public JsonObject visit(TableOperation operation) throws Throwable {
        MobileServiceJsonTable table = client.getTable(operation.getTableName());
        switch (operation.getKind()) {
            case Insert:
                return table.insertNow(item);
            case Update:
                return table.updateNow(item);
            default:
                table.deleteNow(operation.getItemId());
                return null;
        }
    }
}
