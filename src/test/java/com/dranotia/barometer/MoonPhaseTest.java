/*
 * Checks the moon helpers. phase() builds a MoonPhaseCalculator for a UTC instant and reads its
 * phase, and each phase assert allows 3 degrees either way. The view test reaches MoonView's
 * private phase field and its static computeCircle method through reflection.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranotia.barometer.views.MoonView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Date;

import moon.MoonPhaseCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoonPhaseTest {
    private static double phase(String instant) {
        return MoonPhaseCalculator.builder().date(Date.from(Instant.parse(instant))).build().getPhase();
    }

    @Test
    public void phaseIsZeroAtFullMoonNegativeWhileWaxingAndPlusMinus180AtNewMoon() {
        // Expected: 0 at full moon, -90 a week before it while waxing, +90 a week after it, and
        // near ±180 at new moon, where the sign may flip, hence the abs check.
        assertEquals(0, phase("2024-01-25T17:54:00Z"), 3);
        assertEquals(-90, phase("2024-01-18T03:53:00Z"), 3);
        assertEquals(90, phase("2024-02-02T23:18:00Z"), 3);
        assertTrue(Math.abs(phase("2024-01-11T11:57:00Z")) > 177);
    }

    @Test
    public void theShadowIsDrawnAtTheHalfMoonsAndOnLargeViews() throws Exception {
        Field phase = MoonView.class.getDeclaredField("phase");
        phase.setAccessible(true);
        // Each value only drives a layout on a 101 px view, so the loop passes as long as layout
        // throws nothing.
        for (float value : new float[] {-89f, 91f}) {
            MoonView view = new MoonView(RuntimeEnvironment.getApplication(), null);
            phase.setFloat(view, value);
            // an odd width puts the centre between two pixels, and the terminator falls on it
            view.layout(0, 0, 101, 101);
        }

        // near the half moon on a 2000 px view the terminator is a wide circle: through the poles
        // and 10 px right of them
        Method circle = MoonView.class.getDeclaredMethod("computeCircle", int.class, int.class, int.class, int.class, int.class, int.class);
        circle.setAccessible(true);
        // The receiver is null because the method is static. Read as the points (1000,10),
        // (1010,1000) and (1000,1990), the expected centre (-48000, 1000) with radius 49010 fits
        // all three: 1010 + 48000 = 49010, and sqrt(49000² + 990²) ≈ 49010.
        float[] found = (float[]) circle.invoke(null, 1000, 10, 1010, 1000, 1000, 1990);
        assertEquals(-48000, found[0], 1);
        assertEquals(1000, found[1], 1);
        assertEquals(49010, found[2], 1);
    }
}
