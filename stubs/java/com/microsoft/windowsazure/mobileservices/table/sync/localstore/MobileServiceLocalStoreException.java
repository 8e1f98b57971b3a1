// Stand-in for the Azure Mobile Apps client's MobileServiceLocalStoreException (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

public class MobileServiceLocalStoreException extends Exception {
    public MobileServiceLocalStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
