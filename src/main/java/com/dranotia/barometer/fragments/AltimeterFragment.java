/*
 * Shows altitude as a number with a unit label and as three animated analog needles, with a dimmed
 * overlay when altitude cannot be obtained. MainActivity pushes data in through updateAltitude and
 * updateAddress, and updateAltitude sends each value through updateValue to the text views and
 * then to updateAnalogView. lastAltitudeInMeters holds the latest value so onResume and
 * setNoInternetVisibility can redraw it. The needle angle is saved to default shared preferences,
 * so a fragment created without arguments can restore the dial. The "distance_units" preference
 * picks metric or imperial for both the text and the dial image.
 */
package com.dranotia.barometer.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranotia.barometer.R;
import com.dranotia.barometer.activities.MainActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class AltimeterFragment extends Fragment {

    /**
     * Multiplier for the imperial branch of updateValue; 1000 m becomes about 3280.84 ft.
     */
    private final double METERS_TO_FEET = 3.280839895;
    private final double METERS_TO_MILES = 0.000621371192;
    private View noInternetLayout;
    private ProgressBar altitudeLoader;

    private TextView altitudeTv;
    private TextView locationNameTv;
    private TextView altitudeUnitTv;
    private ImageView altimeterScaleImgView, altimeterNeedle10k, altimeterNeedle1k, altimeterNeedle100;

    private String lastLocationName = "";
    /**
     * Starts at -9998, the value updateValue treats as still loading, so a redraw before any real
     * data shows the loader.
     */
    private double lastAltitudeInMeters = -9998;

    private boolean altitudeVisible;

    /**
     * End angles of the last needle animations, used as start angles for the next ones so each
     * needle turns on from where it stopped.
     */
    private float previousTopAnalogAngle;
    private float previousLongAnalogAngle;
    private float previousShortAnalogAngle;

    /**
     * Alpha for widgets behind the no-internet overlay: nearly transparent but still laid out.
     */
    private final float INVISIBLE_ALPHA = 0.05f;
    private final float VISIBLE_ALPHA = 1.0f;


    /**
     * Must run after inflation, because everything else dereferences the views it looks up here.
     */
    private void initWidgets(View rootView){

        noInternetLayout = rootView.findViewById(R.id.altimeter_no_internet_layout);
        altitudeLoader = (ProgressBar) rootView.findViewById(R.id.altitude_loader);
        altitudeTv = (TextView) rootView.findViewById(R.id.altitude_tv);
        locationNameTv = (TextView) rootView.findViewById(R.id.altimeter_address_tv);
        altitudeUnitTv = (TextView) rootView.findViewById(R.id.altimeter_unit_tv);
        altimeterScaleImgView = (ImageView) rootView.findViewById(R.id.fragment_altimeter_scale_img_view);
        altimeterNeedle10k = (ImageView) rootView.findViewById(R.id.fragment_altimeter_needle_10k);
        altimeterNeedle1k = (ImageView) rootView.findViewById(R.id.fragment_altimeter_needle_1k);
        altimeterNeedle100 = (ImageView) rootView.findViewById(R.id.fragment_altimeter_needle_100);

        // MULTIPLY tints the dial artwork with the primary colour.
        altimeterScaleImgView.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);

        // With arguments, a missing altitude falls back to -9998, so the loader stays up until
        // real data arrives.
        Bundle extras = getArguments();
        if (extras != null){
            updateAltitude(extras.getDouble("altitude", -9998), false);
            updateAddress(extras.getString("address", ""));
        }else{
            // Without arguments, only the needles are restored, from the angle source
            // updateAnalogView saved; the text keeps its layout state.
            int lastAltitude = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("altimeter_altitude", 0);

            // A stored 0, which is also the default when nothing was saved, is skipped and the
            // needles keep their initial angle.
            if (lastAltitude != 0){
                updateAnalogView(lastAltitude);
            }
        }

    }

    /**
     * Passing true dims every altitude widget and shows the overlay; passing false restores full
     * alpha, hides the overlay and redraws the last altitude.
     */
    private void setNoInternetVisibility(boolean visible){
        altitudeLoader.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        altitudeTv.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);

        locationNameTv.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        altitudeUnitTv.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        altimeterScaleImgView.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        altimeterNeedle10k.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        altimeterNeedle1k.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        altimeterNeedle100.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);

        // INVISIBLE keeps the overlay's space in the layout, unlike GONE.
        noInternetLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // Goes through updateAltitude so lastAltitudeInMeters is rewritten with the same value and
        // the sentinel handling in updateValue applies.
        if (!visible)
            updateAltitude(lastAltitudeInMeters, false);
    }

    /**
     * Three needles share one value at different scales: 0.0036°, 0.036° and 0.36° per unit. For
     * 2500 the needles reach 9°, 90° and 180°, the last from 500 × 0.36.
     */
    private void updateAnalogView(int altitudeInMeters){

        // commit() writes synchronously, so the value is stored before the animations start.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("altimeter_altitude", altitudeInMeters).commit();

        // Only the last three digits drive the short needle, so it turns once per 1000 units; abs
        // keeps the angle non-negative for a negative input.
        int shortAngle = Math.abs(altitudeInMeters % 1000);

        RotateAnimation tenThousandsRotation = new RotateAnimation(
                previousTopAnalogAngle, (float) ((altitudeInMeters * 0.0036)),
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        tenThousandsRotation.setDuration(500);
        // Fill-after leaves the needle at its end angle after the 500 ms animation instead of
        // snapping back.
        tenThousandsRotation.setFillAfter(true);
        altimeterNeedle10k.startAnimation(tenThousandsRotation);

        RotateAnimation thousandsRotation = new RotateAnimation(
                previousLongAnalogAngle, (float) ((altitudeInMeters * 0.036)),
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        thousandsRotation.setDuration(500);
        thousandsRotation.setFillAfter(true);
        altimeterNeedle1k.startAnimation(thousandsRotation);

        RotateAnimation hundredsRotation = new RotateAnimation(
                previousShortAnalogAngle, shortAngle * 0.36f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hundredsRotation.setDuration(500);
        hundredsRotation.setFillAfter(true);
        altimeterNeedle100.startAnimation(hundredsRotation);

        // These must equal the end angles passed above, or the next animation would start from a
        // different position.
        previousTopAnalogAngle = (float) ((altitudeInMeters * 0.0036));
        previousLongAnalogAngle = (float) ((altitudeInMeters * 0.036));
        previousShortAnalogAngle = shortAngle * 0.36f;
    }

    /**
     * Does nothing once the fragment is detached, which also covers the delayed call posted from
     * updateAltitude.
     */
    private void updateValue(double altitudeInMeters) {
        if (isAdded()) {

            CalligraphyTypefaceSpan calligraphy;

            // The first value after a loading state swaps the loader for the number and unit
            // views; -9998 below sets the flag back to false.
            if (!altitudeVisible) {
                altitudeVisible = true;

                altitudeLoader.setVisibility(View.GONE);

                altitudeTv.setVisibility(View.VISIBLE);

                altitudeUnitTv.setVisibility(View.VISIBLE);
            }

            if (altitudeVisible) {
                // -9999 and -9998 are sentinels handled in the else branch; every other value is
                // rendered.
                if (altitudeInMeters != -9999 && altitudeInMeters != -9998) {

                    // Negative values and NaN both fail "> 0" and become 0.
                    if (!(altitudeInMeters > 0))
                        altitudeInMeters = 0;

                    ((MainActivity) getActivity()).getUnit();

                    SpannableStringBuilder altitudeNumberStr;

                    // A "distance_units" value of 0 means metric; any other value converts to
                    // feet.
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0) {
                        altitudeNumberStr = MainActivity.formatValue(altitudeInMeters, 0);
                    } else {
                        // The converted value is also what reaches updateAnalogView, so in
                        // imperial mode the needles and the stored angle source are in feet: 1000
                        // m becomes 3281 after rounding.
                        altitudeInMeters *= METERS_TO_FEET;
                        altitudeNumberStr = MainActivity.formatValue(altitudeInMeters, 0);
                    }

                    //alt number
                    SpannableStringBuilder altitudeSsb = new SpannableStringBuilder();

                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0) {
                        altitudeSsb.append(altitudeNumberStr);
                        altitudeUnitTv.setText(getApplicationContextString(R.string.mnpm));
                    } else {
                        altitudeSsb.append(altitudeNumberStr);
                        altitudeUnitTv.setText(getApplicationContextString(R.string.ftnpm));
                    }

                    // The bold typeface is spanned over the whole number text below.
                    calligraphy = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));

                    CalligraphyTypefaceSpan calligraphyLight = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Light.ttf"));

                    altitudeSsb.setSpan(calligraphy, 0, altitudeSsb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    altitudeTv.setText(altitudeSsb);

                    // Rounds to the nearest whole unit before the needles are driven and the value
                    // is stored.
                    updateAnalogView((int) Math.round(altitudeInMeters));

                } else {

                    // -9999 shows a dash and hides the unit but leaves altitudeVisible true, so
                    // the loader stays hidden.
                    if (altitudeInMeters == -9999) {

                        altitudeTv.setText("-");

                        altitudeUnitTv.setVisibility(View.GONE);

                    } else if (altitudeInMeters == -9998) {
                        // -9998 returns the view to the loading state; the next real value reveals
                        // the number again through the block at the top.
                        altitudeTv.setText("-");

                        altitudeVisible = false;
                        altitudeLoader.setVisibility(View.VISIBLE);

                        altitudeTv.setVisibility(View.GONE);

                        altitudeUnitTv.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Resolves strings through the application context rather than the fragment's own context.
     */
    public String getApplicationContextString(int resId) {
        return getContext().getApplicationContext().getString(resId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_altimeter, container, false);

        initWidgets(rootView);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Only positive values are redrawn here, so the sentinels and 0 leave the current display
        // as it is.
        if (lastAltitudeInMeters > 0) {
            updateValue(lastAltitudeInMeters);
        }

        //Scale image for the distance unit
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0) {
            // Chosen on every resume, so a unit change made on the settings screen shows the
            // matching dial when the user returns.
            altimeterScaleImgView.setImageResource(R.drawable.alt_tarcza_m);
        } else {
            altimeterScaleImgView.setImageResource(R.drawable.alt_tarcza_ft);
        }

        // Runs last; when providers are available it redraws lastAltitudeInMeters again through
        // setNoInternetVisibility(false).
        updateAltitudeAvailability();
    }

    public void updateAddress(String locationName){
        if (isAdded()){

            locationNameTv.setVisibility(View.VISIBLE);

            // null is shown and stored as an empty string.
            lastLocationName = locationName == null ? "" : locationName;
            locationNameTv.setText(lastLocationName);
        }
    }

    /**
     * Stores the value at once, even when drawing is delayed, so any redraw before the delay ends
     * already uses it.
     */
    public void updateAltitude(final double altitude, boolean delayed){
        lastAltitudeInMeters = altitude;

        if (delayed) {
            // The Handler is bound to the calling thread's looper, and the runnable draws the
            // captured value 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateValue(altitude);
                }
            }, 500);
        }else{
            updateValue(altitude);
        }
    }

    public void updateAltitudeAvailability(){
        // The overlay is shown exactly when MainActivity reports no altitude provider; this
        // requires the fragment to be hosted by MainActivity.
        setNoInternetVisibility(!((MainActivity)getActivity()).areAltitudeProvidersAvailable());
    }

}
