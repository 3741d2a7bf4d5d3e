package app.location;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.util.Log;

import nmea.NmeaLocationSource;
import nmea.NmeaParser;
import nmea.NmeaSentence;
import location.NmeaModel;

/**
 * Tracks and filters raw NMEA sentences and emits parsed fixes to a listener.
 */
public class NmeaManager {
    private boolean debugEnabled;
    // Last HDOP reported by the NMEA parser
    private double lastAltitude = 20.0;

    /**
     * A fixed value that nothing in this class reads.
     */
    private final int fixThreshold = 20;

    private final float smoothingFactor = 5.1f;

    private OnNmeaMessageListener nmeaMessageListener;
    private GpsStatus.NmeaListener nmeaListener;

    // NMEA Parser part
    private long initTime;
    private long startTime;
    private long lastEmitTime, lastValidFixTime;
    private long lastGpsTime;

    private NmeaLocationSource locationSource;
    private NmeaParser nmeaParser;

    // Count warmup entries, but don't process them
    private int warmupCounter;

    private NmeaFixListener fixCallback;
    private int satelliteLimit;
    private int intervalSeconds;

    private int warmupThreshold;

    private boolean inBadSignal;

    /**
     * Creates a NMEA parser instance that periodically emits filtered fixes to downstream consumers.
     */
    public NmeaManager(int interval,
                       int warmupLimit,
                       int satelliteCount,
                       NmeaFixListener listener) {
        satelliteLimit = satelliteCount;
        intervalSeconds = interval;
        warmupThreshold = warmupLimit;
        fixCallback = listener;
        warmupCounter = 0;
        initTime = System.currentTimeMillis();
    }
    
    private void onNmeaSentence(String sentence) {
        if (debugEnabled && (sentence != null) &&
                (   sentence.contains("GPGGA") || sentence.contains("GNGGA") ||
                    sentence.contains("GPRMC") || sentence.contains("GNRMC")) ) {

            Log.d("NmeaManager", "New GPS Sentence: " + sentence);
        }
        if (nmeaParser == null) {
            return;
        }
        
        nmeaParser.parse(sentence);
        
        long now = System.currentTimeMillis();

        // Emission is rate-limited to one per intervalSeconds. Sentences still go to the parser on
        // every call.
        if (now - lastEmitTime >= intervalSeconds * 1000) {
            // Check warmup limit and increment the counter, if needed
            if (warmupCounter > warmupThreshold) {

                NmeaModel m = parseFix();
                if ((m != null) && debugEnabled) {
                    Log.d("NmeaManager", "Parsed NmeaModel: " + m.toString());
                }
                
                if (m != null) {
                    // A latitude of exactly zero is treated as "no position".
                    if (m.getLatitude() != 0) {
                        long updateTime = m.getFixTime();
                        // Only fixes whose time has advanced are considered. lastGpsTime still
                        // advances on every nonzero-latitude fix.
                        if ((updateTime - lastGpsTime) > 0) {
                            lastValidFixTime = now;

                            // An HDOP above satelliteLimit leads to rejection and sets the
                            // bad-signal flag. At or below the limit, the fix is accepted.
                            if (m.getHdop() > satelliteLimit) {
                                this.inBadSignal = true;

                                fixCallback.onFixRejected();

                            } else {
                                // Reset the initialization time
                                if (this.inBadSignal) {
                                    // Leaving bad signal restarts initTime, so getInitTime marks
                                    // the start of the current good-signal period.
                                    initTime = now;
                                    this.inBadSignal = false;
                                }

                                // Deliver the fix and remember when it was emitted
                                fixCallback.onFixAccepted(m, now);
                                lastEmitTime = now;
                            }
                        }
                        lastGpsTime = updateTime;
                    }
                }

            } else {
                warmupCounter++;
            }
        }
    }

    //
    // NMEA Parser part
    //

    // Produce the latest NmeaModel from the NmeaParser
    private NmeaModel parseFix() {
        NmeaSentence nmea = nmeaParser.getLatest();

        long fixTime = nmea.getFixTimestamp();
        // The HDOP is recorded even when the fix is discarded for having a zero fix time.
        lastAltitude = nmea.getHDOP();

        if (fixTime == 0) {
            return null;
        }

        double latitude = nmea.getLatitude();
        double longitude = nmea.getLongitude();
        int satellites = nmea.getNumSatellites();
        double altitude = nmea.getAltitude();

        NmeaModel m = new NmeaModel("NMEA",
                latitude, longitude, lastAltitude, satellites, (float) altitude);
        m.setFixTime(fixTime);

        return m;
    }

    public void stop() {
        if (nmeaParser != null)
            nmeaParser.stop();
    }

    /**
     * Converts a location into an NMEA model.
     */
    public NmeaModel toNmeaFix(Location loc) {
        // The location's altitude is kept; HDOP and satellites are 0, as a location has neither.
        NmeaModel m = new NmeaModel(loc.getProvider(),
            loc.getLatitude(), loc.getLongitude(), 0.0, 0, (float)loc.getAltitude());

        m.setFixTime(loc.getTime());

        return m;
    }

    public double getLastAltitude() {
        return lastAltitude;
    }

    public long getLastFixTime() {
        return lastValidFixTime;
    }

    public long getInitTime() {
        return initTime;
    }

    /**
     * Provides API level 24 compatible listener to process NMEA strings.
     * @return the cached listener
     */
    public OnNmeaMessageListener getNmeaMessageListener() {
        if (nmeaMessageListener == null)
            nmeaMessageListener = new OnNmeaMessageListener() {
                @Override
                public void onNmeaMessage(String message, long timestamp) {
                    onNmeaSentence(message);
                }
            };

        return nmeaMessageListener;
    }

    /**
     * Provides deprecated listener that processes NMEA strings via callback method.
     * @return the cached listener
     */
    public GpsStatus.NmeaListener getNmeaListener() {
        if (nmeaListener == null)
            nmeaListener = new GpsStatus.NmeaListener() {
                @Override
                public void onNmeaReceived(long timestamp, String message) {
                    onNmeaSentence(message);
                }
            };

        return nmeaListener;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getWarmupCounter() {
        return warmupCounter;
    }

    /**
     * Creates the NMEA location source and parser and records the start time.
     * @param locationManager system location manager
     */
    public void start(LocationManager locationManager) {
        locationSource = new NmeaLocationSource(locationManager);
        nmeaParser = new NmeaParser(smoothingFactor);
        nmeaParser.setLocationSource(locationSource);
        startTime = System.currentTimeMillis();
    }

    public boolean isInBadSignal() {
        return this.inBadSignal;
    }

    public interface NmeaFixListener {
        void onFixRejected();

        void onFixAccepted(NmeaModel fix, long time);
    }
}
