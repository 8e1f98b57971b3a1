// Stand-in for the Azure Mobile Apps client's MobileServiceException (not served by Maven
// Central); own code. Thrown (inside the futures' ExecutionException) when the backend fails.
package com.microsoft.windowsazure.mobileservices;

public class MobileServiceException extends Exception {
    private final int status;

    public MobileServiceException(String message, int status, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    /** The HTTP status the backend answered, or 0 when it could not be reached. */
    public int getStatus() {
        return status;
    }
}
