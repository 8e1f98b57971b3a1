// Stand-in for the Azure Mobile Apps client's TableOperation (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

/** One queued local write: its kind, the table and the item's id. */
public class TableOperation {
    public enum Kind { Insert, Update, Delete }

    private final long queueId;
    private final Kind kind;
    private final String tableName;
    private final String itemId;

    public TableOperation(long queueId, Kind kind, String tableName, String itemId) {
        this.queueId = queueId;
        this.kind = kind;
        this.tableName = tableName;
        this.itemId = itemId;
    }

    public long getQueueId() {
        return queueId;
    }

    public Kind getKind() {
        return kind;
    }

    public String getTableName() {
        return tableName;
    }

    public String getItemId() {
        return itemId;
    }

    public <T> T accept(TableOperationVisitor<T> visitor) throws Throwable {
        return visitor.visit(this);
    }
}
