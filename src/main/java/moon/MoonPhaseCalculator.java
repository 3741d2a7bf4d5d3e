package moon;

import java.util.Date;

/**
 * The moon's phase on a date as a signed phase angle in degrees: 0 is full moon, -180 and 180 are
 * new moon, negative while waxing and positive while waning (-90 first quarter, 90 last quarter).
 * Low-precision lunar theory (J. Meeus, Astronomical Algorithms, ch. 48), good to about a degree.
 */
public class MoonPhaseCalculator {
    private final Date date;

    private MoonPhaseCalculator(Date date) {
        this.date = date;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * With no date given, the phase is for the moment the builder was created.
         */
        private Date date = new Date();

        public Builder date(Date date) {
            this.date = date;
            return this;
        }

        public MoonPhaseCalculator build() {
            return new MoonPhaseCalculator(date);
        }
    }

    public double getPhase() {
        // Julian centuries since J2000.0: milliseconds become days, 2440587.5 is the Julian Day at
        // getTime() 0, and 2451545.0 is J2000.0. For example, getTime() 0 gives t = -10957.5 /
        // 36525 = -0.3.
        double t = (date.getTime() / 86400000.0 + 2440587.5 - 2451545.0) / 36525.0;
        // Only the elongation is brought into 0..360, because it enters the result directly. The
        // anomalies are used only through sin, which accepts any angle.
        double elongation = normalize(297.8501921 + 445267.1114034 * t);
        double sunAnomaly = Math.toRadians(357.5291092 + 35999.0502909 * t);
        double moonAnomaly = Math.toRadians(134.9633964 + 477198.8675055 * t);
        double d = Math.toRadians(elongation);
        // 180 minus the elongation, corrected by the periodic terms, all in degrees; the result
        // can fall outside -180..180 until normalised.
        double phaseAngle = 180 - elongation
                - 6.289 * Math.sin(moonAnomaly)
                + 2.100 * Math.sin(sunAnomaly)
                - 1.274 * Math.sin(2 * d - moonAnomaly)
                - 0.658 * Math.sin(2 * d)
                - 0.214 * Math.sin(2 * moonAnomaly)
                - 0.110 * Math.sin(d);
        // phaseAngle runs from 180 (new) through 0 (full) to -180 (new again); waxing comes first
        // and is the negative half here.
        return -normalize180(phaseAngle);
    }

    private static double normalize(double degrees) {
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30, which is then shifted to
        // 330.
        double value = degrees % 360;
        return value < 0 ? value + 360 : value;
    }

    private static double normalize180(double degrees) {
        double value = normalize(degrees);
        // Maps into (-180, 180]; for example, 190 becomes -170.
        return value > 180 ? value - 360 : value;
    }
}
