/* Stand-in for ironSource's IntegrationHelper: keeps whether the integration check was run. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static boolean validated;

    public static void validateIntegration(Activity activity) {
        validated = true;
    }
}
