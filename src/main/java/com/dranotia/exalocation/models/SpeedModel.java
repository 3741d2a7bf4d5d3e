/*
 * Pairs a speed value with the time it was taken. Both are set in the constructor and can be
 * replaced through the setters.
 */
package com.dranotia.exalocation.models;

public class SpeedModel
{
    private float speed;
    private long speedTime;

    public SpeedModel(float speed, long speedTime) {
        this.speed = speed;
        this.speedTime = speedTime;
    }

    public float getSpeed() {
        return speed;
    }

    public long getSpeedTime() {
        return speedTime;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setSpeedTime(long speedTime) {
        this.speedTime = speedTime;
    }
}
