// Stand-in for the Azure Mobile Apps client's QueryOperations (not served by Maven Central); own
// code, written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.query;

/** Entry points that start a new query. */
public final class QueryOperations {
    private QueryOperations() {
    }

    public static Query field(String name) {
        return new ExecutableQuery<Object>().field(name);
    }

    public static Query query() {
        return new ExecutableQuery<Object>();
    }
}
