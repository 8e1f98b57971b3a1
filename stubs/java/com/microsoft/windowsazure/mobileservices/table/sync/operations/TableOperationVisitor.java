// Stand-in for the Azure Mobile Apps client's TableOperationVisitor (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

/** Carries out a queued table operation (see RemoteTableOperationProcessor). */
public interface TableOperationVisitor<T> {
    T visit(TableOperation operation) throws Throwable;
}
