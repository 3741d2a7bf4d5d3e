package app.pressure;

import java.util.Date;

/**
 * Astronomical calculations for determining the position of the moon.
 */
public class AstronomyCalculator {

	/**
	 * An array of the different angles of elevation used for calculating different times of
	 * sunlight, i.e. the angle of the sun relative to the observer.
	 */
	private final static Object[][] twilightAngles = {
		//  angle of elevation in degrees | sunrise name | sunset name
		{-0.833, "sunrise", "sunset"},
		{-0.3, "sunriseEnd", "sunsetStart"},
		{-6, "dawn", "dusk"},
		{-12, "nauticalDawn", "nauticalDusk"},
		{-18, "nightEnd", "night"},
		{6, "goldenHourEnd", "goldenHour"}
	};

	/**
	 * Obliquity of the ecliptic, in radians.
	 */
	private final static double e = 0.40909994067971484;

	/**
	 * An object to store the position of a celestial body
	 */
	public static class CelestialPosition {
		public final double azimuth;
		public final double altitude;
		public final double distance;
		public final double parallacticAngle;

		public CelestialPosition(double azimuth, double altitude, double distance,
		                         double parallacticAngle) {
			this.azimuth = azimuth;
			this.altitude = altitude;
			this.distance = distance;
			this.parallacticAngle = parallacticAngle;
		}
	}

	/**
	 * An object to store the celestial coordinates of the moon
	 */
	public static class MoonCoordinates {
		public final double rightAscension;
		public final double declination;
		public final double distance;

		public MoonCoordinates(double rightAscension, double declination, double distance) {
			this.rightAscension = rightAscension;
			this.declination = declination;
			this.distance = distance;
		}
	}

	/**
	 * Calculate the altitude from the hour angle, the latitude and the declination.
	 *
	 * @param Jn
	 * @param lw
	 * @return A double representing the altitude
	 */
	public double getAltitude(double Jn, double lw, double dec) {
		// Takes radians. Jn is the hour angle and lw is the observer's latitude, as the caller
		// passes them.
		return Math.asin(Math.sin(lw) * Math.sin(dec) + Math.cos(lw) * Math.cos(dec) * Math.cos(Jn));
	}

	/**
	 * Use the altitude to account for atmospheric refraction when near the horizon.
	 *
	 * @param altitude
	 * @return A double for the  atmospheric refraction
	 */
	public double getRefraction(double altitude) {
		// Below the horizon no refraction is added. The formula takes the altitude in radians.
		if (altitude < 0) return 0;
		return 2.967e-4 / Math.tan(altitude + 3.12536e-3 / (altitude + 0.08901179));
	}

	/**
	 * Calculate the azimuth.
	 *
	 * @param Jn
	 * @param lw
	 * @param dec
	 * @return azimuth as a double
	 */
	public double getAzimuth(double Jn, double lw, double dec) {
		return Math.atan2(Math.sin(Jn), Math.cos(Jn) * Math.sin(lw) - Math.tan(dec) * Math.cos(lw));
	}

	/**
	 * Calculate the declination from ecliptic coordinates.
	 *
	 * @param longitude
	 * @param latitude
	 * @return declination as a double
	 */
	public double getDeclination(double longitude, double latitude) {
		return Math.asin(Math.sin(latitude) * Math.cos(e) + Math.cos(latitude) * Math.sin(e) * Math.sin(longitude));
	}

	/**
	 * Calculate the coordinates, azimuth and altitude of the moon.
	 *
	 * @param date
	 * @param latitudeDeg
	 * @param longitudeDeg
	 */
	public CelestialPosition getMoonPosition(Date date, double latitudeDeg, double longitudeDeg) {
		// Longitude is negated, so west is positive in the later sidereal-time subtraction.
		double latitude = latitudeDeg * Math.PI / 180;
		double longitude = -longitudeDeg * Math.PI / 180;

		double jn = getDaysSinceJ2000(date);

		MoonCoordinates coords = getMoonCoordinates(jn);

		// Hour angle: sidereal time minus right ascension
		double Jn = getSiderealTime(jn, longitude) - coords.rightAscension;

		double altitude = getAltitude(Jn, latitude, coords.declination);
		double parallacticAngle = Math.atan2(Math.sin(Jn), Math.tan(latitude) * Math.cos(coords.declination) - Math.sin(coords.declination) * Math.cos(Jn));
		// The parallactic angle above is computed from the altitude before refraction. Refraction
		// only changes the reported altitude.
		altitude = altitude + this.getRefraction(altitude);
		double azimuth = getAzimuth(Jn, latitude, coords.declination);

		return new CelestialPosition(azimuth, altitude, coords.distance, parallacticAngle);
	}

	/**
	 * Calculate the celestial coordinates of the moon
	 *
	 * @param N days since J2000
	 * @return
	 */
	public MoonCoordinates getMoonCoordinates(double N) {
		// Angles grow without bound with N. Trigonometric functions handle this, but the values
		// are never reduced to 0 to 2π.
		double orbitalLatitude = (134.963 + 13.064993 * N) * Math.PI / 180;
		double meanElongation = (218.316 + 13.176396 * N) * Math.PI / 180;
		double w = (93.272 + 13.22935 * N) * Math.PI / 180;
		double l = meanElongation + Math.sin(orbitalLatitude) * 6.289 * Math.PI / 180;
		double b = Math.sin(w) * 5.128 * Math.PI / 180;
		// Distance is in kilometres. Example: at angle 0 it is 385001 - 20905 = 364096 km.
		double distance = 385001 - 20905 * Math.cos(orbitalLatitude);
		MoonCoordinates coords;
		coords = new MoonCoordinates(this.getRightAscension(l, b), this.getDeclination(l, b), distance);

		return coords;
	}

	/**
	 * Calculate the right ascension
	 *
	 * @param longitude
	 * @param latitude
	 * @return right ascension as a double
	 */
	public double getRightAscension(double longitude, double latitude) {
		return Math.atan2(Math.sin(longitude) * Math.cos(e) - Math.tan(latitude) * Math.sin(e), Math.cos(longitude));
	}

	/**
	 * Calculate the sidereal time and subtract the longitude.
	 *
	 * @param Jn        Days since J2000
	 * @param longitude
	 * @return The sidereal time
	 */
	public double getSiderealTime(double Jn, double longitude) {
		// Gives sidereal time in radians minus the longitude (west positive). The result is not
		// reduced to 0 to 2π.
		return (280.16 + 360.9856235 * Jn) * Math.PI / 180 - longitude;
	}

	/**
	 * Get days since the J2000 epoch
	 *
	 * @param date
	 * @return days as a double
	 */
	public double getDaysSinceJ2000(Date date) {
		return this.getJulianDate(date) - 2451545;
	}

	/**
	 * Return the Julian date for the given date.
	 *
	 * @param date
	 * @return Julian date as a double
	 */
	public double getJulianDate(Date date) {
		// The Unix epoch is Julian date 2440588 at noon, which is why half a day is subtracted.
		// Example: time 0 gives 2440587.5.
		return date.getTime() / 86400000.0 - 0.5 + 2440588;
	}
}
