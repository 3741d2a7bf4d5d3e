/*
 * Reverse-geocodes a LatLng into a short place label on a background thread and reports it through
 * OnAddressChangedListener. getAddress starts a GetAddressAsyncTask only when none is running. The
 * obtainingAddress flag is set in onPreExecute and cleared in onPostExecute, both of which run on
 * the main thread. doInBackground builds the label. onPostExecute stores it in address and passes
 * it on, or passes an empty string when no label was produced.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.dranotia.exalocation.interfaces.OnAddressChangedListener;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Manager used for obtaining current address
 */
public class AddressManager {

    /*
        Context used by the geocoder
     */
    private Context context;

    /*
        Listener used for callbacks
     */
    private OnAddressChangedListener onAddressChangedListener;

    /*
        String representing address
     */
    private String address;

    /*
        Flag to stop executing async task if it is already in process
     */
    private boolean obtainingAddress;

    /*
        Constructor
     */
    public AddressManager(Context context, OnAddressChangedListener onAddressChangedListener) {
        this.context = context;
        this.onAddressChangedListener = onAddressChangedListener;
        address = "";
    }

    /*
        Used for starting address obtaining
     */
    public void getAddress(LatLng latLng) {
        // A call made while a lookup is running is dropped, not queued, so only the coordinates
        // passed first are resolved.
        if (!obtainingAddress) {
            new GetAddressAsyncTask().execute(latLng);
        }
    }

    /*
        Async task for getting address according to latitude and longitude
     */
    private class GetAddressAsyncTask extends AsyncTask<LatLng, Void, String> {

        @Override
        protected String doInBackground(LatLng... latLng) {
            List<Address> addresses = null;
            String result = null;
            // Any exception is printed and leaves addresses null.
            try {
                addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(
                        latLng[0].latitude, latLng[0].longitude,
                        // Get just a single address.
                        1);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty list leaves result null, which onPostExecute reports as an empty
            // string.
            if (addresses != null) {
                if (addresses.size() > 0) {
                    Address address1 = addresses.get(0);
                    // Prefers locality, then thoroughfare, each rejected if null, empty or the
                    // literal text "null". Locality "Lyon" with country code "FR" gives "Lyon,
                    // FR"; if neither field is usable the result is "-".
                    if (address1.getLocality() != null && !address1.getLocality().isEmpty() &&
                            !address1.getLocality().equalsIgnoreCase("null")) {
                        result = address1.getLocality() + ", " + address1.getCountryCode();
                    } else {
                        if (address1.getThoroughfare() != null && !address1.getThoroughfare().isEmpty() &&
                                !address1.getThoroughfare().equalsIgnoreCase("null")) {
                            result = address1.getThoroughfare() + ", " + address1.getCountryCode();
                        } else {
                            result = "-";
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultAddress) {
            super.onPostExecute(resultAddress);
            // Cleared before the callback, so the listener can start a new lookup from inside
            // onAddressChanged.
            obtainingAddress = false;
            // On a null result the address field keeps its previous value; only the listener is
            // told "".
            if (resultAddress != null) {
                address = resultAddress;
                if (onAddressChangedListener != null)
                    onAddressChangedListener.onAddressChanged(resultAddress);
            } else if (onAddressChangedListener != null)
                onAddressChangedListener.onAddressChanged("");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before doInBackground starts, so a getAddress call made right after execute
            // already sees the task as running.
            obtainingAddress = true;
        }
    }
}
