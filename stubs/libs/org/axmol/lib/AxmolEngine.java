/*
 * Stand-in for the Axmol engine's AxmolEngine: keeps the running AxmolActivity and its layout,
 * and the activity-result listeners that plug-ins add.
 */
package org.axmol.lib;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activity and layout from init and passes each activity result to every added listener.
 */
public class AxmolEngine {
    private static Activity sActivity;
    private static ResizeLayout sLayout;
    private static final List<PreferenceManager.OnActivityResultListener> sListeners = new ArrayList<>();

    static void init(Activity activity, ResizeLayout layout) {
        sActivity = activity;
        sLayout = layout;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static ResizeLayout getLayout() {
        return sLayout;
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        sListeners.add(listener);
    }

    static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (PreferenceManager.OnActivityResultListener listener : new ArrayList<>(sListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
