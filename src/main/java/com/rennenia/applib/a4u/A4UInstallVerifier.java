package com.rennenia.applib.a4u;

import android.app.Activity;

import app.config.DeviceUtils;

/**
 * Remembers a recommended app the user went to install, with the method that recommended it and
 * when, so its installation can be credited to the recommendation.
 */
public class A4UInstallVerifier {
    public static void rememberInstall(Activity activity, int appId, String method) {
        // The value is "method;millis", one key per app id, so a later recommendation of the same
        // app overwrites the earlier record.
        DeviceUtils.getPreferences(activity).edit()
                .putString("a4u_install_" + appId, method + ";" + System.currentTimeMillis()).apply();
    }
}
