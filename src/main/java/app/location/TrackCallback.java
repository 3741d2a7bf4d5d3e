package app.location;

import listeners.AltitudeListener;
import tracking.ElevationModel;

/**
 * Callback that receives elevation model samples.
 */
public abstract class TrackCallback {

    /**
     * Held but not read in this class.
     */
    private AltitudeListener listener;

    /**
     * Create a callback with the given altitude listener.
     *
     * @param listener altitude listener held by the callback
     */
    public TrackCallback(AltitudeListener listener) {
        this.listener = listener;
    }

    /**
     * Called each time a new altitude sample has been written into the model.
     */
    public abstract void onSample(ElevationModel model);

}
