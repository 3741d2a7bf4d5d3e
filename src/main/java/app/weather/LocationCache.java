/*
 * Decides whether a new location update is due: the time elapsed and the distance moved must both
 * reach their minimums. A minimum of 0 always passes, and one of -1 or less always fails.
 */
package app.weather;

import android.location.Location;

public class LocationCache 
{

	
	long minIntervalMillis;
	double minDistanceMeters;
	
	public LocationCache(long intervalMillis, double distanceMeters)
	{
		minIntervalMillis = intervalMillis;
		minDistanceMeters = distanceMeters;
	}
	
	/**
	 * Passes when there is no previous location. Fails when the new location is null, unless the
	 * minimum is 0. Example: with a minimum of 50 m, a move of 49 m gives false.
	 */
	protected boolean checkDistanceThreshold(Location lastLoc, Location mLocation)
	{
		return 
				minDistanceMeters == 0 ||
				(minDistanceMeters > -1 && mLocation != null &&
				(lastLoc == null || (lastLoc.distanceTo(mLocation) >= minDistanceMeters)));
		
	}
	
	protected boolean checkTimeThreshold(long lastTime, long now)
	{
		return 
				minIntervalMillis == 0 || (minIntervalMillis > -1 && (now - lastTime) >= minIntervalMillis);
	
		
	}
	
	public boolean checkUpdate(Location lastLoc, Location mLocation, long lastTime, long now)
	{
		return checkTimeThreshold(lastTime, now) && checkDistanceThreshold(lastLoc, mLocation);
	}
}
