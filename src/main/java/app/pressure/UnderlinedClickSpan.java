package app.pressure;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * An extension of ClickableSpan that draws the text in the given color and underlined.
 */
public abstract class UnderlinedClickSpan extends ClickableSpan {

    private int color;

    public UnderlinedClickSpan(int color) {
        this.color = color;
    }

    /**
     * The superclass sets the link styling first, so the color and underline set here override it.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(true);
    }
}
