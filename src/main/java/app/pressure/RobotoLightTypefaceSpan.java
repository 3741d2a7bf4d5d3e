/*
 * A text span supplying the Roboto Light font; the first instance loads it from assets and every
 * later instance shares it.
 */
package app.pressure;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoLightTypefaceSpan extends TypefaceSpanBase {

    private static Typeface cachedTypeface;

    public RobotoLightTypefaceSpan(Context context) {
        if(cachedTypeface == null)
            cachedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    protected Typeface getTypeface() {
        return cachedTypeface;
    }

}
