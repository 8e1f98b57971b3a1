// Stand-in for the Azure Mobile Apps client's MobileServiceClient (not served by Maven Central);
// own code, written from the app's calls. Talks to the stand-in backend (stubs/server/standin/
// StandIn.java) with a plain JSON protocol over HttpsURLConnection:
//   GET    <url>tables/<T>            all rows           POST <url>tables/<T>/query  rows matching
//   GET    <url>tables/<T>/<id>       one row (404)      POST <url>tables/<T>        insert (409 if id taken)
//   PUT    <url>tables/<T>/<id>       update or insert   DELETE <url>tables/<T>/<id> delete
// The query body is ExecutableQuery.toJson().
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** One client per caller: each has its own sync context (and so its own local store). */
public class MobileServiceClient {
    private final URL appUrl;
    private final Context context;
    private final MobileServiceSyncContext syncContext;
    private final Gson gson = new Gson();

    public MobileServiceClient(String appUrl, Context context) throws MalformedURLException {
        this(new URL(appUrl.endsWith("/") ? appUrl : appUrl + "/"), context);
    }

    public MobileServiceClient(URL appUrl, Context context) {
        this.appUrl = appUrl;
        this.context = context;
        this.syncContext = new MobileServiceSyncContext(this);
    }

    public Context getContext() {
        return context;
    }

    public URL getAppUrl() {
        return appUrl;
    }

    public Gson getGsonBuilder() {
        return gson;
    }

    public MobileServiceSyncContext getSyncContext() {
        return syncContext;
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(String name, Class<E> type) {
        return new MobileServiceSyncTable<>(name, type, this);
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(Class<E> type) {
        return getSyncTable(type.getSimpleName(), type);
    }

    /** The backend table named after the class (its simple name). */
    public <E> MobileServiceTable<E> getTable(Class<E> type) {
        return new MobileServiceTable<>(type.getSimpleName(), type, this);
    }

    public <E> MobileServiceTable<E> getTable(String name, Class<E> type) {
        return new MobileServiceTable<>(name, type, this);
    }

    public MobileServiceJsonTable getTable(String name) {
        return new MobileServiceJsonTable(name, this);
    }

    /**
     * One request to the backend: path below the app URL (table name and id are URL-encoded by
     * the caller through {@link #tablePath}), JSON body or null. Returns the parsed reply, or null
     * on 404 when allowMissing. A 409/412 reply becomes MobileServicePreconditionFailedExceptionJson
     * carrying the server's row; other failures a MobileServiceException.
     */
    public JsonElement request(String method, String path, JsonElement body, boolean allowMissing)
            throws MobileServiceException, MobileServicePreconditionFailedExceptionJson {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(appUrl, path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = read(in);
            JsonElement reply = text.isEmpty() ? null : JsonParser.parseString(text);
            if (status == 404 && allowMissing) {
                return null;
            }
            if (status == 409 || status == 412) {
                throw new MobileServicePreconditionFailedExceptionJson(
                        new MobileServiceException(method + " " + path + ": " + status, status, null),
                        reply != null && reply.isJsonObject() ? reply.getAsJsonObject() : null);
            }
            if (status >= 300) {
                throw new MobileServiceException(method + " " + path + ": " + status + " " + text, status,
                        new IOException("HTTP " + status));
            }
            return reply;
        } catch (IOException | RuntimeException e) {
            throw new MobileServiceException(method + " " + path + ": " + e, 0, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String tablePath(String table, Object id) {
        String path = "tables/" + encode(table);
        return id == null ? path : path + "/" + encode(String.valueOf(id));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
