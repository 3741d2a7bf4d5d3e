package listener;

/**
 * Told of the place name found for the current position.
 */
public interface AddressListener {
    /**
     * The place name arrives as one string.
     */
    void onAddress(String address);
}
