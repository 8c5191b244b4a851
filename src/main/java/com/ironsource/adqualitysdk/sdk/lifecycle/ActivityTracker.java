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
    static boolean isTracked(Activity activity, List pages) {
        return pages.contains(activity.getClass().getName());
    }

    // Records one event: its name, whether it is logged at once, the second flag and the arguments.
    static void record(ActivityTracker tracker, String name, boolean immediate, boolean flag2, List<Object> arguments) {
        Log.i("ActivityTracker", name + " " + immediate + " " + flag2 + " " + arguments);
    }
}
