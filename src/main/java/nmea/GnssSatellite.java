package nmea;

/**
 * One satellite in view, known by its PRN.
 */
public class GnssSatellite {
    /**
     * The PRN is stored as given; no range is checked.
     */
    private final int prn;

    public GnssSatellite(int prn) {
        this.prn = prn;
    }

    public int getPrn() {
        return prn;
    }
}
