// Stand-in for the Azure Mobile Apps client's MobileServicePreconditionFailedExceptionJson (not
// served by Maven Central); own code. The backend refused a write because of the row it holds
// (HTTP 409/412); getValue() is the server's row, or null.
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;

public class MobileServicePreconditionFailedExceptionJson extends MobileServiceException {
    private final JsonObject value;

    public MobileServicePreconditionFailedExceptionJson(MobileServiceException cause, JsonObject value) {
        super(cause.getMessage(), cause.getStatus(), cause);
        this.value = value;
    }

    public JsonObject getValue() {
        return value;
    }
}
