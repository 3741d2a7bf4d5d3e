/*
 * A text span supplying the Roboto Black font; the first instance loads it from assets and every
 * later instance shares it.
 */
package app.pressure;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoBlackTypefaceSpan extends TypefaceSpanBase {

    private static Typeface cachedTypeface;

    public RobotoBlackTypefaceSpan(Context context) {
        if(cachedTypeface == null)
            cachedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
    }

    @Override
    protected Typeface getTypeface() {
        return cachedTypeface;
    }

}
