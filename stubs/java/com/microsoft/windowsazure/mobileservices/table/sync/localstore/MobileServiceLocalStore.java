// Stand-in for the Azure Mobile Apps client's MobileServiceLocalStore (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import java.util.Map;

/** A device-side store of tables; SQLiteLocalStore is the one implementation. */
public interface MobileServiceLocalStore {
    void initialize() throws MobileServiceLocalStoreException;

    void defineTable(String tableName, Map<String, ColumnDataType> columns) throws MobileServiceLocalStoreException;
}
