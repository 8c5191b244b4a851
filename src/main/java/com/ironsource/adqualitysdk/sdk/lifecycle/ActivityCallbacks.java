/*
 * Forwards the two-argument pre- and post-created lifecycle events to one-argument hooks, dropping
 * the saved-state Bundle. The hooks do nothing unless a subclass overrides them.
 */
package com.ironsource.adqualitysdk.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Lifecycle callbacks whose pre- and post-created events reach one-argument methods.
abstract class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public void onActivityPreCreated(Activity activity) {
    }

    public void onActivityPostCreated(Activity activity) {
    }

    /**
     * The Bundle is not passed on, so an overriding hook never sees saved instance state.
     */
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        onActivityPreCreated(activity);
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        onActivityPostCreated(activity);
    }
}
