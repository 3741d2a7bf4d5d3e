package nmea;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads GGA (position, altitude, satellites, HDOP), RMC (date, speed, course) and GSA (fix mode,
 * dilutions, satellites in the fix) sentences of any talker into the latest fix. Sentences with a
 * wrong checksum or too few fields are ignored; a GGA without a fix clears the fix time.
 */
public class NmeaParser {
    private final float precision;
    private final NmeaSentence latest = new NmeaSentence();
    private NmeaLocationSource locationSource;
    /**
     * UTC midnight of the date the last RMC sentence gave; -1 until one arrives.
     */
    private long dayStart = -1;

    /**
     * @param precision metres of position error per unit of HDOP
     */
    public NmeaParser(float precision) {
        this.precision = precision;
        // Called here so that the fix carries the precision before any sentence is parsed.
        stop();
    }

    public void setLocationSource(NmeaLocationSource locationSource) {
        this.locationSource = locationSource;
    }

    public NmeaSentence getLatest() {
        return latest;
    }

    /**
     * Forgets the fix.
     */
    public void stop() {
        latest.clear();
        // Set again after clear so that a forgotten fix still has the configured precision.
        latest.setPrecision(precision);
    }

    public void parse(String sentence) {
        if (sentence == null) {
            return;
        }
        sentence = sentence.trim();
        // Seven is "$" plus a five-letter address plus at least one comma.
        if (!sentence.startsWith("$") || sentence.length() < 7) {
            return;
        }
        int star = sentence.indexOf('*');
        // The body lies between "$" and "*", the part the checksum covers. A sentence without "*"
        // is accepted unchecked.
        String body = sentence.substring(1, star >= 0 ? star : sentence.length());
        if (star >= 0 && !checksumMatches(body, sentence.substring(star + 1))) {
            return;
        }
        // A limit of -1 keeps trailing empty fields, so fixed indexes such as f[11] still exist
        // when the last fields are blank: "A,," splits into three fields, not one.
        String[] fields = body.split(",", -1);
        if (fields[0].length() < 5) {
            return;
        }
        try {
            // Only the last three letters are matched, so any two-letter talker (GP, GN, GL...) is
            // accepted.
            switch (fields[0].substring(fields[0].length() - 3)) {
                case "GGA":
                    parseGga(fields);
                    break;
                case "RMC":
                    parseRmc(fields);
                    break;
                case "GSA":
                    parseGsa(fields);
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // a damaged sentence leaves the fix as it was
        }
    }

    /**
     * XOR of every character of the body, compared with the hex digits after "*". For example,
     * body "AB" gives 0x41 ^ 0x42 = 0x03, which matches "03".
     */
    private static boolean checksumMatches(String body, String checksum) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        try {
            return sum == Integer.parseInt(checksum.trim(), 16);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void parseGga(String[] f) {
        // GGA fields: 1 time, 2/3 latitude, 4/5 longitude, 6 quality, 7 satellites, 8 HDOP, 9
        // altitude, 11 geoid height. An empty quality counts as 0, meaning no fix.
        int quality = f[6].isEmpty() ? 0 : Integer.parseInt(f[6]);
        latest.setQuality(quality);
        if (quality == 0 || f[2].isEmpty() || f[4].isEmpty()) {
            // Without a fix, only the timestamp is reset; position and altitude keep their
            // previous values.
            latest.setFixTimestamp(0);
            return;
        }
        latest.setLatitude(coordinate(f[2], f[3]));
        latest.setLongitude(coordinate(f[4], f[5]));
        latest.setNumSatellites(f[7].isEmpty() ? 0 : Integer.parseInt(f[7]));
        latest.setHDOP(f[8].isEmpty() ? 0 : Float.parseFloat(f[8]));
        // An empty altitude is stored as 0.
        latest.setAltitude(f[9].isEmpty() ? 0 : Double.parseDouble(f[9]));
        if (!f[11].isEmpty()) {
            // An empty geoid height keeps the previous value, unlike the fields above, which fall
            // back to 0.
            latest.setHeight(Double.parseDouble(f[11]));
        }
        // Set last, so a sentence that fails partway gets no new timestamp.
        latest.setFixTimestamp(toTime(f[1]));
    }

    private void parseRmc(String[] f) {
        // Field 9 is ddmmyy. Only a full six-digit date moves dayStart; an empty one keeps the
        // last date.
        if (f[9].length() == 6) {
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() zeroes every field, so the result is exactly UTC midnight.
            day.clear();
            int year = Integer.parseInt(f[9].substring(4, 6));
            // two-digit years from the start of GPS in 1980 on
            day.set(year < 80 ? 2000 + year : 1900 + year, Integer.parseInt(f[9].substring(2, 4)) - 1,
                    Integer.parseInt(f[9].substring(0, 2)));
            dayStart = day.getTimeInMillis();
        }
        // The date above is taken whatever the status. Only status "A" updates position, speed and
        // bearing.
        if ("A".equals(f[2])) {
            latest.setLatitude(coordinate(f[3], f[4]));
            latest.setLongitude(coordinate(f[5], f[6]));
            if (!f[7].isEmpty()) {
                // Knots to m/s: 10 knots gives 5.14 m/s.
                latest.setSpeed(Float.parseFloat(f[7]) * 0.514444f);
            }
            if (!f[8].isEmpty()) {
                latest.setBearing(Float.parseFloat(f[8]));
            }
        }
    }

    private void parseGsa(String[] f) {
        // GSA fields: 1 selection mode, 2 fix type, 3 to 14 up to twelve satellite ids, 15 to 17
        // PDOP, HDOP and VDOP.
        latest.setMode(f[1]);
        latest.setFixMode(f[2].isEmpty() ? 0 : Integer.parseInt(f[2]));
        ArrayList<Integer> tracked = new ArrayList<>();
        // Empty slots are skipped, so the list holds only the satellites that are given.
        for (int i = 3; i <= 14; i++) {
            if (!f[i].isEmpty()) {
                tracked.add(Integer.parseInt(f[i]));
            }
        }
        latest.setTrackedSatellites(tracked);
        latest.setPDOP(f[15].isEmpty() ? 0 : Float.parseFloat(f[15]));
        // This overwrites the HDOP from GGA; whichever sentence came last wins.
        latest.setHDOP(f[16].isEmpty() ? 0 : Float.parseFloat(f[16]));
        latest.setVDOP(f[17].isEmpty() ? 0 : Float.parseFloat(f[17]));
    }

    /**
     * ddmm.mmmm (or dddmm.mmmm) with its hemisphere, in signed degrees.
     */
    private static double coordinate(String value, String hemisphere) {
        int dot = value.indexOf('.');
        // Degrees are the digits before the two minute digits ahead of the dot. "4807.038" gives
        // 48 + 7.038 / 60 = 48.1173, and "01131.000" gives 11 + 31 / 60 = 11.5167.
        int degreeDigits = (dot < 0 ? value.length() : dot) - 2;
        double degrees = Double.parseDouble(value.substring(0, degreeDigits))
                + Double.parseDouble(value.substring(degreeDigits)) / 60.0;
        // Any hemisphere other than S or W, including an empty one, counts as positive.
        return "S".equals(hemisphere) || "W".equals(hemisphere) ? -degrees : degrees;
    }

    /**
     * hhmmss.ss on the date of the last RMC sentence, or on today's UTC date before one arrives.
     */
    private long toTime(String time) {
        long day = dayStart;
        if (day < 0) {
            // The device clock supplies the UTC date until an RMC date is known.
            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            day = today.getTimeInMillis();
        }
        // "123519.50" gives 12 * 3600000 + 35 * 60000 + 19500 = 45319500 ms after midnight.
        return day + Integer.parseInt(time.substring(0, 2)) * 3600000L + Integer.parseInt(time.substring(2, 4)) * 60000L
                + Math.round(Double.parseDouble(time.substring(4)) * 1000);
    }
}
