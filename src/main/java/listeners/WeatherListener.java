package listeners;

import app.weather.LocationData;

/**
 * Told of the weather found for the current position.
 */
public interface WeatherListener {
    /**
     * Carries the weather for the current position.
     */
    void onWeatherChanged(LocationData weather);
}
