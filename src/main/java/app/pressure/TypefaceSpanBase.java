package app.pressure;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that draws and measures its text in the typeface that the subclass supplies.
 */
public abstract class TypefaceSpanBase extends MetricAffectingSpan {

    /**
     * Called on every draw and every measure pass.
     */
    protected abstract Typeface getTypeface();

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(getTypeface());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring must use the same typeface as drawing, or the measured width will not match
        // the drawn text.
        paint.setTypeface(getTypeface());
    }
}
