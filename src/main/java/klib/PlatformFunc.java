/* Device facts for the game's plug-ins, read from the running engine activity. */
package klib;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import org.axmol.lib.AxmolEngine;

public class PlatformFunc {
    /** Whether the app is built debuggable. */
    public static boolean isDebug() {
        return (AxmolEngine.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return AxmolEngine.getActivity().getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity() {
        return AxmolEngine.getActivity().getResources().getDisplayMetrics().density;
    }

    /** The window's display cutout, or null when the window has none or is not attached. */
    public static DisplayCutout getCutout() {
        Activity activity = AxmolEngine.getActivity();
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null ? insets.getDisplayCutout() : null;
    }
}
