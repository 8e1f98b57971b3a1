// Stand-in for the Azure Mobile Apps client's Query (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.query;

/**
 * A filter over a table's rows, built left to right: field(name).eq(value), joined by and()/or(),
 * negated by not(), grouped by add(other query); plus orderBy, top and skip. The one implementation
 * is ExecutableQuery; QueryJson evaluates it (on the device and in the stand-in backend).
 */
public interface Query {
    Query field(String name);

    Query eq(Object value);

    Query ne(Object value);

    Query and();

    Query or();

    Query not();

    Query startsWith(String field, String prefix);

    Query add(Query other);

    Query orderBy(String field, QueryOrder order);

    Query top(int count);

    Query skip(int count);

    Query includeInlineCount();
}
