package app.pressure;

import app.location.TrackCallback;
import listeners.AltitudeListener;
import tracking.ElevationModel;

/**
 * Averages up to three readings with integer weights, 45/45/10 by default, and tracks the lowest
 * and highest average.
 */
public class PressureAveragingFilter extends TrackCallback {
    private AltitudeListener display;
	private boolean useSecondary = true;
	private boolean usePrimary = true;
	private boolean useAuxiliary = true;

	private int primaryWeight = 45;
	private int secondaryWeight = 45;
	private int auxiliaryWeight = 10;

	public PressureAveragingFilter(AltitudeListener display) {
		super(display);
		this.display = display;
	}

	/**
	 * Combine the enabled readings into a weighted average and report new lowest and highest values.
	 *
	 * @param model
	 */
	@Override
	public void onSample(ElevationModel model) {
		float auxiliary = model.getAuxiliaryReading();
		float primary = model.getPrimaryReading();
		float secondary = model.getSecondaryReading();
		float averageLow = model.getLowestAverage();
		float averageHigh = model.getHighestAverage();
		float sum = 0;
		int sumOfWeights = 0;

		// -9999, -9998 and -9997 mark readings without a value
		if (auxiliary != -9999f && auxiliary != -9998f && auxiliary != -9997f
				&& this.useAuxiliary) {
			sum += auxiliaryWeight * auxiliary;
			sumOfWeights += auxiliaryWeight;
		}

		if (primary != -9999f && primary != -9998f && primary != -9997f
				&& this.usePrimary) {
			sum += primaryWeight * primary;
			sumOfWeights += primaryWeight;
		}

		if (secondary != -9999f && secondary != -9998f && secondary != -9997f
				&& this.useSecondary) {
			sum += secondaryWeight * secondary;
			sumOfWeights += secondaryWeight;
		}

		// With no valid, enabled reading the average is -9999. Example: primary 100 and auxiliary
		// 200 give (4500+2000)/55 ≈ 118.2.
		float average = sumOfWeights > 0 ? (sum / (sumOfWeights * 1f)) : -9999f;

		model.setAverage(average);

		// A -9999 stored low or high means there is no extreme yet, so the first valid average
		// sets it.
		if (average != -9999f && (averageLow == -9999f || average < averageLow)) {
			model.setLowestAverage(average);
			display.onNewLowest(average);
		}

		if (average != -9999f && (averageHigh == -9999f || average > averageHigh)) {
			model.setHighestAverage(average);
			display.onNewHighest(average);
		}

		// Called even when the average is the -9999 marker.
		display.onAverageUpdated(average);
	}

	/**
	 * Set which readings are used for calculating the average.
	 *
	 * @param secondaryEnabled Is the secondary reading used?
	 * @param primaryEnabled Is the primary reading used?
	 * @param auxiliaryEnabled Is the auxiliary reading used?
	 */
	public void setEnabledFlags(boolean secondaryEnabled, boolean primaryEnabled, boolean auxiliaryEnabled) {
		this.useSecondary = secondaryEnabled;
		this.usePrimary = primaryEnabled;
		this.useAuxiliary = auxiliaryEnabled;
	}

	/**
	 * Set the weights.
	 *
	 * @param primary
	 * @param secondary
	 * @param auxiliary
	 */
	public void setWeights(int primary, int secondary, int auxiliary) {
		// A zero weight gives the same result as disabling that reading.
		this.primaryWeight = primary;
		this.secondaryWeight = secondary;
		this.auxiliaryWeight = auxiliary;
	}
}
