/*
 * A text span supplying the Roboto Bold font; the first instance loads it from assets and every
 * later instance shares it.
 */
package app.pressure;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoBoldTypefaceSpan extends TypefaceSpanBase {

    private static Typeface cachedTypeface;

    public RobotoBoldTypefaceSpan(Context context) {
        if(cachedTypeface == null)
            cachedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
    }

    @Override
    protected Typeface getTypeface() {
        return cachedTypeface;
    }

}
