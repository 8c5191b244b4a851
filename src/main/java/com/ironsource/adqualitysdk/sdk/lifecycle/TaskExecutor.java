/*
 * Runs submitted Runnables one at a time, in submission order, on a single shared background
 * thread.
 */
package com.ironsource.adqualitysdk.sdk.lifecycle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs tasks in order on one background thread.
final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "TaskExecutor");
        // A daemon thread does not keep the JVM alive, so tasks still queued at exit may never
        // run.
        thread.setDaemon(true);
        return thread;
    });

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
