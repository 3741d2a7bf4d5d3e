package app.weather;

import java.util.ArrayList;

import location.LocationData;

/**
 * Holder for one location's weather and elevation readings. Every numeric field starts at -9999,
 * the same no-value marker AltitudeFilter returns, so check for it before using a value.
 */
public class ElevationModel
{

    private boolean loaded ;
    private boolean stale ;
    private LocationData location ;
    private double minValue = -9999 ;
    private double maxValue = -9999 ;
    private float temperature = -9999;
    private float humidity = -9999;
    private float pressure = -9999;
    private float windSpeed = -9999;
    private float windDirection = -9999;
    private float visibility = -9999;
    private long startTime = 0;
    private long  endTime = 0;
    private double altitude = -9999;
    private double elevation = -9999;
    private double dewPoint = -9999;
    private ArrayList entries =  new ArrayList();
    /**
     * Starts empty rather than null, so it can be concatenated or compared before a name is set.
     */
    private String stationName = "";


	public String getStationName() {
		return stationName;
	}


	public float getWindSpeed() {
		return windSpeed;
	}


	public float getTemperature() {
		return temperature;
	}


	public float getVisibility() {
		return visibility;
	}


	public float getWindDirection() {
		return windDirection;
	}


	public float getHumidity() {
		return humidity;
	}


	public double getAltitude() {
		return altitude;
	}


	public float getPressure() {
		return pressure;
	}


	public LocationData getLocation() {
		return location;
	}


	/**
	 * Both flags default to false, so a new model reports unusable until loaded is set and stale
	 * is not.
	 */
	public boolean isUsable() {
        return (this.loaded && !stale) ;
    }


	public void setStationName(String stationName) {
		this.stationName = stationName;
	}


	public void setWindSpeed(float windSpeed) {
		this.windSpeed = windSpeed;
	}



	public void setElevation(double elevation) {
		this.elevation = elevation;
	}


	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}


	public void setVisibility(float visibility) {
		this.visibility = visibility;
	}



	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}


	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}


	public void setWindDirection(float windDirection) {
		this.windDirection = windDirection;
	}


	public void setHumidity(float humidity) {
		this.humidity = humidity;
	}


	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}


	public void setPressure(float pressure) {
		this.pressure = pressure;
	}


	public void setLocation(LocationData location) {
		this.location = location;
	}

}
