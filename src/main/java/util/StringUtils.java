package util;

/**
 * App ids in the stored recommendation list: each id is written as four base-36 digits, so the
 * list needs no separator.
 */
public class StringUtils {
    public static final int ID_LENGTH = 4;

    public static String encode(int id) {
        StringBuilder encoded = new StringBuilder(Integer.toString(id, 36));
        // Pads the id to four digits, e.g. 35 becomes "000z". Ids must stay below 36^4 =
        // 1,679,616.
        while (encoded.length() < ID_LENGTH) {
            encoded.insert(0, '0');
        }
        return encoded.toString();
    }
}
