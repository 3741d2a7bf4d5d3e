/*
 * Extracts a list of probable activities from each incoming intent, logs every entry's type label
 * and confidence, then broadcasts the highest-confidence entry under the action
 * "com.dranotia.exalocation.USER_ACTIVITY_CHANGED". onHandleIntent hands the extracted list to
 * reportActivities, which makes two passes over the same list: one for logging and one for
 * selection.
 */
package com.dranotia.exalocation.services;

import activity.ActivityExtractor;
import activity.ProbableActivity;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class ActivityRecognitionService extends IntentService {

    private void reportActivities(List<ProbableActivity> probableActivities) {



        for (ProbableActivity pActivity : probableActivities) {

            // Type codes with no case here, such as 6, are not logged, but they still compete in
            // the selection pass below.
            switch (pActivity.getType()) {
                case 1:

                    Log.d("ExaLocation", "ACTIVITY RECOGNITION ON_BICYCLE: " + pActivity.getConfidence());

                    break;

                case 2:

                    Log.d("ExaLocation", "ACTIVITY RECOGNITION ON_FOOT: " + pActivity.getConfidence());

                    break;

                case 8:

                    Log.d("ExaLocation", "ACTIVITY RECOGNITION RUNNING: " + pActivity.getConfidence());

                    break;

                case 0:

                    Log.d("ExaLocation", "ACTIVITY RECOGNITION IN_VEHICLE: " + pActivity.getConfidence());

                    break;

                case 3:

                    Log.d("ExaLocation", "ACTIVITY RECOGNITION STILL: " + pActivity.getConfidence());

                    break;

                case 5:

                    Log.d("ExaLocation", "ACTIVITY RECOGNITION TILTING: " + pActivity.getConfidence());

                    break;

                case 4:

                    Log.d("ExaLocation", "ACTIVITY RECOGNITION UNKNOWN: " + pActivity.getConfidence());

                    break;

                case 7:

                    Log.d("ExaLocation", "ACTIVITY RECOGNITION WALKING: " + pActivity.getConfidence());

                    break;
            }
        }

        ProbableActivity resultActivity = null;
        for (ProbableActivity activity : probableActivities) {
            // Strict greater-than keeps the earliest entry on ties; for confidences 40, 70, 70,
            // the second entry is chosen.
            if (resultActivity == null || activity.getConfidence() > resultActivity.getConfidence()) {
                resultActivity = activity;
            }
        }

        // resultActivity stays null only when the list is empty, so an empty list sends no
        // broadcast.
        if (resultActivity != null) {
            Log.d("ExaLocation", "SHould send broadcast");
            sendBroadcast(new Intent("com.dranotia.exalocation.USER_ACTIVITY_CHANGED").putExtra("activity", resultActivity));

        }





    }

    public ActivityRecognitionService() {
        // IntentService uses this name for its worker thread, and onHandleIntent runs on that
        // thread.
        super("ActivityRecognitionService");

    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // A new extractor is created for each intent; when it returns null for an intent, nothing
        // is logged or broadcast.
        ActivityExtractor activityExtractor = new ActivityExtractor();
        List<ProbableActivity> probableActivities = activityExtractor.extractActivities(intent);

        if (probableActivities != null) {
            reportActivities(probableActivities);
        }
    }
}
