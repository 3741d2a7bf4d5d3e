package app.pressure;

import app.listener.ElevationCallback;

/**
 * Holds the latest station and sea-level pressure, altitude and temperature; -9999 marks a value
 * not yet known.
 */
public class PressureCalculator {
	private double stationPressure = -9999;
	private double seaLevelPressure = -9999;
	private ElevationCallback listener;

	private double altitude = -9999; // Высота над уровнем моря.
	private double temperature = 20; // Температура окружающей среды в градусах Цельсия.
	private boolean enabled;

	private static PressureCalculator instance = null;

	/**
	 * Lazily created and not synchronized, so first use from two threads could create two
	 * instances.
	 */
	public static PressureCalculator getInstance() {
		if (instance == null) {
			instance = new PressureCalculator();
		}
		return instance;
	}

	/**
	 * Returns -9999 if any input is the -9999 marker. Temperature is in degrees Celsius and
	 * altitude is in metres.
	 */
	public double reduceToSeaLevel(double pressure, double altitude, double temperature) {
		if (pressure == -9999 || altitude == -9999 || temperature == -9999)
			return -9999;
		// Барометрическая формула (высотная поправка)
		return pressure * Math.pow(1 - ((0.0065 * altitude) / (temperature + (0.0065 * altitude) + 273.15)), -5.257);
	}

	/**
	 * First estimates a height DH from the ratio of the two pressures. It then applies the same
	 * altitude correction used by reduceToSeaLevel at that height.
	 */
	public double adjustToAltitude(double pressureAtSeaLevel, double pressureAtStandardAltitude, double temperature) {
		// Эвристика для oпределения высоты по атмосферному давлению на уровнем моря
		double SeaLevelHeight = 44330;
		double Pexp = 0.19029495120048523;
		double DH = SeaLevelHeight * (1 - Math.pow(pressureAtSeaLevel / pressureAtStandardAltitude, Pexp));
		// Эвристика для пересчета давления по высоте DH и температуры t
		return pressureAtSeaLevel * Math.pow(1 - ((0.0065 * DH) / (temperature + (0.0065 * DH) + 273.15)), -5.257);
	}

	public double getAltitude() {
		return altitude;
	}

	public double getSeaLevelPressure() {
		return seaLevelPressure;
	}

	public double getStationPressure() {
		return stationPressure;
	}

	public double getTemperature() {
		return temperature;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Stores the value first, then reports it to the listener.
	 */
	public void setSeaLevelPressure(double seaLevelPressure) {
		this.seaLevelPressure = seaLevelPressure;

		if (listener != null) {
			listener.onSeaLevelPressure(seaLevelPressure);
		}
	}

	public void setListener(ElevationCallback listener) {
		this.listener = listener;
	}

	/**
	 * Stores the value first, then reports it to the listener.
	 */
	public void setStationPressure(double stationPressure) {
		this.stationPressure = stationPressure;

		if (listener != null) {
			listener.onStationPressure(stationPressure);
		}
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
}
