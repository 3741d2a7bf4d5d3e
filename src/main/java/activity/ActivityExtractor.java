/*
 * Turns an activity-recognition Intent into a list of ProbableActivity values. It copies each
 * detected activity's type and confidence, in the order the recognition result lists them.
 */
package activity;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;

// Componente que convierte los datos recibidos en un Intent en una lista de
// objetos ProbableActivity
public class ActivityExtractor
{
    private ProbableActivity toProbableActivity(DetectedActivity activity)
    {
        return new ProbableActivity(
                activity.getType(),
                activity.getConfidence());
    }

    public List extractActivities(Intent intent)
    {
        if (!ActivityRecognitionResult.hasResult(intent))
        {
            return null;
        }

        ActivityRecognitionResult result =
                ActivityRecognitionResult.extractResult(intent);

        List<DetectedActivity> list = result.getProbableActivities();

        // Returns null rather than an empty list, both here and when the Intent carries no result,
        // so callers must check for null.
        if (list == null || list.size() == 0) return null;

        // Sized to the input because each detected activity maps to exactly one entry.
        List<ProbableActivity> resultList = new ArrayList<ProbableActivity>(list.size());


        for (DetectedActivity activity : list)
        {
            resultList.add(toProbableActivity(activity));
        }

        return resultList;
    }



}
