package app.weather;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultParser {

	/**
	 * Builds "city, country-code" from the first result's components and falls back to
	 * formatted_address when either part is missing. An empty or absent results array throws
	 * JSONException.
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
		// Errors here are only logged; parts found before the failure are kept, and a later
		// matching component overwrites an earlier one.
		try
		{

			for (int j = 0; j < resultInfo.length(); j++) {
				JSONObject o = resultInfo.getJSONObject(j);
				JSONArray types = null;

				if(o.has("types"))
				 types = o.getJSONArray("types");
				boolean isLocality = false;
				boolean isCountry = false;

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
}
