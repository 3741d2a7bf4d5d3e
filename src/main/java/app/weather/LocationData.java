/*
 * Carries one set of weather readings between Android components as a Parcelable. CREATOR rebuilds
 * an instance by reading back the ten fields that writeToParcel writes. Other fields, such as
 * elevation, location and the min and max values, start over at their initial values on the
 * receiving side.
 */
package app.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holder for one location's weather and elevation readings. Every numeric field starts at -9999,
 * the same no-value marker AltitudeFilter returns, so check for it before using a value. Wind
 * speed is in km/h, visibility in km, temperature and dew point in °C, pressure in hPa.
 */
public class LocationData implements Parcelable
{
    /**
     * Reads must match writeToParcel one for one in order and type: float, int, four floats, two
     * doubles, long, string. A field added at a different position in one of the two methods
     * shifts every later value onto the wrong bytes.
     */
    public static final Creator<LocationData> CREATOR = new Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel in) {
            // The new instance first gets a fresh timestamp from its initializer, which the
            // parcel's value then replaces.
            LocationData data = new LocationData();
            data.temperature = in.readFloat();
            data.humidity = in.readInt();
            data.pressure = in.readFloat();
            data.windSpeed = in.readFloat();
            data.windDirection = in.readFloat();
            data.visibility = in.readFloat();
            data.dewPoint = in.readDouble();
            data.altitude = in.readDouble();
            data.timestamp = in.readLong();
            data.stationName = in.readString();
            return data;
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };


    /**
     * isUsable is true only when loaded is set and stale is not. Both start false, so a new
     * instance reports not usable.
     */
    private boolean loaded ;
    private boolean stale ;
    /**
     * Typed as the location package's LocationData, a different class with the same simple name,
     * which is why the full name is needed.
     */
    private location.LocationData location ;
    private double minValue = -9999 ;
    private double maxValue = -9999 ;
    private float temperature = -9999;
    private int humidity = -9999;
    private float pressure = -9999;
    private float windSpeed = -9999;
    private float windDirection = -9999;
    private float visibility = -9999;
    private long startTime = 0;
    private long  endTime = 0;
    private double altitude = -9999;
    /**
     * Stored separately from altitude by setElevation. Unlike altitude, it is not written to the
     * parcel.
     */
    private double elevation = -9999;
    private double dewPoint = -9999;
    private ArrayList entries =  new ArrayList();
    private String stationName = "";

    /**
     * When the readings were fetched (ms).
     */
    private long timestamp = System.currentTimeMillis();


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


	public int getHumidity() {
		return humidity;
	}


	public double getAltitude() {
		return altitude;
	}


	public float getPressure() {
		return pressure;
	}


	public double getDewPoint() {
		return dewPoint;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public location.LocationData getLocation() {
		return location;
	}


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


	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}


	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}


	public void setPressure(float pressure) {
		this.pressure = pressure;
	}


	public void setLocation(location.LocationData location) {
		this.location = location;
	}

	public void setDewPoint(double dewPoint) {
		this.dewPoint = dewPoint;
	}

	/**
	 * Returns 0 because the parcel holds only primitives and a string, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(temperature);
		dest.writeInt(humidity);
		dest.writeFloat(pressure);
		dest.writeFloat(windSpeed);
		dest.writeFloat(windDirection);
		dest.writeFloat(visibility);
		dest.writeDouble(dewPoint);
		dest.writeDouble(altitude);
		dest.writeLong(timestamp);
		dest.writeString(stationName);
	}

}
