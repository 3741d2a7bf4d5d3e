/*
 * Reads and writes app preferences: the chosen pressure unit and its label, premium-gated feature
 * switches, a temporary premium window and an interstitial flag. Each feature check combines
 * DeviceUtils.isPremium or the temporary window with a stored switch, so a feature is on only when
 * both hold.
 */
package app.pressure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.units.model.PressureUnit;
import app.config.DeviceUtils;

public abstract class PressureSettings {

	public static PressureUnit getPressureUnit(Context context) {
		SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
		// The unit is stored as a string key, with "0" when unset, and PressureUnit.fromValue maps
		// it to the enum.
		String value = sharedPreferences.getString("pressure_units_prefs", "0");
		return PressureUnit.fromValue(value);
	}

	public static String getPressureUnitLabel(Context context) {
		PressureUnit unit = getPressureUnit(context);

		return getPressureUnitLabelFor(context, unit);
	}

	public static String getPressureUnitLabelFor(Context context, PressureUnit unit) {
		int unit_abbr_resource = 0;

		switch (unit) {
			case hPa:
				unit_abbr_resource = R.string.hPa;
				break;
			case psi:
				unit_abbr_resource = R.string.psi;
				break;
			case kPa:
				unit_abbr_resource = R.string.kPa;
				break;
			case mbar:
				unit_abbr_resource = R.string.mbar;
				break;
			case mmHg:
				unit_abbr_resource = R.string.mmHg;
				break;
			case inHg:
				unit_abbr_resource = R.string.inHg;
				break;
			// Units without a label resource return "n" without any resource lookup.
			default:
				return "n";
		}

		return context.getString(unit_abbr_resource);
	}

	public static boolean isFirstInterstitialShown(Context context) {
		return DeviceUtils.getPreferences(context).getBoolean("firstInterstitialShowed", false);
	}

	public static boolean isFishingBarometerEnabled(Context context) {
		// Each switch defaults to false, so an unset preference keeps the feature off even for
		// premium users.
		return (DeviceUtils.isPremium(context) || isTemporaryPremiumActive(context)) && DeviceUtils.getPreferences(context).getBoolean("fishingBarometerOn", false);
	}

	public static boolean isMoonPhaseEnabled(Context context) {
		return (DeviceUtils.isPremium(context) || isTemporaryPremiumActive(context)) && DeviceUtils.getPreferences(context).getBoolean("moonPhaseOn", false);
	}

	public static boolean isRealMoonPhaseEnabled(Context context) {
		return (DeviceUtils.isPremium(context) || isTemporaryPremiumActive(context)) && DeviceUtils.getPreferences(context).getBoolean("realMoonPhaseOn", false);
	}

	public static boolean isTemporaryPremiumActive(Context context) {
		long temporaryPremiumStartTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("temporary_premium_start_time", 0);
		// When no start time is stored, the default 0 makes the elapsed time the whole epoch
		// offset, so the window reads as inactive. It stays active for one hour after the time
		// stored by setTemporaryPremiumStartTime.
		return System.currentTimeMillis() - temporaryPremiumStartTime < 60 * 60 * 1000; // 1 hour
	}

	public static void setFirstInterstitialShown(Context context, boolean value) {
		DeviceUtils.getPreferences(context).edit().putBoolean("firstInterstitialShowed", value).apply();
	}

	public static void setTemporaryPremiumStartTime(Context context, long value) {
		// commit writes synchronously before returning, while setFirstInterstitialShown uses
		// apply, which writes to disk in the background.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("temporary_premium_start_time", value).commit();
	}
}
