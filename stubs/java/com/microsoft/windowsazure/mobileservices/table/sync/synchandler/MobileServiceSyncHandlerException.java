// Stand-in for the Azure Mobile Apps client's MobileServiceSyncHandlerException (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

public class MobileServiceSyncHandlerException extends Exception {
    public MobileServiceSyncHandlerException(Throwable cause) {
        super(cause);
    }
}
