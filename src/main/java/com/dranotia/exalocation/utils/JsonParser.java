/*
 * Reads a JSON reply that carries a top-level results array and walks every entry. It returns the
 * elevation and location lat/lng of the last entry as a model.
 */
package com.dranotia.exalocation.utils;

import android.content.Context;

import com.dranotia.exalocation.models.ElevationAPIResponseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    private Context context;
    private final String RESULTS = "results";
    private final String ELEVATION = "elevation";

    private final String LOCATION = "location";
    private final String LAT = "lat";
    private final String LNG = "lng";

    public JsonParser(Context context) {
        this.context = context;
    }

    public ElevationAPIResponseModel parseElevationAPIResponse(String response) throws JSONException {
        double elevation = 0.0;
        double lat = 0.0;
        double lng = 0.0;
        // Throws JSONException if results is missing or is not an array, or if any entry lacks
        // elevation, location, lat or lng.
        JSONArray jsonArray = new JSONObject(response).getJSONArray(RESULTS);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            elevation = jsonObject.getDouble(ELEVATION);

            JSONObject location = jsonObject.getJSONObject(LOCATION);
            lat = location.getDouble(LAT);
            lng = location.getDouble(LNG);
        }
        // An empty results array returns null rather than a model of zeros, so callers have to
        // check for null.
        if (jsonArray.length() == 0){
            return null;
        }
        return new ElevationAPIResponseModel(elevation, lat, lng);
    }
}
