package com.ironsource.adqualitysdk.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.List;

// Tracks the lifecycle of the given pages (activity class names) through an ActivityLifecycleLogger.
public final class ActivityTracker {
    public ActivityTracker(Application application, List<String> pages) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleLogger(this, pages));
    }

    // Whether the activity is one of the tracked pages.
    static boolean access$21000(Activity activity, List pages) {
        return pages.contains(activity.getClass().getName());
    }

    // Records one event: its name, the two flags and the arguments.
    static void access$16600(ActivityTracker tracker, String name, boolean flag, boolean flag2, List<Object> arguments) {
        Log.i("ActivityTracker", name + " " + flag + " " + flag2 + " " + arguments);
    }
}
