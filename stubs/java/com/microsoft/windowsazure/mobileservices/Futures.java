// Part of the stand-in for the Azure Mobile Apps client (not served by Maven Central). The real
// client returns Guava ListenableFutures; the app only calls get() on them, so the stand-in does
// the work at once and hands back a finished java.util.concurrent future.
package com.microsoft.windowsazure.mobileservices;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class Futures {
    private Futures() {
    }

    public interface Work<V> {
        V run() throws Exception;
    }

    /** Runs the work now; get() returns its value or throws ExecutionException with its failure. */
    public static <V> Future<V> now(Work<V> work) {
        CompletableFuture<V> future = new CompletableFuture<>();
        try {
            future.complete(work.run());
        } catch (Throwable t) {
            future.completeExceptionally(t);
        }
        return future;
    }
}
