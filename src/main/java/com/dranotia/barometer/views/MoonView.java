/*
 * Renders the moon bitmap with its unlit part shaded, drawing it into an offscreen buffer on each
 * size change and then copying that buffer to the screen. The copy is optionally rotated by the
 * moon's parallactic angle. The phase, taken once from MoonPhaseCalculator at construction,
 * selects one of several clip shapes; most are bounded by a terminator circle fitted through the
 * disc's top, its bottom and a point on the horizontal centre line. setLocation changes only the
 * rotation, so the shading stays as it was when the buffer was built.
 */
package com.dranotia.barometer.views;

import app.pressure.PressureSettings;
import app.pressure.AstronomyCalculator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Date;

import moon.MoonPhaseCalculator;

public class MoonView extends View {

    private Bitmap moonBitmap, buffer;
    private Paint paint;
    int viewWidth, viewHeight;

    private RectF outerBounds, shadowBounds;

    private float centerX, centerY, radius;

    private float phase = 25;

    private double rotationDegrees = 0;
    Date date;

    public MoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    // Circle through three points; returns center x, center y and radius
    static float[] computeCircle(int x1, int y1, int x2, int y2, int x3, int y3) {

        float[] result = new float[3];

        long x12 = x1 - x2;
        long x13 = x1 - x3;
        long y12 = y1 - y2;
        long y13 = y1 - y3;

        // Math.pow on ints returns double, cast back; the products below need long.
        long sx13 = (long) (Math.pow(x1, 2) - Math.pow(x3, 2));
        long sy13 = (long) (Math.pow(y1, 2) - Math.pow(y3, 2));
        long sx21 = (long) (Math.pow(x2, 2) - Math.pow(x1, 2));
        long sy21 = (long) (Math.pow(y2, 2) - Math.pow(y1, 2));

        // Both denominators are zero when the three points are collinear, and long division then
        // throws ArithmeticException, which drawMoon catches. From drawMoon this happens when the
        // middle x equals centerX: for points (100,10), (x,100), (100,190) the first denominator
        // is 360 * (100 - x). Integer division also truncates the centre coordinates.
        long f = (sx13 * x12 + sy13 * x12 + sx21 * x13 + sy21 * x13) / (2 * ((y3 - y1) * x12 - (y2 - y1) * x13));

        long g = (sx13 * y12 + sy13 * y12 + sx21 * y13 + sy21 * y13) / (2 * ((x3 - x1) * y12 - (x2 - x1) * y13));

        // Solves the circle equation x² + y² + 2gx + 2fy + c = 0 at the first point; the radius is
        // then sqrt(g² + f² - c).
        long c = -(long) Math.pow(x1, 2) - (long) Math.pow(y1, 2) - 2 * g * x1 - 2 * f * y1;

        result[0] = -g;
        result[1] = -f;
        result[2] = (float) Math.sqrt(g * g + f * f - c);

        return result;
    }


    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(25);


        // The phase is taken once for the current date and is not updated later.
        this.phase = (float) MoonPhaseCalculator.builder().date(new Date()).build().getPhase();

        moonBitmap = BitmapFactory.decodeResource(getResources(), 2131230958);
        setBackgroundColor(Color.TRANSPARENT);

        date = new Date();

    }

    private void drawMoon(Canvas canvas) {

        Paint shadowPaint = new Paint();
        shadowPaint.setColor(Color.BLACK);

        // A black disc at shadowBounds, slightly larger than outerBounds, leaves a dark rim around
        // the bitmap.
        canvas.drawOval(shadowBounds, shadowPaint);

        paint.setShader(new RadialGradient(centerX, centerY, radius,
                new int[]{Color.BLACK, Color.TRANSPARENT}, new float[]{0.90f, 1.0f},
                Shader.TileMode.CLAMP));

        canvas.drawBitmap(moonBitmap, null, outerBounds, paint);


        float x;

        // An alpha of 185 lets the bitmap show faintly through the shaded region.
        shadowPaint.setAlpha(185);


        // Turns the phase into a 0..1 fraction of a quarter. For example, 45 gives 0.5, 135 gives
        // 45/90 = 0.5, and -150 gives 60/90 ≈ 0.667.
        x = Math.abs(this.phase);

        if (x > 90) {
            x -= 90;
        }

        x /= 90;


        Path clip = new Path();

        // Near ±180 the clip covers the whole disc, so the shadow covers all of it.
        if (this.phase < -178 || this.phase > 178) {
            clip.addArc(outerBounds, 0, 360);
        } else if (this.phase < -91) {

            // Example: centre 100, radius 90, phase -135 gives x = 0.5, so the terminator passes
            // through x = 145.
            float circleEnds = centerX + radius * x;
            float[] points = null;
            try {
                points = computeCircle((int) centerX, (int) (centerY - radius), (int) circleEnds, (int) centerY, (int) centerX, (int) (centerY + radius));

                RectF arcOval = new RectF(points[0] - points[2], points[1] - points[2], points[0] + points[2], points[1] + points[2]);

                clip.addArc(arcOval, 0, 360);
                clip.close();
            } catch (ArithmeticException e) {
                Log.d("MoonPhase", "ArithmeticException on phase:" + this.phase);
                clip.addArc(outerBounds, 90, 180);
            }

        } else if (this.phase < -89) {
            // Between -91 and -89 only the left half is shaded.
            clip.addArc(outerBounds, 90, 180);
        } else if (this.phase < -1) {
            float circleEnds = centerX - radius * (1 - x);
            try {
                float[] points = computeCircle((int) centerX, (int) (centerY - radius), (int) circleEnds, (int) (centerY), (int) centerX, (int) (centerY + radius));

                RectF arcOval = new RectF(points[0] - points[2], points[1] - points[2], points[0] + points[2], points[1] + points[2]);
                clip.arcTo(outerBounds, 90, 180);
                clip.arcTo(arcOval, 270, -180);
                clip.close();
            } catch (ArithmeticException e) {
                // the terminator is on the centre line: the left half is shaded, as just below -89
                clip.addArc(outerBounds, 90, 180);
            }
        } else if (this.phase < 1) {
            // the clip stays empty, nothing is shaded
        } else if (this.phase < 89) {
            // Example: phase 45 gives x = 0.5, so the point sits half a radius right of centre.
            // The shaded area is bounded by the disc's right half and an arc of the terminator
            // circle.
            float circleEnds = centerX + radius - radius * x;
            float[] points = null;

            try {
                points = computeCircle((int) centerX, (int) (centerY - radius), (int) circleEnds, (int) (centerY), (int) centerX, (int) (centerY + radius));
                RectF arcOval = new RectF(points[0] - points[2], points[1] - points[2], points[0] + points[2], points[1] + points[2]);
                clip.arcTo(outerBounds, -90, 180);
                clip.arcTo(arcOval, 90, -180);
                clip.close();
            } catch (ArithmeticException e) {
                Log.d("MoonPhase", "ArithmeticException on phase:" + this.phase);
                canvas.drawArc(outerBounds, 270, 180, false, shadowPaint);
            }

        } else if (this.phase < 91) {
            // Here the right half is filled directly and the clip stays empty, so the clipped
            // shadow draw below paints nothing.
            canvas.drawArc(outerBounds, 270, 180, false, shadowPaint);
        } else {
            float circleEnds = centerX - radius * x;
            try {
                float[] points = computeCircle((int) centerX, (int) (centerY - radius), (int) circleEnds, (int) (centerY), (int) centerX, (int) (centerY + radius));
                RectF arcOval = new RectF(points[0] - points[2], points[1] - points[2], points[0] + points[2], points[1] + points[2]);
                clip.addArc(arcOval, 0, 360);
                clip.close();
            } catch (ArithmeticException e) {
                // the terminator is on the centre line: the right half is shaded, as just below 91
                canvas.drawArc(outerBounds, 270, 180, false, shadowPaint);
            }
        }

        Path shadowPath = new Path();
        shadowPath.addOval(outerBounds, Path.Direction.CW);
        shadowPath.close();

        // The canvas is intersected with the clip so the translucent shadow disc covers only the
        // chosen region; an empty clip draws nothing.
        canvas.clipPath(clip, Region.Op.INTERSECT);

        canvas.drawPath(shadowPath, shadowPaint);
    }

    public void setLocation(double lat, double lon) {

        // The parallactic angle for the current time is converted from radians to degrees.
        rotationDegrees = Math.toDegrees(new AstronomyCalculator().getMoonPosition(new Date(), lat, lon).parallacticAngle);


        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Rotation applies when there is no context or the real-phase setting is on. Drawing
        // relies on buffer having been created by onSizeChanged.
        if (getContext() == null || PressureSettings.isRealMoonPhaseEnabled(getContext())) {
            canvas.rotate((float) rotationDegrees, centerX, centerY);
        } else {
            canvas.rotate(0, centerX, centerY);
        }
        canvas.drawBitmap(buffer, 0, 0, paint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2f;
        centerY = h / 2f;

        // Example: a 200x200 view gives shadowRadius 95 and radius 94.05.
        float shadowRadius = (int) Math.min(centerX, centerY) - 5;
        radius = shadowRadius * 0.99f;

        outerBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        shadowBounds = new RectF(centerX - shadowRadius, centerY - shadowRadius, centerX + shadowRadius, centerY + shadowRadius);

        viewWidth = w;
        viewHeight = h;

        // The buffer is rebuilt on every size change, and this is the only place drawMoon runs.
        buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas bufferCanvas = new Canvas(buffer);

        drawMoon(bufferCanvas);
    }
}
