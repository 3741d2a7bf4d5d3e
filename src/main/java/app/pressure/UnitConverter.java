/*
 * Converts pressure between hPa and the unit chosen in PressureSettings. Outgoing values are
 * divided by the hPa size of one unit, and incoming values are multiplied by it. hPa, mbar and any
 * unlisted unit pass through unchanged.
 */
package app.pressure;

import android.content.Context;

import app.units.model.PressureUnit;

public abstract class UnitConverter {

	public static float hpaToUserUnit(Context context, double hpa) {
		// The arithmetic is in float; 1013.25 hPa becomes about 29.92 inHg.
		float value = (float) hpa;
		PressureUnit unit = PressureSettings.getPressureUnit(context);
		switch (unit) {
			case psi:
				value /= 68.947572932;
				break;
			case kPa:
				value /= 10;
				break;
			case inHg:
				value /= 33.8638866667;
				break;
			case mmHg:
				value /= 1.3332239;
				break;
			case hPa:
			case mbar:
			default:
				break;
		}
		return value;
	}

	public static float userUnitToHpa(Context context, double userValue) {
		float value = (float) userValue;
		PressureUnit unit = PressureSettings.getPressureUnit(context);
		switch (unit) {
			case psi:
				value *= 68.947572932 ;
				break;
			case kPa:
				value *= 10;
				break;
			case inHg:
				value *= 33.8638866667;
				break;
			case mmHg:
				value *= 1.3332239;
				break;
			case hPa:
			case mbar:
			default:
				break;
		}
		return value;
	}
}
