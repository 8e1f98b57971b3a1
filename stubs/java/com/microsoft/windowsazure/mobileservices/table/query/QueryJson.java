// Part of the stand-in for the Azure Mobile Apps client (not served by Maven Central): evaluates a
// query (in its JSON form, ExecutableQuery.toJson()) on rows. Used by the local store and by the
// stand-in backend (stubs/server), so both apply the same rules.
package com.microsoft.windowsazure.mobileservices.table.query;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Filter tokens: {"f":field,"op":"eq|ne|startswith","v":value}, "and", "or", "not",
 * {"group":[tokens]}. Precedence: not, then and, then or (left to right). Values compare as text;
 * a missing column reads as null. Order terms sort as text, nulls first when ascending.
 */
public final class QueryJson {
    private QueryJson() {
    }

    public static JsonObject of(Query query) {
        return query == null ? new JsonObject() : ((ExecutableQuery<?>) query).toJson();
    }

    /** Rows matching the query, sorted, after skip and top. */
    public static List<JsonObject> apply(JsonObject query, List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (matches(query, row)) {
                out.add(row);
            }
        }
        sort(query, out);
        return page(query, out);
    }

    public static boolean matches(JsonObject query, JsonObject row) {
        JsonArray filter = query.has("filter") ? query.getAsJsonArray("filter") : new JsonArray();
        return filter.size() == 0 || new Parser(filter, row).or();
    }

    public static void sort(JsonObject query, List<JsonObject> rows) {
        if (!query.has("order")) {
            return;
        }
        Comparator<JsonObject> all = null;
        for (JsonElement term : query.getAsJsonArray("order")) {
            String field = term.getAsJsonArray().get(0).getAsString();
            Comparator<JsonObject> c = Comparator.comparing((JsonObject r) -> text(r, field),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if ("desc".equals(term.getAsJsonArray().get(1).getAsString())) {
                c = c.reversed();
            }
            all = all == null ? c : all.thenComparing(c);
        }
        if (all != null) {
            rows.sort(all);
        }
    }

    public static List<JsonObject> page(JsonObject query, List<JsonObject> rows) {
        int skip = query.has("skip") ? query.get("skip").getAsInt() : 0;
        int top = query.has("top") ? query.get("top").getAsInt() : -1;
        int from = Math.min(skip, rows.size());
        int to = top < 0 ? rows.size() : Math.min(rows.size(), from + top);
        return new ArrayList<>(rows.subList(from, to));
    }

    static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static final class Parser {
        private final JsonArray tokens;
        private final JsonObject row;
        private int i;

        Parser(JsonArray tokens, JsonObject row) {
            this.tokens = tokens;
            this.row = row;
        }

        private boolean at(String word) {
            if (i < tokens.size() && tokens.get(i).isJsonPrimitive() && word.equals(tokens.get(i).getAsString())) {
                i++;
                return true;
            }
            return false;
        }

        boolean or() {
            boolean result = and();
            while (at("or")) {
                result = and() | result;
            }
            return result;
        }

        boolean and() {
            boolean result = unary();
            while (at("and")) {
                result = unary() & result;
            }
            return result;
        }

        boolean unary() {
            if (at("not")) {
                return !unary();
            }
            if (i >= tokens.size()) {
                throw new IllegalArgumentException("query ends after an operator");
            }
            JsonObject term = tokens.get(i++).getAsJsonObject();
            if (term.has("group")) {
                JsonArray inner = term.getAsJsonArray("group");
                return inner.size() == 0 || new Parser(inner, row).or();
            }
            String actual = text(row, term.get("f").getAsString());
            JsonElement v = term.get("v");
            String wanted = v == null || v.isJsonNull() ? null : v.getAsString();
            switch (term.get("op").getAsString()) {
                case "eq":
                    return actual == null ? wanted == null : actual.equals(wanted);
                case "ne":
                    return actual == null ? wanted != null : !actual.equals(wanted);
                case "startswith":
                    return actual != null && wanted != null && actual.startsWith(wanted);
                default:
                    throw new IllegalArgumentException("unknown operator " + term.get("op"));
            }
        }
    }
}
