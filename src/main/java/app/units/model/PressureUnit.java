/*
 * Six pressure units, each tagged with its index as a string; fromIndex and fromValue turn an
 * index, or its string form, back into a unit.
 */
package app.units.model;

public enum PressureUnit {
    hPa("0"),
    mbar("1"),
    inHg("2"),
    mmHg("3"),
    kPa("4"),
    psi("5");
    
    /**
     * The index as a string, which fromValue parses back.
     */
    String symbol;

    private PressureUnit(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Declaration order matches the indexes, so fromIndex(u.ordinal()) returns u; any index
     * outside 0 to 5 falls back to hPa.
     */
    public static PressureUnit fromIndex(int index) {
        switch (index) {
            case 0:
                return hPa;
            case 1:
                return mbar;
            case 2:
                return inHg;
            case 3:
                return mmHg;
            case 4:
                return kPa;
            case 5:
                return psi;
            default:
                return hPa;
        }
    }

    public static PressureUnit fromValue(String symbol) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text; "3" gives
        // mmHg, while "9" parses but falls back to hPa.
        return fromIndex(Integer.parseInt(symbol));
    }
}
