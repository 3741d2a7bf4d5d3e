/*
 * Holds a numeric code and a message explaining why the location settings could not be checked.
 * ConnectionHelper builds one with NO_PERMISSION when the permission is missing or connect has not
 * run.
 */
package provider;

/**
 * Why the location settings could not be checked.
 */
public class ErrorInfo {
    public static final int NO_PERMISSION = 1;

    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
