/*
 * Keeps elevation sources in a TreeMap keyed by int and queries them from the highest key down
 * until one answers with status 0. Each attempt is reported to an optional ElevationLogger.
 * getInstance seeds the shared registry with an AndroidElevationSource at key 0. register hands
 * out keys below the current smallest, so sources registered later are tried after earlier ones.
 */
package elevation;

import android.content.Context;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

import provider.AndroidElevationSource;
import location.AltitudeResult;

public class ElevationSourceRegistry {
    private final TreeMap sources;
    private ElevationLogger listener;
    private static ElevationSourceRegistry instance = null;
    /**
     * Placeholder that is never registered and is used only to give coordinate-range failures a
     * source name in the log.
     */
    private static final ElevationSource anySource = new ElevationSource() {
        public boolean isUsable() {
            return false;
        }

        public AltitudeResult getElevation(double latitude, double longitude) {
            return null;
        }

        public String getName() {
            return "AnySource";
        }
    };

    // Used as a singleton through getInstance(), so there is one global registry
    public ElevationSourceRegistry() {
        sources = new TreeMap();
        listener = null;
    }

    /**
     * The context is used only by the first call, which creates the registry.
     */
    public static ElevationSourceRegistry getInstance(Context context) {
        if(instance == null) {
            instance = new ElevationSourceRegistry();
            instance.registerAt(new AndroidElevationSource(context), 0);
        }
        return instance;
    }

    private void notifyListener(ElevationSource source, AltitudeResult result, double latitude, double longitude) {
        if(listener == null) {
            return;
        }

        if(result != null) {
           if(result.getStatusCode() == 0) {
                listener.logQuery(source.getName(), result.getAltitude(), latitude, longitude);
            } else {
                if(result.getStatusCode() == 1 || result.getStatusCode() == 2) {
                    long eventCode = (long)result.getStatusCode();

                    try {
                        // For status 1 or 2, an extra event is logged before the plain one, with a
                        // code made by joining the truncated thousandths of both coordinates. For
                        // example, 40.4168 and 3.7038 give "40416" + "3703", which parses to
                        // 404163703. A negative longitude puts a minus sign mid-string, so
                        // parseLong fails and the status code is kept.
                        long coordinatesCode = Long.parseLong(""+ (int)(latitude*1000) + (int)(longitude*1000));
                        eventCode = coordinatesCode;
                    } catch (NumberFormatException ignored) {
                        ;
                    }

                    listener.logEvent(source.getName(), eventCode, result.getStatusMessage());
                }

                listener.logEvent(source.getName(), (long)result.getStatusCode(), result.getStatusMessage());
            }
        } else {
            // A null result is logged as event code 15 with the message ParseFail.
            listener.logEvent(source.getName(), 15L, "ParseFail");
        }

    }

    public boolean register(ElevationSource source) {

        // Example: an empty map gives key -1, and with keys {-1, 0} the next source gets -2, so
        // each new source is queried after all earlier ones.
        int sourceKey = 0;
        if(sources.isEmpty() == false) {
            Object next = sources.keySet().iterator().next();
            sourceKey = (Integer) next;
        }

        // overflow check
        if(sourceKey > ((int) Integer.MIN_VALUE)) {
            sourceKey--;
            return this.registerAt(source, sourceKey);
        } else {
            // looks for a free key by hand
            do {
                // Reached only when the smallest key is Integer.MIN_VALUE. It scans upward for a
                // gap, and if it stops at MAX_VALUE on a taken key, registerAt returns false.
                sourceKey++;
            } while(sources.containsKey(sourceKey) && sourceKey < Integer.MAX_VALUE);
            return this.registerAt(source, sourceKey);
        }

    }

    /**
     * Returns false and leaves the existing source in place when the key is already taken.
     */
    public boolean registerAt(ElevationSource source, int key) {
        if(sources.containsKey(key) == false) {
            sources.put(key, source);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Latitude is checked against 90 and longitude against 180. Out of range returns null after
     * logging code 2.
     */
    public AltitudeResult getElevation(double latitude, double longitude, boolean usableOnly) {
        if(Math.abs(latitude) > 90.0D || Math.abs(longitude) > 180.0D) {
            this.notifyListener(anySource, new AltitudeResult(2, "WrongCoordinates"), latitude, longitude);
            return null;
        }

        // Highest key first, so the source at key 0 from getInstance precedes those added by
        // register.
        Iterator iterator = sources.descendingKeySet().iterator();

        AltitudeResult result = null;
        while(iterator.hasNext() && (result == null || result.getStatusCode() != 0)) {
            ElevationSource source = (ElevationSource) sources.get(iterator.next());
            if(source != null) {
                // When usableOnly is true, sources reporting not usable are skipped.
                if(usableOnly && !source.isUsable()) {
                    continue;
                }

                result = source.getElevation(latitude, longitude);
                this.notifyListener(source, result, latitude, longitude);
            }
        }
        // When every source failed or was skipped, the last failure is not passed back; the caller
        // gets only null.
        return result != null && result.getStatusCode() == 0 ? result : null;
    }

    public boolean hasUsableSource() {
        Iterator iterator = sources.values().iterator();
        while(iterator.hasNext()) {
            ElevationSource source = (ElevationSource) iterator.next();
            if(source.isUsable()) {
                return true;
            }
        }
        return false;
    }

    public void setListener(ElevationLogger listener) {
        this.listener = listener;
    }
}
