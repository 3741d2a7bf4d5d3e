/*
 * Sends analytics events through Firebase Analytics by packing a category, action, name and
 * numeric value into a parameter Bundle. The constructor tries once to get the Firebase instance.
 * If that throws, the field stays null, and every later logEvent or logRecommendationEvent call
 * writes a debug log instead of sending anything.
 */
package app.config;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    private Context context;

    private FirebaseAnalytics firebaseAnalytics;

    private static AnalyticsTracker instance;

    /**
     * Lazy, unsynchronized singleton. The context passed on the first call is the one kept.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null)
            instance = new AnalyticsTracker(context);

        return instance;
    }

    public AnalyticsTracker(Context context) {

        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } catch (Throwable e) {
            Log.d("Analytics Tracker", "Failed to create Analytics instance. Please check the Firebase config.");
        }

        this.context = context;
    }

    private void logNotConfigured() {
        Log.d("Analytics Tracker", "Failed to send event, Firebase is not set up");
    }

    public void logEvent(String category, String action, String name, long value) {
        if (firebaseAnalytics != null) {
            // The category serves both as the Firebase event name and as the item category
            // parameter.
            firebaseAnalytics.logEvent(category, buildItemBundle(category, action, name, value));
        } else
            logNotConfigured();
    }

    public Bundle buildItemBundle(String category, String action, String name, long value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, name);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        params.putLong(FirebaseAnalytics.Param.VALUE, value);
        return params;
    }

    public void logRecommendationEvent(int method, String action, String name, long value) {
        if (firebaseAnalytics != null) {
            // Method 3, for example, is sent under the fixed event name with the category "Method
            // 3".
            firebaseAnalytics.logEvent("A4URecommendations", buildItemBundle("Method " + method, action, name, value));
        } else
            logNotConfigured();
    }
}
