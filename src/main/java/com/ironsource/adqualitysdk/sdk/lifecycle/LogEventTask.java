package com.ironsource.adqualitysdk.sdk.lifecycle;

import java.util.List;

// The task that dispatchEvent hands the executor: logs the same event again, not at once.
final class LogEventTask implements Runnable {
    private final ActivityLifecycleLogger logger;
    private final String name;
    private final List<Object> arguments;

    LogEventTask(ActivityLifecycleLogger logger, String name, List<Object> arguments) {
        this.logger = logger;
        this.name = name;
        this.arguments = arguments;
    }

    @Override
    public void run() {
        logger.logEvent(name, false, arguments);
    }
}
