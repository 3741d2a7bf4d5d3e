/*
 * Carries four weather readings and implements Parcelable so they can be passed through Android
 * Parcels. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order.
 */
package com.dranotia.exalocation.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model for weather condition parameters.
 */
public class WeatherConditionsModel implements Parcelable
{
    private float temperature;
    private int humidity;
    private float visibility;
    private float windSpeed;

    public WeatherConditionsModel(float temperature, int humidity, float visibility, float windSpeed) {
        this.temperature = temperature;
        this.humidity = humidity;
        this.visibility = visibility;
        this.windSpeed = windSpeed;
    }

    /**
     * Reads in exactly the order writeToParcel writes: temperature, humidity, visibility, wind
     * speed. Changing one order without the other would load values into the wrong fields, for
     * example a humidity read as visibility.
     */
    private WeatherConditionsModel(Parcel in) {
        temperature = in.readFloat();
        humidity = in.readInt();
        visibility = in.readFloat();
        windSpeed = in.readFloat();
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    public int getHumidity() {
        return humidity;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getVisibility() {
        return visibility;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setVisibility(float visibility) {
        this.visibility = visibility;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(temperature);
        // Humidity is the only int, so it needs writeInt and the matching readInt.
        parcel.writeInt(humidity);
        parcel.writeFloat(visibility);
        parcel.writeFloat(windSpeed);
    }

    /**
     * Android finds this through reflection to rebuild instances from a Parcel, so the field must
     * stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<WeatherConditionsModel> CREATOR = new Parcelable.Creator<WeatherConditionsModel>()
    {
        @Override
        public WeatherConditionsModel createFromParcel(Parcel in) {
            return new WeatherConditionsModel(in);
        }

        @Override
        public WeatherConditionsModel[] newArray(int size) {
            // Returns an array of nulls, sized for the framework to fill.
            return new WeatherConditionsModel[size];
        }
    };
}
