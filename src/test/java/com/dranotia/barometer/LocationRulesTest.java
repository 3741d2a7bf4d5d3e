/*
 * Unit tests for the location and weather helpers: each test builds one helper, feeds it chosen
 * input and checks the output. The altitude and stationary tests depend on the real clock, so
 * await polls a condition up to 100 times, 50 ms apart, for about five seconds in all. nmea()
 * builds sentences with a correct checksum, so in the parser test only the hand-written sentence
 * ending in *00 is expected to fail the check.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import app.location.SpeedSampler;
import app.weather.AltitudeFilter;
import app.weather.StationaryDetector;
import location.LocationData;
import location.Sample;
import nmea.NmeaParser;
import nmea.NmeaSentence;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    /** Waits on the real clock, which both rules read, until the condition holds. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int wait = 0; wait < 100 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(50);
        }
        // Checked once more after the loop, so the result is false only if the condition still
        // fails after the last wait.
        return condition.getAsBoolean();
    }

    @Test
    public void altitudeFilterAveragesPositiveReadingsInsideItsWindow() throws Exception {
        // Traced through the asserts: 100 alone averages to 100, adding 200 gives (100 + 200) / 2
        // = 150, and -5 is not positive, so the mean stays 150.
        AltitudeFilter filter = new AltitudeFilter(1000);
        assertEquals(100, filter.filter(100), 0.001);
        assertEquals(150, filter.filter(200), 0.001);
        assertEquals(150, filter.filter(-5), 0.001);
        // Once the window has passed with no reading kept, filter(0) is expected to give -9999. A
        // fresh 400 then averages alone to 400.
        assertTrue("the readings expire with the window", await(() -> filter.filter(0) == -9999));
        assertEquals(400, filter.filter(400), 0.001);
    }

    @Test
    public void stationaryOnlyAfterEnoughCallsOlderThanTheCooldown() throws Exception {
        // The first three calls return false at once, although three calls is the count given.
        // await keeps calling until earlier calls are older than the 1000 cooldown.
        StationaryDetector detector = new StationaryDetector(5000, 1000, 3);
        assertFalse(detector.isStationary());
        assertFalse(detector.isStationary());
        assertFalse("three calls, but none older than the cooldown", detector.isStationary());
        assertTrue(await(detector::isStationary));
    }

    /**
     * Returns $body*HH, where HH is the XOR of every body character in two upper-case hex digits,
     * which is the NMEA 0183 checksum.
     */
    static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X", body, sum);
    }

    @Test
    public void nmeaParserReadsGgaRmcAndGsaAndRejectsDamagedSentences() {
        NmeaParser parser = new NmeaParser(5.1f);
        parser.parse(nmea("GPRMC,081836,A,3751.65,S,14507.36,E,000.0,360.0,130998,011.3,E"));
        parser.parse(nmea("GPGGA,081836.00,3751.650,S,14507.360,E,1,08,1.2,512.3,M,-1.0,M,,"));
        parser.parse(nmea("GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1"));
        NmeaSentence fix = parser.getLatest();
        // Positions are in ddmm.mm: 37 + 51.65 / 60 = 37.860833, made negative for S, and 145 +
        // 7.36 / 60 = 145.122667.
        assertEquals(-37.860833, fix.getLatitude(), 1e-5);
        assertEquals(145.122667, fix.getLongitude(), 1e-5);
        assertEquals(512.3, fix.getAltitude(), 1e-9);
        assertEquals(8, fix.getNumSatellites());
        // The satellite count 8 comes from the GGA, and 1.3 is the middle of the GSA's last three
        // fields. Fix mode 3 is the GSA's second field, and its five non-empty ids (04, 05, 09,
        // 12, 24) give the tracked count.
        assertEquals(1.3, fix.getHDOP(), 1e-6);
        assertEquals(3, fix.getFixMode());
        assertEquals(5, fix.getTrackedSatellites().size());
        // 1998-09-13 08:18:36 UTC
        assertEquals(905674716000L, fix.getFixTimestamp());

        // These asserts read the object getLatest returned earlier, so they expect the parser to
        // update that object in place.
        parser.parse("$GPGGA,081837.00,0000.000,N,00000.000,E,1,08,1.2,999.9,M,-1.0,M,,*00");
        assertEquals("a wrong checksum is ignored", 512.3, fix.getAltitude(), 1e-9);
        // Fix quality 0 with an empty position is a GGA without a fix.
        parser.parse(nmea("GPGGA,081838.00,,,,,0,00,,,M,,M,,"));
        assertEquals("no fix clears the fix time", 0, fix.getFixTimestamp());
    }

    @Test
    public void locationDataKeepsItsReadingsThroughAParcel() {
        LocationData data = new LocationData();
        data.setAltitude(1234.5f);
        data.setHdop(1.2f);
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds to 0 so that CREATOR reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        LocationData copy = LocationData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(1234.5f, copy.getAltitude(), 0);
        assertEquals(1.2f, copy.getHdop(), 0);
    }

    @Test
    public void speedSamplesArePairedAndAveraged() {
        List<Float> speeds = new ArrayList<>();
        // The listener keeps only the speed of each pair.
        SpeedSampler sampler = new SpeedSampler((first, second, speed) -> speeds.add(speed));
        sampler.addSample(new Sample(2, 1));
        assertTrue(speeds.isEmpty());
        sampler.addSample(new Sample(4, 2));
        sampler.addSample(new Sample(10, 3));
        // Samples form non-overlapping pairs whose first values are averaged: (2 + 4) / 2 = 3,
        // then (10 + 20) / 2 = 15. The third sample alone adds nothing.
        assertEquals(List.of(3f), speeds);
        sampler.addSample(new Sample(20, 4));
        assertEquals(List.of(3f, 15f), speeds);
    }
}
