// Stand-in for the Azure Mobile Apps client's ExecutableQuery (not served by Maven Central); own
// code, written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.query;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

import java.util.concurrent.Future;

/**
 * The query builder. Terms are kept as a JSON token list (see QueryJson), so the same form is
 * evaluated on local rows and sent to the backend. A query made by MobileServiceTable.where() can
 * also run against the backend with execute().
 */
public class ExecutableQuery<E> implements Query {
    final JsonArray filter = new JsonArray();
    final JsonArray order = new JsonArray();
    int top = -1;
    int skip = 0;
    private String pendingField;
    private final MobileServiceTable<E> table;

    public ExecutableQuery() {
        this(null);
    }

    public ExecutableQuery(MobileServiceTable<E> table) {
        this.table = table;
    }

    @Override
    public ExecutableQuery<E> field(String name) {
        pendingField = name;
        return this;
    }

    private ExecutableQuery<E> compare(String op, String field, Object value) {
        JsonObject term = new JsonObject();
        term.addProperty("f", field);
        term.addProperty("op", op);
        term.add("v", value == null ? null : new JsonPrimitive(String.valueOf(value)));
        filter.add(term);
        pendingField = null;
        return this;
    }

    @Override
    public ExecutableQuery<E> eq(Object value) {
        return compare("eq", pendingField, value);
    }

    @Override
    public ExecutableQuery<E> ne(Object value) {
        return compare("ne", pendingField, value);
    }

    @Override
    public ExecutableQuery<E> startsWith(String field, String prefix) {
        return compare("startswith", field, prefix);
    }

    @Override
    public ExecutableQuery<E> and() {
        filter.add("and");
        return this;
    }

    @Override
    public ExecutableQuery<E> or() {
        filter.add("or");
        return this;
    }

    @Override
    public ExecutableQuery<E> not() {
        filter.add("not");
        return this;
    }

    @Override
    public ExecutableQuery<E> add(Query other) {
        JsonObject group = new JsonObject();
        group.add("group", ((ExecutableQuery<?>) other).filter.deepCopy());
        filter.add(group);
        return this;
    }

    @Override
    public ExecutableQuery<E> orderBy(String field, QueryOrder direction) {
        JsonArray term = new JsonArray();
        term.add(field);
        term.add(direction == QueryOrder.Descending ? "desc" : "asc");
        order.add(term);
        return this;
    }

    @Override
    public ExecutableQuery<E> top(int count) {
        top = count;
        return this;
    }

    @Override
    public ExecutableQuery<E> skip(int count) {
        skip = count;
        return this;
    }

    /** Asks for the total count of matching rows; reads here always fill it in. */
    @Override
    public ExecutableQuery<E> includeInlineCount() {
        return this;
    }

    /** Runs the query on the backend table this query came from (MobileServiceTable.where()). */
    public Future<MobileServiceList<E>> execute() {
        return table.execute(this);
    }

    /** The query as JSON: {"filter":[...],"order":[[field,"asc|desc"]...],"top":n,"skip":n}. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("filter", filter.deepCopy());
        json.add("order", order.deepCopy());
        json.addProperty("top", top);
        json.addProperty("skip", skip);
        return json;
    }
}
