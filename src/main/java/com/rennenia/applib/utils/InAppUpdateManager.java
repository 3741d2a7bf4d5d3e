/*
 * Keeps one shared manager that asks the Play update client for update info and remembers the last
 * answer. checkForUpdate must succeed first, because its callback stores the info that
 * isUpdateAvailable and startUpdate read. Calling startUpdate before any successful check ends in
 * onError. The client is created lazily from the application context unless one was set
 * beforehand.
 */
package com.rennenia.applib.utils;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Asks Google Play whether a newer version of the app is out and starts its flexible update flow.
 */
public class InAppUpdateManager {
    /**
     * The flow is started for result with this code, so its outcome comes back to the activity's
     * onActivityResult under it.
     */
    public static final int REQUEST_CODE = 900;

    /**
     * Created lazily in getInstance, whose synchronisation keeps two racing first calls from
     * making two instances.
     */
    private static InAppUpdateManager instance;

    private AppUpdateManager appUpdateManager;
    /**
     * Info from the last successful check, null until one succeeds; a failed check leaves the
     * earlier value in place.
     */
    private AppUpdateInfo updateInfo;

    public interface UpdateListener {
        void onStarted();

        void onError(String message);
    }

    public interface CheckListener {
        void onResult(boolean updateAvailable, int availableVersionCode);
    }

    public static synchronized InAppUpdateManager getInstance() {
        if (instance == null) {
            instance = new InAppUpdateManager();
        }
        return instance;
    }

    /**
     * The Play client that is asked; created for the app on first use.
     */
    public void setAppUpdateManager(AppUpdateManager appUpdateManager) {
        this.appUpdateManager = appUpdateManager;
    }

    private AppUpdateManager getManager(Activity activity) {
        if (appUpdateManager == null) {
            // Uses the application context so the long-lived client does not hold on to the
            // activity.
            appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
        }
        return appUpdateManager;
    }

    public boolean isUpdateAvailable() {
        // An update counts only when Play reports it available and allows the flexible type, so an
        // update offered only as immediate reads as none.
        return updateInfo != null && updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);
    }

    public void checkForUpdate(Activity activity, CheckListener listener) {
        getManager(activity).getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    updateInfo = info;
                    // The version code is passed even when the update is not usable here, such as
                    // an immediate-only update.
                    listener.onResult(isUpdateAvailable(), info.availableVersionCode());
                })
                .addOnFailureListener(e -> listener.onResult(false, 0));
    }

    /**
     * Starts the update flow of the update found by the last check.
     */
    public void startUpdate(Activity activity, UpdateListener listener) {
        if (!isUpdateAvailable()) {
            listener.onError("No update available");
            return;
        }
        try {
            // A false return and a SendIntentException both fall through to the same error
            // callback below.
            if (getManager(activity).startUpdateFlowForResult(updateInfo, activity,
                    AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE), REQUEST_CODE)) {
                listener.onStarted();
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            // reported below
        }
        listener.onError("The update flow could not be started");
    }
}
