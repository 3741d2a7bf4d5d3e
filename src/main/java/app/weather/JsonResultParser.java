/*
 * Turns JSON answers from geocoding and elevation services into values. parseAddress builds a
 * place label, parseLocation and parse build an AltitudeResult, and parseResultCode reads an
 * integer status. readStream turns a raw response stream into the string these methods take. The
 * latKey and lngKey fields supply the coordinate names that parse uses.
 */
package app.weather;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import location.AltitudeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultParser {
	private final String resultsKey = "results";
	private final String elevationKey = "elevation";
	private final String locationKey = "location";
	private final String latKey = "lat";
	private final String lngKey = "lng";

	/**
	 * Uses only the first entry of "results". Its components are scanned for one typed "locality",
	 * whose long name becomes the city, and one typed "country", whose short name becomes the
	 * country; a later match overwrites an earlier one. A failure during the scan is logged and
	 * the values found so far are kept. If either part is empty, "formatted_address" is returned
	 * instead. Example: city "Springfield" and country "US" give "Springfield, US". A missing
	 * "results" or an empty array throws JSONException.
	 */
	public String parseAddress(String sJsonString) throws JSONException {

		JSONArray results;
		JSONObject bestResult;
		JSONArray resultInfo;
		String city = "";
		String country = "";

		JSONObject obj = new JSONObject(sJsonString);
		results = obj.getJSONArray("results");
		bestResult = results.getJSONObject(0);
		resultInfo = bestResult.getJSONArray("address_components");
		try
		{

			for (int j = 0; j < resultInfo.length(); j++) {
				JSONObject o = resultInfo.getJSONObject(j);
				JSONArray types = null;

				if(o.has("types"))
				 types = o.getJSONArray("types");
				boolean isLocality = false;
				boolean isCountry = false;

				// The null test in the loop condition skips components that have no "types" array.
				for (int k = 0; types != null && k < types.length(); k++) {
					if (types.getString(k).equals("locality")) {
						isLocality = true;
					}
					if (types.getString(k).equals("country")) {
						isCountry = true;
					}
				}

				if (isLocality) {
					city = o.getString("long_name");
				}
				if (isCountry) {
					country = o.getString("short_name");
				}
			}

		}
		catch(Exception ex)
		{
			Log.d("ExaLocation", "Failed to parse address components from service: " + ex.toString());
			ex.printStackTrace();
		}
		if(!city.isEmpty() && !country.isEmpty())
			return city + ", " + country;
		else
			return bestResult.getString("formatted_address");

	}

	
	/**
	 * Reads the whole stream as UTF-8 and ends each line, the last one included, with "\n". It
	 * returns null on any read error. The stream is closed in every case, and errors from closing
	 * are ignored.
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
	 * With parentKey set, it reads the first element of that array; with parentKey null, the whole
	 * string is the object. Returns null when the object lacks elevKey. When elevKey is present,
	 * latKey and lngKey must be too, or JSONException is thrown. Example: parentKey "results" on
	 * {"results":[{"elevation":215.3,"lat":50,"lng":19}]} gives elevation 215.3 at 50, 19.
	 */
	public AltitudeResult parseLocation(String sJsonString, String parentKey,
			String elevKey, String latKey, String lngKey) throws JSONException {
		JSONArray results;
		JSONObject bestResult;
		AltitudeResult res = null;
		JSONObject obj =null;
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
	 * Reads an elevation service's answer by paths of keys and array indexes separated by "/":
	 * the elevation, and the object holding the "lat" and "lng" of the point it belongs to. When
	 * errorPath names a status other than "OK", that status is the result's error (code 3). The
	 * resolution is not kept. A missing elevation or point throws JSONException.
	 */
	public AltitudeResult parse(String sJsonString, String elevationPath, String resolutionPath,
			String latitudePath, String errorPath) throws JSONException {
		Object json = new JSONObject(sJsonString);
		if (errorPath != null) {
			Object status = find(json, errorPath);
			// Any status other than "OK" returns before the elevation is read. A status that is
			// absent, or whose path cannot be followed, lets parsing go on.
			if (status != null && !"OK".equals(status.toString())) {
				return new AltitudeResult(3, status.toString());
			}
		}
		Object elevation = find(json, elevationPath);
		Object point = find(json, latitudePath);
		if (!(elevation instanceof Number) || !(point instanceof JSONObject)) {
			throw new JSONException("No elevation at " + elevationPath);
		}
		return new AltitudeResult(((Number) elevation).doubleValue(),
				((JSONObject) point).getDouble(latKey), ((JSONObject) point).getDouble(lngKey));
	}

	/**
	 * Walks the path one segment at a time: an object is indexed by key, an array by the segment
	 * parsed as an integer. A non-numeric segment on an array throws NumberFormatException. Once a
	 * step reaches a missing value, including an index out of range, the next step finds no
	 * container and returns null. Example: "results/0/elevation" reads the first result's
	 * elevation.
	 */
	private static Object find(Object json, String path) {
		for (String key : path.split("/")) {
			if (json instanceof JSONObject) {
				json = ((JSONObject) json).opt(key);
			} else if (json instanceof JSONArray) {
				json = ((JSONArray) json).opt(Integer.parseInt(key));
			} else {
				return null;
			}
		}
		return json;
	}

	/**
	 * Throws JSONException when "result" is missing or cannot be read as an int.
	 */
	public int parseResultCode(String sJsonString) throws JSONException
	{
		JSONObject obj = new JSONObject(sJsonString);
		return obj.getInt("result");
	}
}
