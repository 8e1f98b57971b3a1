// Stand-in for the Azure Mobile Apps client's QueryOrder (com.microsoft.azure:azure-mobile-android is
// not served by Maven Central); own code, written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.query;

/** Sort direction of an orderBy term. */
public enum QueryOrder {
    Ascending, Descending
}
