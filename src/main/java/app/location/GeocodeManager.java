package app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

import app.config.DeviceUtils;
import listener.AddressListener;
import app.weather.JsonResultParser;

/**
 * Asynchronous reverse geocoder used to convert a location into a human
 * readable address.  If the device's own geocoder fails it will fall back to
 * a web service call.
 */
public class GeocodeManager {

    private Context context;
    private Location lastLocation;
    private String lastAddress;
    private AddressListener listener;
    private boolean busy;

    /**
     * Create a new geocode manager.
     *
     * @param context context to fetch system services
     * @param listener receiver of the final address string
     */
    public GeocodeManager(Context context, AddressListener listener) {
        this.context = context;
        this.listener = listener;
        lastAddress = "";
    }

    /**
     * Build the url used by the fallback web service.
     *
     * @param location point to reverse geocode
     * @return url string
     */
    private static String buildReverseGeocodeUrl(Location location) {
        String url = DeviceUtils.getServiceUrl("geocode_url", "https://maps.googleapis.com/maps/api/geocode/json?");
        url += "latlng=" + location.getLatitude() + "," + location.getLongitude();
        return url;
    }

    /**
     * Request a reverse geocode for the given location.  If the location did
     * not move far enough from the last address the cached one is returned
     * immediately.
     *
     * @param location location to resolve
     */
    public void requestAddress(Location location) {

        // ignore requests while another geocode is running
        if (busy) {
            return;
        }
        // reuse previous address when close enough
        if (lastLocation != null && !(lastLocation.distanceTo(location) > 500)) {
            listener.onAddress(lastAddress);
        } else {
            try {
                // The busy flag is only set in onPreExecute, so two calls made before the task
                // starts can both launch a task.
                new GeocodeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Location[]{location});
            } catch (RejectedExecutionException e) {
                // ignore execution errors
            }
        }
    }

    /**
     * Small utility used to verify if any network connection is available.
     *
     * @return true when a data connection is present
     */
    public boolean isNetworkAvailable() {
        // Any failure while asking for the connectivity service is reported as "no network" rather
        // than thrown.
        boolean available = false;
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        available = true;
                    }
                }
            } catch (Exception e) {
                available = false;
            }
        }
        return available;
    }

    /**
     * Background task that performs the device geocoder lookup.
     */
    private static class GeocodeTask extends AsyncTask {

        /**
         * The task holds its manager only weakly, so a manager that has been collected is simply
         * skipped, both in the work and in delivery.
         */
        private WeakReference<GeocodeManager> owner;
        private Location location;

        /**
         * Create the task for the given manager.
         *
         * @param manager manager owning the task
         */
        GeocodeTask(GeocodeManager manager) {
            owner = new WeakReference<>(manager);
        }

        /**
         * Perform the reverse geocoding operation using the system geocoder.
         *
         * @param locations location to resolve
         * @return address string or null
         */
        protected String geocode(Location... locations) {
            String addressString;
            // Kept so that delivery can store the location that produced the address.
            location = locations[0];
            if (owner.get() == null) {
                return null;
            }
            List<Address> addresses;
            try {
                Geocoder geocoder = new Geocoder(owner.get().context, Locale.getDefault());
                addresses = geocoder.getFromLocation(
                        locations[0].getLatitude(), locations[0].getLongitude(),
                        1);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("ExaLocation", "Address IOException: " +e.toString());
                return null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.d("ExaLocation", "Address IllegalArgumentException: " +e.toString());
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ExaLocation", "Address Exception: " +e.toString());
                return null;
            }
            // The locality is preferred, then the street, and "-" is used when both are missing,
            // empty or the literal text "null". With locality "Zermatt" and country "CH" the
            // result is "Zermatt, CH".
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address.getLocality() != null && !address.getLocality().isEmpty()
                        && !address.getLocality().equalsIgnoreCase("null")) {
                    addressString = address.getLocality() + ", " + address.getCountryCode();
                } else {
                    if (address.getThoroughfare() != null && !address.getThoroughfare().isEmpty()
                            && !address
                            .getThoroughfare().equalsIgnoreCase("null") ) {
                        addressString = address.getThoroughfare() + ", " + address.getCountryCode();
                    } else {
                        addressString = "-";
                    }
                }
                Log.d("ExaLocation", "Address: " + addressString);
                return addressString;
            }
            // No result, an error or a collected manager all give null, which makes delivery try
            // the web service.
            return null;
        }

        /**
         * Handle the final address string in the UI thread.
         *
         * @param result address returned by the device geocoder
         */
        protected void deliverAddress(String result) {
            // Runs on the UI thread. busy is cleared before the web fallback starts; that task's
            // onPreExecute sets it again.
            super.onPostExecute(result);
            if (owner.get() == null) {
                return;
            }
            owner.get().busy = false;
            if (result != null) {
                owner.get().lastAddress = result;
                owner.get().lastLocation = location;
                Log.d("ExaLocation", "Got address from geocoder: " + result);
                if (owner.get().listener != null) {
                    owner.get().listener.onAddress(result);
                }
            } else {
                Log.d("ExaLocation", "Failed to get address from geocoder, trying from web service");
                // Without a network there is no fallback and nothing reaches the listener, and the
                // cached address and location stay unchanged.
                if (owner.get().isNetworkAvailable()) {
                    try {
                    new WebGeocodeTask(owner.get()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Location[]{location});
                    } catch (RejectedExecutionException e) {
                        // ignore execution errors
                    }
                }
            }
        }

        /**
         * Run the geocoding work on a background thread.
         */
        @Override
        protected String doInBackground(Object[] params) {
            // run the heavy work on a background thread
            return geocode((Location[]) params);
        }

        /**
         * Deliver the final result back on the UI thread.
         */
        @Override
        protected void onPostExecute(Object o) {
            deliverAddress((String) o);
        }

        /**
         * Mark the manager as busy while the task runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (owner.get() != null) {
                owner.get().busy = true;
            }
        }
    }


    /**
     * Task that queries an online geocoding web service.
     */
    private static class WebGeocodeTask extends AsyncTask {

        private WeakReference<GeocodeManager> owner;
        private Location location;

        /**
         * Create the task for the given manager.
         *
         * @param manager manager owning the task
         */
        public WebGeocodeTask(GeocodeManager manager) {
            owner = new WeakReference<>(manager);
        }

        /**
         * Execute the http request against the geocoding service.
         *
         * @param locations location to resolve
         * @return service response or null
         */
        protected String requestWebAddress(Location... locations) {
            try {
                location = locations[0];
                URL url = new URL(buildReverseGeocodeUrl(location));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Read timeout 10 s and connect timeout 15 s, so a stalled request holds the task
                // for about 25 s at most.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JsonResultParser reader = new JsonResultParser();
                    String response = reader.readStream(connection.getInputStream());
                    connection.disconnect();
                    return response;
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-200 status or any exception gives null, and delivery then does nothing but
            // clear busy.
            return null;
        }

        /**
         * Process the response from the web service.
         *
         * @param result raw json response
         */
        protected void deliverWebResult(String result) {
            super.onPostExecute(result);
            if (owner.get() == null) {
                return;
            }
            owner.get().busy = false;
            Log.d("ExaLocation", "Result: " + result);
            // On a JSON error the cached address is left as it was and the listener is not called.
            if (result != null) {
                try {
                    JsonResultParser parser = new JsonResultParser();
                    String address = parser.parseAddress(result);
                    owner.get().lastAddress = address;
                    owner.get().lastLocation = location;
                    if (owner.get().listener != null) {
                        owner.get().listener.onAddress(address);
                    }
                } catch (JSONException e) {
                    // ignore parsing errors
                }
            }
        }

        /**
         * Run the web call on a background thread.
         */
        @Override
        protected String doInBackground(Object[] params) {
            // run the heavy work on a background thread
            return requestWebAddress((Location[]) params);
        }

        /**
         * Deliver the result back to the UI thread.
         */
        @Override
        protected void onPostExecute(Object o) {
            deliverWebResult((String) o);
        }

        /**
         * Mark the manager as busy while the task runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (owner.get() != null) {
                owner.get().busy = true;
            }
        }
    }
}
