package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Date;

import moon.MoonPhaseCalculator;

import org.junit.Test;

public class MoonPhaseTest {
    private static double phase(String instant) {
        return MoonPhaseCalculator.builder().date(Date.from(Instant.parse(instant))).build().getPhase();
    }

    @Test
    public void phaseIsZeroAtFullMoonNegativeWhileWaxingAndPlusMinus180AtNewMoon() {
        assertEquals(0, phase("2024-01-25T17:54:00Z"), 3);
        assertEquals(-90, phase("2024-01-18T03:53:00Z"), 3);
        assertEquals(90, phase("2024-02-02T23:18:00Z"), 3);
        assertTrue(Math.abs(phase("2024-01-11T11:57:00Z")) > 177);
    }
}
