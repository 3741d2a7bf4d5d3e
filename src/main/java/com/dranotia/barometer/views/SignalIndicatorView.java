/*
 * Draws three rounded bars of rising height whose paints show a signal strength. onSizeChanged
 * splits the width into three equal sections and sizes the bars. onDraw chooses paints from the
 * current strength, which setSignalStrength updates before requesting a redraw.
 */
package com.dranotia.barometer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SignalIndicatorView extends View {

    /**
     * neutral is an outline in its own colour. weak and medium share one colour, filled and
     * outlined respectively. strong and strongOutline share another colour, filled and outlined.
     */
    private Paint neutralPaint,
            weakPaint,
            mediumPaint,
            strongPaint, strongOutlinePaint;


    private int viewWidth, viewHeight;

    private float cornerRadius;
    private float barGap;
    private float strokeWidth;

    private RectF firstBar;
    private RectF secondBar;
    private RectF thirdBar;

    /**
     * The default of 20 falls in the 10..29 band.
     */
    private int signalStrength = 20;

    public SignalIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void initPaints() {

        // Sizes are given in dp so the bars look the same across screen densities; they are
        // converted to pixels once, at construction.
        cornerRadius = dpToPx(10);
        barGap = dpToPx(1);
        strokeWidth = dpToPx(2);

        neutralPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        neutralPaint.setColor(0xFFAE0725);
        neutralPaint.setStyle(Paint.Style.STROKE);
        neutralPaint.setStrokeWidth(strokeWidth);

        weakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        weakPaint.setColor(0xFF8CC152);
        weakPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        weakPaint.setStrokeWidth(strokeWidth);

        mediumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mediumPaint.setColor(0xFF8CC152);
        mediumPaint.setStyle(Paint.Style.STROKE);
        mediumPaint.setStrokeWidth(strokeWidth);

        strongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strongPaint.setColor(0xFFFEC02F);
        strongPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strongPaint.setStrokeWidth(strokeWidth);

        strongOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strongOutlinePaint.setColor(0xFFFEC02F);
        strongOutlinePaint.setStyle(Paint.Style.STROKE);
        strongOutlinePaint.setStrokeWidth(strokeWidth);

    }

    public int getSignalStrength() {
        return signalStrength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // There are four bands. Below 0, every bar is outlined in the neutral colour. From 0 to 9,
        // all three bars are filled. From 10 to 29, the first two are filled and the tallest is
        // outlined. At 30 and above, only the shortest bar is filled, in the strong colour.
        if (signalStrength < 0) {
            canvas.drawRoundRect(firstBar, cornerRadius, cornerRadius, neutralPaint);
            canvas.drawRoundRect(secondBar, cornerRadius, cornerRadius, neutralPaint);
            canvas.drawRoundRect(thirdBar, cornerRadius, cornerRadius, neutralPaint);
        } else if (signalStrength < 10) {
            canvas.drawRoundRect(firstBar, cornerRadius, cornerRadius, weakPaint);
            canvas.drawRoundRect(secondBar, cornerRadius, cornerRadius, weakPaint);
            canvas.drawRoundRect(thirdBar, cornerRadius, cornerRadius, weakPaint);
        } else if (signalStrength < 30) {
            canvas.drawRoundRect(firstBar, cornerRadius, cornerRadius, weakPaint);
            canvas.drawRoundRect(secondBar, cornerRadius, cornerRadius, weakPaint);
            canvas.drawRoundRect(thirdBar, cornerRadius, cornerRadius, mediumPaint);
        } else {
            canvas.drawRoundRect(firstBar, cornerRadius, cornerRadius, strongPaint);
            canvas.drawRoundRect(secondBar, cornerRadius, cornerRadius, strongOutlinePaint);
            canvas.drawRoundRect(thirdBar, cornerRadius, cornerRadius, strongOutlinePaint);
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Three sections share the width left after two gaps. For example, 99px with a 1px gap
        // gives (99 - 2) / 3 ≈ 32.33.
        float sectionWidth = (viewWidth - 2 * barGap) / 3f;

        // Every edge is inset by half the stroke so the stroke stays inside its section and the
        // view. The first bar is a third of the height; for h 90 and stroke 2 it runs from 90 - 30
        // - 1 = 59 to 89.
        firstBar = new RectF(
                strokeWidth / 2,
                h - (h / 3f) - strokeWidth / 2,
                sectionWidth - strokeWidth / 2,
                h - strokeWidth / 2
        );

        // The second bar is two thirds of the height and starts one gap after the first section,
        // so the space between bars is gap plus stroke.
        secondBar = new RectF(
                sectionWidth + barGap + strokeWidth / 2,
                h - (2 * h / 3f) - strokeWidth / 2,
                (sectionWidth * 2) + barGap - strokeWidth / 2,
                h - strokeWidth / 2
        );

        // The third bar spans the full height and ends at the view's right edge, less half a
        // stroke.
        thirdBar = new RectF(
                ((sectionWidth + barGap) * 2) + strokeWidth / 2,
                strokeWidth / 2,
                viewWidth - strokeWidth / 2,
                h - strokeWidth / 2
        );

    }

    /**
     * Any int is accepted; onDraw maps it to one of the four bands on the next frame.
     */
    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
        invalidate();
    }


}
