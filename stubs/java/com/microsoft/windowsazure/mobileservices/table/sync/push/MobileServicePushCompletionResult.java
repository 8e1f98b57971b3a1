// Stand-in for the Azure Mobile Apps client's MobileServicePushCompletionResult (not served by Maven Central); own code,
// written from the app's calls.
package com.microsoft.windowsazure.mobileservices.table.sync.push;

/** What a push did: how many queued operations reached the backend, and whether it failed. */
public class MobileServicePushCompletionResult {
    private final int sent;
    private final Throwable failure;

    public MobileServicePushCompletionResult(int sent, Throwable failure) {
        this.sent = sent;
        this.failure = failure;
    }

    public int getSentCount() {
        return sent;
    }

    public Throwable getFailure() {
        return failure;
    }

    /** "complete", or "failed: " and the failure (service_task.SOTaskDB logs it). */
    public String getStatus() {
        return failure == null ? "complete" : "failed: " + failure;
    }
}
