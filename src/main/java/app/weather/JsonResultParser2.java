package app.weather;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import location.AltitudeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultParser2 {
	private final String resultsKey = "results";
	private final String elevationKey = "elevation";
	private final String locationKey = "location";
	private final String latKey = "lat";
	private final String lngKey = "lng";

	
	/**
	 * Reads the whole stream as UTF-8, ending every line with "\n". Returns null on a read error;
	 * the stream is closed either way, and close errors are ignored.
	 */
	public String readStream(InputStream is) {
	    try {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	        return sb.toString();
	    } catch (Exception e) {
	        Log.e("Buffer Error", "Error converting result " + e.toString());
	        return null;
	    }
	    finally
	    {
	    	try
	    	{
	    	is.close();
	    	}
	    	catch(Exception ex){}
	    }
	}
	
	
	/**
	 * With parentKey, the first element of that array is used; without it, the whole string is the
	 * object. Returns null when elevKey is absent; if present, lat and lng must exist or
	 * JSONException is thrown.
	 */
	public AltitudeResult parseLocation(String sJsonString, String parentKey,
			String elevKey, String latKey, String lngKey) throws JSONException {
		JSONArray results;
		JSONObject bestResult;
		AltitudeResult res = null;
		JSONObject obj =null;
		// The latKey and lngKey parameters shadow the fields with the same names.
		if(parentKey!=null)
		{
		obj = new JSONObject(sJsonString);
		results = obj.getJSONArray(parentKey);
		bestResult = results.getJSONObject(0);
		}
		else
			bestResult = new JSONObject(sJsonString);
			
		if(bestResult != null)
		{
			if(bestResult.has(elevKey))
			{
			double elev = bestResult.getDouble(elevKey);
			double lat = bestResult.getDouble(latKey);
			double lng = bestResult.getDouble(lngKey);
			res = new AltitudeResult(elev,lat,lng);
			}
		}

		return res;

	}
	
	/**
	 * Throws JSONException when "result" is missing or not convertible to int.
	 */
	public int parseResultCode(String sJsonString) throws JSONException
	{
		JSONObject obj = new JSONObject(sJsonString);
		return obj.getInt("result");
	}

}
