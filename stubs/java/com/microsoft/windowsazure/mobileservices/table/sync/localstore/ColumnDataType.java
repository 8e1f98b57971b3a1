// Stand-in for the Azure Mobile Apps client's ColumnDataType (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

/** Column types a local table can declare; every type is kept as SQLite TEXT here. */
public enum ColumnDataType {
    String, Boolean, Real, Integer, Date, Other
}
