/*
 * Draws a three-ring dial whose sectors cover pressure bands. Each pressure maps to an angle that
 * is linear in its distance from a base pressure. setUnit chooses the base, scale and range,
 * recomputes every band angle and sets the needle offset. getPressureZone reuses the same mapping
 * to classify a reading as band 3, 2 or 1. onSizeChanged fixes the centre and radius that onDraw
 * relies on, and setTheme swaps between the light and dark colour sets.
 */
package com.dranotia.barometer.views;

import app.units.model.PressureUnit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FishingBarometer extends View {

    /**
     * These colours are shared by every instance. initPaints overwrites all six with resource
     * colours each time a view is built.
     */
    private static int outerColorLight = 0xFF57C7EB;
    private static int middleColorLight = 0xFF357FDE;
    private static int innerColorLight = 0xFFC2C5CA;
    private static int outerColorDark = 0xFF58B8EA;
    private static int middleColorDark = 0xFF357BBD;
    private static int innerColorDark = 0xFF6E7175;

    private Paint fillPaint, strokePaint, guidePaint, outlinePaint;

    float centerX, centerY,
            radius = 25.0f,
            margin = 7.0f,
            scale = 10.0f;

    /**
     * Band edges in hPa. The middle band (midLow to midHigh) contains the outer band (low to
     * high), so getPressureZone must test the narrower band first.
     */
    private final float lowMarkPressure = 1007.45f;
    private final float highMarkPressure = 1031.15f;
    private final float midLowMarkPressure = 1004.64f;
    private final float midHighMarkPressure = 1047.24f;

    /**
     * Instance field initialisers run before initPaints. Until setTheme is called, these hold the
     * static light colours as they were at that moment: the literals for the first view, and the
     * resource colours for every later one.
     */
    private int outerColor = outerColorLight;
    private int middleColor = middleColorLight;
    private int innerColor = innerColorLight;

    /**
     * These defaults match setUnit's non-flipped hPa branch: a range of 920 to 1080 at 1.8 per hPa
     * spans -144° to +144°.
     */
    private float basePressure = 1000f;
    private float minPressure = 980f - 60f;
    private float maxPressure = 980f + 100f;
    private float pixelsPerHpa = 1.8f;

    /**
     * Computed from the defaults above. For example, the low mark is (1007.45 - 1000) * 1.8 =
     * 13.41°, and the high mark is (1031.15 - 1000) * 1.8 = 56.07°.
     */
    float angleAtMinPressure = pressureToAngle(basePressure, pixelsPerHpa, minPressure),
            angleAtMidLowPressure = pressureToAngle(basePressure, pixelsPerHpa, midLowMarkPressure),
            angleAtLowMark = pressureToAngle(basePressure, pixelsPerHpa, lowMarkPressure),
            angleAtHighMark = pressureToAngle(basePressure, pixelsPerHpa, highMarkPressure),
            angleAtMidHighPressure = pressureToAngle(basePressure, pixelsPerHpa, midHighMarkPressure),
            angleAtMaxPressure = pressureToAngle(basePressure, pixelsPerHpa, maxPressure);

    private float needleRotation = 0f;

    /**
     * Returns degrees away from the base pressure. Every scale set in this class is positive, so a
     * higher pressure always gives a larger angle.
     */
    private float pressureToAngle(float basePressureHpa, float pixelsPerHpa, float pressureHpa) {
        return (pressureHpa - basePressureHpa) * pixelsPerHpa;
    }

    /**
     * Builds an annular sector. The outer arc runs forward, the inner arc runs back over the same
     * angles, and close joins the two ends. Angles follow the Canvas convention: 0 at three
     * o'clock, increasing clockwise.
     */
    private Path createArcSegment(float innerRadius, float outerRadius, float startAngle, float sweepAngle) {
        RectF outerRect = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        RectF innerRect = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);

        Path path = new Path();
        path.arcTo(outerRect, startAngle, sweepAngle);
        path.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);
        path.close();

        return path;
    }

    public FishingBarometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {

        outerColorLight = getResources().getColor(2131099804);
        middleColorLight = getResources().getColor(2131099808);
        innerColorLight = getResources().getColor(2131099812);
        outerColorDark = getResources().getColor(2131099802);
        middleColorDark = getResources().getColor(2131099806);
        innerColorDark = getResources().getColor(2131099810);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GREEN);
        setBackgroundColor(Color.TRANSPARENT);
        strokePaint.setAntiAlias(true);


        fillPaint = new Paint();
        fillPaint.setColor(Color.GREEN);


        guidePaint = new Paint();
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(2.0f);
        guidePaint.setAlpha(135);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xFF9C9FA4);
        outlinePaint.setStrokeWidth(2.0f);


    }

    /**
     * The min and max parameters shadow the fields of the same name. All six angles must be
     * refreshed together after any change of base or scale; otherwise the drawn bands and
     * getPressureZone would use different mappings.
     */
    private void recalculateAngles(float basePressureHpa, float pixelsPerHpa, float minPressure, float maxPressure) {

        // Recompute angles
        angleAtMinPressure =pressureToAngle(basePressureHpa, pixelsPerHpa, minPressure);
        angleAtMidLowPressure = pressureToAngle(basePressureHpa, pixelsPerHpa, midLowMarkPressure);
        angleAtLowMark =pressureToAngle(basePressureHpa, pixelsPerHpa, lowMarkPressure);
        angleAtHighMark =pressureToAngle(basePressureHpa, pixelsPerHpa, highMarkPressure);
        angleAtMidHighPressure =pressureToAngle(basePressureHpa, pixelsPerHpa, midHighMarkPressure);
        angleAtMaxPressure =pressureToAngle(basePressureHpa, pixelsPerHpa, maxPressure);

        invalidate(); // Redraw

    }

    public int getPressureZone(float pressure) {
        float angle = pressureToAngle(basePressure, pixelsPerHpa, pressure);

        // Worked example with the defaults: 1020 hPa gives 36°, inside 13.41..56.07, so 3. 1005
        // hPa gives 9°, outside the outer band but inside 8.35..85.03, so 2. 990 hPa gives -18°,
        // so 1.
        if (angle >= angleAtLowMark && angle <= angleAtHighMark) return 3;
        else if (angle >= angleAtMidLowPressure && angle <= angleAtMidHighPressure) return 2;
        else return 1;
    }

    /**
     * Bounds stay in hPa-equivalent values for every listed unit. Flipped mode lowers the minimum
     * and the base and halves the scale, so the dial still spans about ±144°; for hPa flipped,
     * (760 - 920) * 0.9 = -144 and (1080 - 920) * 0.9 = 144. A unit with no case keeps its
     * previous bounds, but its angles and needle are still recomputed.
     */
    public void setUnit(PressureUnit unit, boolean useFlipped, float rotatePressure) {
        // Calculate boundaries
        switch (unit) {
            case hPa:
            case mbar:
            case kPa:

                maxPressure = 1080f;

                if (useFlipped) {
                    minPressure = 760f;
                    basePressure = 920f;
                    pixelsPerHpa = 0.9f;
                } else {
                    minPressure = 920f;
                    basePressure = 1000f;
                    pixelsPerHpa = 1.8f;
                }

                break;
            case inHg:
                maxPressure = 1083.6444f;

                if (useFlipped) {
                    minPressure = 745.00555f;
                    basePressure = 914.32495f;
                    pixelsPerHpa = 0.85046345f;
                } else {
                    basePressure = 998.9847f;
                    minPressure = 914.32495f;
                    pixelsPerHpa = 1.7009269f;
                }
                break;
            case mmHg:
                maxPressure = 1079.9114f;

                if (useFlipped) {
                    minPressure = 759.9376f;
                    basePressure = 919.9245f;
                    pixelsPerHpa = 0.9000739f;
                } else {
                    minPressure = 919.9245f;
                    basePressure = 999.91797f;
                    pixelsPerHpa = 1.8001478f;
                }
                break;
            case psi:


                maxPressure = 1103.1611f;

                if (useFlipped) {
                    minPressure = 758.4233f;
                    basePressure = 930.79224f;
                } else {
                    minPressure = 896.3184f;
                    basePressure = 999.7398f;
                }

                // For psi the scale is derived so the minimum lands at exactly -144°. Non-flipped,
                // that is 144 / (999.7398 - 896.3184) ≈ 1.392 per hPa.
                pixelsPerHpa = 144f / (basePressure - minPressure);
                break;



        }

        recalculateAngles(basePressure, pixelsPerHpa, minPressure, maxPressure);

        // rotatePressure is scaled but not shifted by the base, so it acts as a pressure
        // difference rather than an absolute reading.
        needleRotation = rotatePressure * pixelsPerHpa;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw inner segment
        fillPaint.setColor(innerColor);
        // Subtracting 90 puts angle 0 at twelve o'clock. This fixed ring is widened by 1.5° at
        // each end.
        Path innerSegment = createArcSegment(radius * 0.85f, radius, angleAtMinPressure - 90 - 1.5f, angleAtMaxPressure - angleAtMinPressure + 3f);
        canvas.drawPath(innerSegment, fillPaint);
        canvas.drawPath(innerSegment, outlinePaint);
        // The rotation is applied after the fixed ring is drawn, so only the middle and outer
        // sectors turn. They turn opposite to positive angles.
        canvas.rotate(-needleRotation, centerX, centerY);

        // Draw middle segment
        fillPaint.setColor(middleColor);
        Path middleSegment = createArcSegment(radius * 0.5f, radius, angleAtMidLowPressure - 90f, angleAtMidHighPressure - angleAtMidLowPressure);
        canvas.drawPath(middleSegment, fillPaint);
        canvas.drawPath(middleSegment, guidePaint);

        // Draw outer segment
        fillPaint.setColor(outerColor);
        Path outerSegment = createArcSegment(radius * 0.3f, radius, angleAtLowMark - 90f, angleAtHighMark - angleAtLowMark);
        canvas.drawPath(outerSegment, fillPaint);
        canvas.drawPath(outerSegment, guidePaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: a 200x300 view gives centre (100,150), radius 0.965 * 100 = 96.5 and margin
        // 14.475.
        scale = (float) w / (float) 25;
        centerX = (float) w / 2;
        centerY = (float) h / 2;

        float size = Math.min(centerX, centerY);
        radius = size * 0.965f;

        margin = 0.15f * radius;

        strokePaint.setStrokeWidth(radius * 0.45f);
    }

    public void setTheme(int theme) {
        // A theme of 0 selects the light colours; every other value selects the dark ones.
        switch (theme) {
            case 0:
                outerColor = outerColorLight;
                middleColor = middleColorLight;
                innerColor = innerColorLight;
                break;
            default:
                outerColor = outerColorDark;
                middleColor = middleColorDark;
                innerColor = innerColorDark;
                break;
        }

        invalidate(); // Trigger onDraw
    }

}
