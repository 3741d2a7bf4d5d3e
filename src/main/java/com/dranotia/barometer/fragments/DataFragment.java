/*
 * Shows a barometer screen of pressure, altitude, place name and weather conditions, and keeps
 * each area switching between a loader, real values and a dimmed no-data state. onCreateView
 * builds the views through initWidgets, which seeds them from the fragment arguments; after that,
 * the hosting MainActivity pushes new readings through the public update methods. Each update
 * stores its last value in a field, so updateWeatherAvailability can redraw everything from those
 * fields when the fragment resumes or the network is missing. Every value is rendered as a
 * SpannableStringBuilder whose fonts, sizes and colours are set per character range, and units
 * follow the saved preferences.
 */
package com.dranotia.barometer.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotia.barometer.R;
import com.dranotia.barometer.activities.MainActivity;
import com.dranotia.barometer.utils.Converter;
import com.dranotia.exalocation.managers.NetworkManager;
import com.dranotia.exalocation.models.WeatherConditionsModel;

import java.text.DateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class DataFragment extends Fragment {

    /**
     * Multiplies an altitude in metres to give feet; updateAltitude applies it to the raw metre
     * value.
     */
    private final double METERS_TO_FEET = 3.280839895;
    /**
     * Metres to miles; updateVisibility first multiplies the visibility by 1000, so it treats the
     * model's visibility as kilometres.
     */
    private final double METERS_TO_MILES = 0.000621371192;
    /**
     * Multiplies a wind speed in km/h to give mph, so 10 km/h shows as about 6.2.
     */
    private final double KMH_TO_MPH = 0.621371192;

    /**
     * Reference pressure, truncated to one decimal, that the current reading is compared with; 0
     * when none was passed to updatePressure.
     */
    private float lastCalibratedPressure = 0;
    /**
     * Time of the reference pressure, handed to new Date(...) when the difference text is built.
     */
    private long lastCalibratedPressureTime = 0;

    /**
     * -9999 marks that no pressure has arrived yet; updatePressureAvailability only redraws when
     * this is above 0.
     */
    private double lastPressureValue = -9999;
    /**
     * Holds metres, never feet, so a change of unit preference only needs a redraw; -9999 means
     * none is known yet.
     */
    private double lastAltitudeInMeters = -9999;
    /**
     * Replayed by updateWeatherAvailability; null is turned into "" by updateAddress.
     */
    private String lastLocationName = null;
    /**
     * Last rendered weather model, reused by the refresh retry and
     * updateWeatherConditionsAvailability; null until the first update.
     */
    private WeatherConditionsModel lastWeatherConditionsModel = null;

    private ImageView pressureChangeImage;
    private ImageView refreshWeatherBtn;
    /**
     * Spin shown while a refresh is pending; its end listener enables the button again.
     */
    private Animation refreshBtnAnim;
    private LinearLayout weatherNoInternetLayout;
    private LinearLayout weatherConditionsLayout;
    private View weatherAltitudeNoProviderView;
    private View weatherPressureNoProviderView;
    private View weatherLoaderLayout;
    private View weatherAltitudeLoader;
    private View weatherPressureLoader;
    private View pressureChangeLayout;

    private View weatherAltitudeLayout;
    private View weatherPressureLayout;
    private TextView weatherUpdateTimeTv;
    private TextView temperatureTv;
    private TextView temperatureUnitTv;
    private TextView windSpeedTv;
    private TextView visibilityTv;
    private TextView humidityTv;
    private TextView altitudeTv;
    private TextView altitudeUnitTv;
    private TextView pressureTv;
    private TextView pressureUnitTv;
    private TextView pressureChangeTv;
    private TextView locationNameTv;
    /**
     * Used only to delay the redraw after a refresh the network manager did not accept.
     */
    private Handler handler;

    /**
     * Builds the line under the pressure: the absolute difference, the unit, then the reference
     * time and a marker inside brackets. The sign is dropped here because updateArrowImage shows
     * direction with a green or red arrow.
     */
    private SpannableStringBuilder getPressureDiffText(double diff, long pressureCalibrationTime) {
        SpannableStringBuilder string = new SpannableStringBuilder();
        string.append(MainActivity.formatValue(Math.abs(diff), 1));
        // Taken before the space is appended, so the 0.75 size span starts on the last two
        // characters of the number; for a number shown as "3,2" it starts at the comma.
        int unitStartTo = string.length() - 2;
        string.append(" ");
        // Preference values "0" to "3" pick hPa, mbar, inHg or mmHg; any other value leaves the
        // unit out, giving just the number and a space before the bracket.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("0")) {
            string.append(getApplicationContextString(R.string.hpa));
        } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("1")) {
            string.append(getApplicationContextString(R.string.mbar));
        } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2")) {
            string.append(getApplicationContextString(R.string.in_hg));
        } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3")) {
            string.append(getApplicationContextString(R.string.mmhg));
        }
        string.append(" (");
        // Short date and time in the device locale.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        Date resultDate = new Date(pressureCalibrationTime);
        string.append(dateFormat.format(resultDate));
        string.append(getApplicationContextString(R.string.pressure_difference_triangle));
        string.append(")");
        // Shrinks everything from the number's last two characters to the closing bracket.
        string.setSpan(new RelativeSizeSpan(0.75f), unitStartTo, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //Arrow
        string.setSpan(new RelativeSizeSpan(1.4f), string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.RED), string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return string;
    }

    /**
     * Stamps the text with the current time rather than a time from the weather model, so it
     * records when the screen was last filled with conditions.
     */
    private SpannableStringBuilder getWetherUpdateTimeText() {
        SpannableStringBuilder string = new SpannableStringBuilder();
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        Date resultDate = new Date();
        string.append(getContext().getApplicationContext().getString(R.string.data_weather_last_update,dateFormat.format(resultDate)));
        // The whole stamp is drawn at half the view's text size.
        string.setSpan(new RelativeSizeSpan(0.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * Looks up every view, wires the refresh button and sets each area from the arguments. It must
     * run before any update method, because they all use the fields assigned here.
     */
    private void initWidgets(View view) {
        // Created here, when the view is built, so the delayed retry in
        // startWeatherConditionsUpdate runs on this thread.
        handler = new Handler();

        weatherLoaderLayout = view.findViewById(R.id.data_loader_layout);
        weatherAltitudeLoader = view.findViewById(R.id.data_altitude_loader);
        weatherPressureLoader = view.findViewById(R.id.data_pressure_loader);
        weatherNoInternetLayout = (LinearLayout) view.findViewById(R.id.data_no_internet_layout);
        weatherConditionsLayout = (LinearLayout) view.findViewById(R.id.data_weather_conditions_layout);

        weatherPressureNoProviderView = (View) view.findViewById(R.id.data_barometer_no_data);
        weatherAltitudeNoProviderView = (View) view.findViewById(R.id.data_altitude_no_data);

        weatherPressureLayout = (View) view.findViewById(R.id.data_pressure_layout);
        weatherAltitudeLayout = (View) view.findViewById(R.id.data_altitude_layout);

        temperatureTv = (TextView) view.findViewById(R.id.data_temperature_tv);
        temperatureUnitTv = (TextView) view.findViewById(R.id.data_unit_temperature_tv);
        pressureUnitTv = (TextView) view.findViewById(R.id.data_pressure_unit_tv);

        pressureChangeImage = (ImageView) view.findViewById(R.id.barometer_pressure_change_iv);
        pressureChangeLayout = (View) view.findViewById(R.id.barometer_pressure_change_layout);
        // Hidden until updatePressure receives a non-zero reference pressure.
        pressureChangeLayout.setVisibility(View.GONE);

        altitudeUnitTv = (TextView) view.findViewById(R.id.data_altitude_unit_tv);
        windSpeedTv = (TextView) view.findViewById(R.id.data_wind_speed_tv);
        visibilityTv = (TextView) view.findViewById(R.id.data_visibility_tv);
        humidityTv = (TextView) view.findViewById(R.id.data_humidity_tv);
        altitudeTv = (TextView) view.findViewById(R.id.data_altitude_tv);
        pressureTv = (TextView) view.findViewById(R.id.data_pressure_tv);
        pressureChangeTv = (TextView) view.findViewById(R.id.data_pressure_change_tv);
        locationNameTv = (TextView) view.findViewById(R.id.data_location_name_tv);
        weatherUpdateTimeTv = (TextView) view.findViewById(R.id.data_weather_update_time_tv);

        refreshWeatherBtn = (ImageView) view.findViewById(R.id.refresh_weather_button);
        // Clicks only start a refresh while the button is enabled; startWeatherConditionsUpdate
        // checks that.
        refreshWeatherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWeatherConditionsUpdate();
            }
        });

        // Spins the button a full turn around its own centre.
        refreshBtnAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        refreshBtnAnim.setDuration(600);
        // 25 repeats after the first run give 26 turns of 600 ms, about 15.6 seconds. If nothing
        // stops it sooner, the end listener enables the button again, so a refresh that never
        // returns does not lock it.
        refreshBtnAnim.setRepeatCount(25);
        refreshBtnAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshWeatherBtn.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Linear, so the spin speed stays steady across repeats rather than easing at each turn.
        refreshBtnAnim.setInterpolator(getContext(), android.R.interpolator.linear);

        // Without arguments, the else branch at the end shows loaders everywhere.
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing address becomes "" and is also stored in lastLocationName for later
            // redraws.
            lastLocationName = bundle.getString("address", "");

            updateAddress(lastLocationName);

            // A missing altitude defaults to 0, which is drawn as a real sea-level value; only
            // -9998 and -9999 count as no altitude and show the loader.
            double altitude = bundle.getDouble("altitude", 0);

            if (altitude != -9998 && altitude != -9999) {
                updateAltitude(altitude);
            } else {
                weatherAltitudeLoader.setVisibility(View.VISIBLE);
            }

            // A pressure of 0, including a missing one, counts as no reading and leaves the
            // pressure loader on.
            double pressure = bundle.getDouble("pressure", 0);
            float calibrated_pressure = bundle.getFloat("calibrated_pressure", 0);
            long calibrated_pressure_time = bundle.getLong("calibrated_pressure_time", 0);

            if (pressure != 0) {
                updatePressure(pressure, calibrated_pressure, calibrated_pressure_time);
            } else {
                weatherPressureLoader.setVisibility(View.VISIBLE);
            }

            // A missing flag counts as online. When offline, the weather panel stays in place but
            // is dimmed to 5% behind the no-internet message.
            if (!bundle.getBoolean("is_online", true)) {
                weatherConditionsLayout.setVisibility(View.VISIBLE);
                weatherConditionsLayout.setAlpha(0.05f);
                weatherNoInternetLayout.setVisibility(View.VISIBLE);
                weatherLoaderLayout.setVisibility(View.GONE);

                // With no pressure sensor reported by the activity, pressure shows its no-data
                // view over a dimmed layout; altitude is only changed here when GPS is also
                // disabled.
                if (!((MainActivity) getActivity()).getSensorManager().hasSensor()) {
                    weatherPressureLoader.setVisibility(View.GONE);
                    weatherPressureLayout.setVisibility(View.VISIBLE);
                    weatherPressureNoProviderView.setVisibility(View.VISIBLE);
                    weatherPressureLayout.setAlpha(0.05f);

                    if (!((MainActivity) getActivity()).getGpsManager().isGpsEnabled()) {
                        weatherAltitudeLoader.setVisibility(View.GONE);
                        weatherAltitudeLayout.setVisibility(View.VISIBLE);
                        weatherAltitudeNoProviderView.setVisibility(View.GONE);
                        weatherAltitudeLayout.setAlpha(0.05f);
                    }
                }
            } else {
                // When online, a weather model from the arguments is drawn at once; without one
                // the weather loader shows until updateWeatherConditions is called.
                WeatherConditionsModel model = bundle.getParcelable("weather_model");
                if (model != null) {
                    updateWeatherConditions(model);
                } else {
                    weatherConditionsLayout.setVisibility(View.GONE);
                    weatherNoInternetLayout.setVisibility(View.GONE);
                    weatherLoaderLayout.setVisibility(View.VISIBLE);
                    weatherNoInternetLayout.setVisibility(View.GONE);
                }
            }
        } else {
            weatherConditionsLayout.setVisibility(View.GONE);
            weatherNoInternetLayout.setVisibility(View.GONE);
            weatherLoaderLayout.setVisibility(View.VISIBLE);

            weatherPressureLoader.setVisibility(View.VISIBLE);
            weatherAltitudeLoader.setVisibility(View.VISIBLE);

            weatherNoInternetLayout.setVisibility(View.GONE);
            weatherAltitudeLayout.setVisibility(View.VISIBLE);
            weatherPressureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a manual weather refresh. Because the button is disabled at the start, repeat taps do
     * nothing until updateWeatherConditions runs or the spin ends.
     */
    private void startWeatherConditionsUpdate() {
        if (refreshWeatherBtn.isEnabled()) {
            NetworkManager networkManager = ((MainActivity) getActivity()).getNetworkManager();

            // Cancelling and clearing first restarts the spin from zero instead of stacking a
            // second animation.
            refreshBtnAnim.cancel();
            refreshWeatherBtn.clearAnimation();
            refreshWeatherBtn.startAnimation(refreshBtnAnim);
            refreshWeatherBtn.setEnabled(false);

            // With no network manager or no connection, it redraws every area from stored state,
            // which shows the no-internet panel if the activity reports no weather providers.
            if (networkManager == null || !networkManager.isOnline()) {
                updateWeatherAvailability();
            } else {
                // A false result means the manager did not take the request; then, after 3000 ms,
                // the last model is drawn again, which stops the spin and enables the button. On
                // true this method does nothing more and waits for a call to
                // updateWeatherConditions.
                boolean isActiveProvider = networkManager.updateWeatherConditions();

                if (!isActiveProvider) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateWeatherConditions(lastWeatherConditionsModel);
                        }
                    }, 3l * 1000l);
                }
            }
        }
    }

    /**
     * Picks one of three altitude states: the stored value when providers exist and one is known,
     * the loader when providers exist but no value, and a dimmed layout with its no-data view when
     * the activity reports no providers.
     */
    private void updateAltitudeAvailability() {
        if (((MainActivity) getActivity()).areAltitudeProvidersAvailable()) {
            // Any altitude but the -9999 "none yet" marker counts as known, sea level and below
            // included; without one the loader shows.
            if (lastAltitudeInMeters != -9999) {
                updateAltitude(lastAltitudeInMeters);
            } else {
                weatherAltitudeLoader.setVisibility(View.VISIBLE);
                // GONE here, unlike the INVISIBLE used for pressure, so the altitude layout gives
                // up its space while loading.
                weatherAltitudeLayout.setVisibility(View.GONE);
                weatherAltitudeNoProviderView.setVisibility(View.GONE);
                weatherAltitudeLayout.setAlpha(1f);
            }
        } else {
            weatherAltitudeLoader.setVisibility(View.GONE);
            weatherAltitudeLayout.setVisibility(View.VISIBLE);
            weatherAltitudeNoProviderView.setVisibility(View.VISIBLE);
            // 5% alpha leaves the layout faintly visible behind the no-data view.
            weatherAltitudeLayout.setAlpha(0.05f);
        }
    }

    /**
     * A change smaller than 0.05 either way hides the arrow. For example, 0.04 hides it, 0.3 shows
     * the green arrow and -0.3 shows the red one; exactly 0.05 already counts as a change.
     */
    private void updateArrowImage(float diff) {
        if (diff < 0.05 && diff > -0.05) {
            pressureChangeImage.setVisibility(View.GONE);
        } else {
            pressureChangeImage.setVisibility(View.VISIBLE);

            if (diff > 0) {
                pressureChangeImage.setImageResource(R.drawable.arrow_green);
            } else {
                pressureChangeImage.setImageResource(R.drawable.arrow_red);
            }
        }
    }

    /**
     * Shows the humidity as a bold number followed by a lighter " %" at 0.75 size.
     */
    private void updateHumidity(WeatherConditionsModel weatherConditionsModel) {

        String humidity = "" + weatherConditionsModel.getHumidity();
        SpannableStringBuilder deg = new SpannableStringBuilder();
        deg.append(humidity + " %");
        // The text size is halved only to measure "%", then set back; the measured width becomes
        // the view's left padding, so that padding follows the current font size.
        float originalTextSize = humidityTv.getTextSize();
        humidityTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (originalTextSize * 0.5));
        Rect bounds = new Rect();
        Paint textPaint = humidityTv.getPaint();
        textPaint.getTextBounds("%", 0, "%".length(), bounds);
        // Despite its name, this holds the width of the "%" bounds.
        int height = bounds.width();
        humidityTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        humidityTv.setPadding(height, 0, 0, 0);

        CalligraphyTypefaceSpan boldTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
        CalligraphyTypefaceSpan lightTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Light.ttf"));
        // The bold span ends where the number ends; the light span and the smaller size cover the
        // space and "%".
        deg.setSpan(boldTypefaceSpan, 0, humidity.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        deg.setSpan(lightTypefaceSpan, humidity.length(), deg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        deg.setSpan(new RelativeSizeSpan(0.75f), humidity.length(), deg.length(), 0);
        humidityTv.setText(deg);
    }

    /**
     * Same three states as altitude, but the test is lastPressureValue above 0, so the -9999 start
     * value and any reading of 0 or below show the loader.
     */
    private void updatePressureAvailability() {
        if (((MainActivity) getActivity()).arePressureProvidersAvailable()) {
            if (lastPressureValue > 0) {
                updatePressure(lastPressureValue, lastCalibratedPressure, lastCalibratedPressureTime);
            } else {
                weatherPressureLoader.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the space of the pressure layout and its no-data view while the
                // loader shows, so the screen does not shift when a reading arrives.
                weatherPressureLayout.setVisibility(View.INVISIBLE);
                weatherPressureNoProviderView.setVisibility(View.INVISIBLE);
                weatherPressureLayout.setAlpha(1f);
            }
        } else {
            weatherPressureLoader.setVisibility(View.GONE);
            weatherPressureLayout.setVisibility(View.VISIBLE);
            weatherPressureNoProviderView.setVisibility(View.VISIBLE);
            weatherPressureLayout.setAlpha(0.05f);
        }
    }

    /**
     * Draws the temperature in Celsius when the preference is "0" and converts to Fahrenheit for
     * any other value, for example 20 becomes 20 * 1.8 + 32 = 68. Skipped when the fragment is not
     * attached, because it needs a context.
     */
    private void updateTemperature(WeatherConditionsModel weatherConditionsModel) {
        if (isAdded()) {
            ((MainActivity) getActivity()).getUnit();
            SpannableStringBuilder string = null;

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("temperature_units_prefs", "0").equals("0")) {
                string = MainActivity.formatValue(weatherConditionsModel.getTemperature(), 1);
            } else {
                string = MainActivity.formatValue(weatherConditionsModel.getTemperature() * 1.8 + 32, 1);
            }

            SpannableStringBuilder deg = new SpannableStringBuilder();
            deg.append(string);

            CalligraphyTypefaceSpan boldTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
            CalligraphyTypefaceSpan lightTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Light.ttf"));

            // The whole number is bold; the unit goes into temperatureUnitTv rather than into this
            // text.
            deg.setSpan(boldTypefaceSpan, 0, deg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("temperature_units_prefs", "0").equals("0")) {
                temperatureUnitTv.setText(R.string.celsius);
            } else {
                temperatureUnitTv.setText(R.string.fahrenheit);
            }
            deg.setSpan(lightTypefaceSpan, string.length(), deg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The last two characters of the formatted number are drawn at half size and in
            // transparent colour, so they take up space but cannot be seen; with one decimal the
            // visible text is only the whole part.
            deg.setSpan(new RelativeSizeSpan(0.5f), string.length() - 2, deg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            deg.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), string.length() - 2, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            temperatureTv.setText(deg);
        }
    }

    /**
     * Draws visibility in km when the int preference "distance_units" is 0, and in miles
     * otherwise. For example, 10 becomes 10 * 1000 * 0.000621371192 ≈ 6.2 mi.
     */
    private void updateVisibility(WeatherConditionsModel weatherConditionsModel) {
        if (isAdded()) {
            ((MainActivity) getActivity()).getUnit();
            SpannableStringBuilder string = null;

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0) {
                string = MainActivity.formatValue(weatherConditionsModel.getVisibility(), 1);
            } else {
                string = MainActivity.formatValue((float) (weatherConditionsModel.getVisibility() * 1000 * METERS_TO_MILES), 1);
            }

            SpannableStringBuilder deg = new SpannableStringBuilder();
            // As with humidity, the text size is halved only to measure the unit label, and that
            // width becomes the left padding once the size is restored.
            float originalTextSize = visibilityTv.getTextSize();
            visibilityTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (originalTextSize * 0.5));
            Rect bounds = new Rect();
            Paint textPaint = visibilityTv.getPaint();

            // The unit text is appended and measured in the same branch, so the padding always
            // matches the unit that is shown.
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0) {
                deg.append(string + " " + getString(R.string.km));
                textPaint.getTextBounds(getString(R.string.km), 0, getString(R.string.km).length(), bounds);
            } else {
                deg.append(string + " " + getString(R.string.mi));
                textPaint.getTextBounds(getString(R.string.mi), 0, getString(R.string.mi).length(), bounds);
            }

            int height = bounds.width();

            visibilityTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            visibilityTv.setPadding(height, 0, 0, 0);

            CalligraphyTypefaceSpan boldTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
            CalligraphyTypefaceSpan lightTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Light.ttf"));
            deg.setSpan(boldTypefaceSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            deg.setSpan(lightTypefaceSpan, string.length(), deg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The 0.75 span starts two characters before the end of the number, so with one
            // decimal the decimal separator and digit shrink together with the unit.
            deg.setSpan(new RelativeSizeSpan(0.75f), string.length() - 2, deg.length(), 0);

            visibilityTv.setText(deg);
        }
    }

    /**
     * Redraws the weather panel from stored state. With providers and a model it redraws that
     * model; with providers but no model it shows the loader; with none it dims the panel behind
     * the no-internet message. Both of the last two states hide the refresh button.
     */
    private void updateWeatherConditionsAvailability() {
        if (((MainActivity) getActivity()).areWeatherProvidersAvailable()) {

            if (lastWeatherConditionsModel != null) {
                updateWeatherConditions(lastWeatherConditionsModel);
            } else {
                weatherConditionsLayout.setVisibility(View.GONE);
                weatherConditionsLayout.setAlpha(1f);
                weatherNoInternetLayout.setVisibility(View.GONE);
                weatherLoaderLayout.setVisibility(View.VISIBLE);
                refreshWeatherBtn.setVisibility(View.GONE);
            }
        } else {
            weatherConditionsLayout.setVisibility(View.VISIBLE);
            weatherConditionsLayout.setAlpha(0.05f);
            weatherNoInternetLayout.setVisibility(View.VISIBLE);
            weatherLoaderLayout.setVisibility(View.GONE);
            refreshWeatherBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows wind speed in km/h when the int preference "speed_units" is 0, and in mph otherwise,
     * using the same measuring and padding as visibility.
     */
    private void updateWindSpeed(WeatherConditionsModel weatherConditionsModel) {
        if (isAdded()) {
            ((MainActivity) getActivity()).getUnit();
            SpannableStringBuilder string = null;

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("speed_units", 0) == 0) {
                string = MainActivity.formatValue(weatherConditionsModel.getWindSpeed(), 1);
            } else {
                string = MainActivity.formatValue(weatherConditionsModel.getWindSpeed() * KMH_TO_MPH, 1);
            }

            SpannableStringBuilder deg = new SpannableStringBuilder();
            float originalTextSize = windSpeedTv.getTextSize();
            windSpeedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (originalTextSize * 0.5));
            Rect bounds = new Rect();
            Paint textPaint = windSpeedTv.getPaint();

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("speed_units", 0) == 0) {
                deg.append(string + " " + getApplicationContextString(R.string.km_h));
                textPaint.getTextBounds(getApplicationContextString(R.string.km_h), 0, getApplicationContextString(R.string.km_h).length(), bounds);
            } else {
                deg.append(string + " " + getString(R.string.mph));
                textPaint.getTextBounds(getString(R.string.mph), 0, getString(R.string.mph).length(), bounds);
            }

            int height = bounds.width();

            windSpeedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            windSpeedTv.setPadding(height, 0, 0, 0);

            CalligraphyTypefaceSpan boldTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
            CalligraphyTypefaceSpan lightTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Light.ttf"));
            deg.setSpan(boldTypefaceSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            deg.setSpan(lightTypefaceSpan, string.length(), deg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Covers the last two characters of the number and the unit, as in updateVisibility.
            deg.setSpan(new RelativeSizeSpan(0.75f), string.length() - 2, deg.length(), 0);

            windSpeedTv.setText(deg);
        }
    }

    /**
     * Resolves the string through the application context; getContext() is only non-null while the
     * fragment is attached, so callers check isAdded first or run during view creation.
     */
    public String getApplicationContextString(int resID) {
        return getContext().getApplicationContext().getString(resID);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_data, container, false);
        // Must run before the view is returned, because the update methods it calls write into the
        // fields it assigns.
        initWidgets(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every area from the stored fields so the screen matches current provider and
        // network state after a pause.
        updateWeatherAvailability();
    }

    /**
     * Stores and shows the place name. A null name becomes an empty label that stays visible. It
     * does nothing when the fragment is detached.
     */
    public void updateAddress(String cityName) {
        if (isAdded()) {
            locationNameTv.setVisibility(View.VISIBLE);
            if (cityName == null) {
                cityName = "";
            }
            lastLocationName = cityName;
            locationNameTv.setText(lastLocationName);
        }
    }

    /**
     * Shows an altitude given in metres and clears any loader or no-data state. It keeps the metre
     * value in lastAltitudeInMeters, so a later redraw can switch units. Feet use the same factor,
     * so 100 m shows about 328 ft, with no decimals in either unit.
     */
    public void updateAltitude(double altitude) {
        if (isAdded()) {
            weatherAltitudeLayout.setAlpha(1f);
            weatherAltitudeNoProviderView.setVisibility(View.GONE);
            weatherAltitudeLayout.setVisibility(View.VISIBLE);
            weatherAltitudeLoader.setVisibility(View.GONE);
            lastAltitudeInMeters = altitude;
            SpannableStringBuilder string = null;

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0) {
                string = MainActivity.formatValue(altitude, 0);
            } else {
                string = MainActivity.formatValue(altitude * METERS_TO_FEET, 0);
            }

            SpannableStringBuilder deg = new SpannableStringBuilder();
            deg.append(string);

            CalligraphyTypefaceSpan boldTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0) {
                altitudeUnitTv.setText(getApplicationContextString(R.string.mnpm));
            } else {
                altitudeUnitTv.setText(getApplicationContextString(R.string.ftnpm));
            }

            // Invisible ",0" suffix keeps the altitude aligned with the one-decimal values
            deg.append(",0");
            // The ",0" is transparent and half size, so it fills space without being seen.
            deg.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), string.length(), deg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            deg.setSpan(boldTypefaceSpan, 0, deg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            deg.setSpan(new RelativeSizeSpan(0.5f), string.length() , deg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            altitudeTv.setText(deg);
        }

    }

    /**
     * Shows a pressure reading and, when calibratedPressure is non-zero, its difference from that
     * reference with the reference time. Both values are truncated toward zero to one decimal
     * before being stored and drawn: 1013.27 becomes 1013.2, and -0.15 becomes -0.1.
     */
    public void updatePressure(double pressureValue, float calibratedPressure, long calibratedPressureTime) {
        if (isAdded()) {
            weatherPressureNoProviderView.setVisibility(View.GONE);
            weatherPressureLoader.setVisibility(View.GONE);
            weatherPressureLayout.setVisibility(View.VISIBLE);
            weatherPressureLayout.setAlpha(1f);

            pressureValue = ((int) (pressureValue * 10)) / 10.0d;
            lastPressureValue = pressureValue;
            lastCalibratedPressure = ((int) (calibratedPressure * 10)) / 10.0f;
            lastCalibratedPressureTime = calibratedPressureTime;

            // Sets the unit label from the same "0" to "3" preference as the difference text;
            // other values leave the label unchanged.
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("0")) {
                pressureUnitTv.setText(getApplicationContextString(R.string.hpa));
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("1")) {
                pressureUnitTv.setText(getApplicationContextString(R.string.mbar));
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2")) {
                pressureUnitTv.setText(getApplicationContextString(R.string.in_hg));
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3")) {
                pressureUnitTv.setText(getApplicationContextString(R.string.mmhg));
            }

            // Converter.getPressure is applied to the stored value before formatting, so the
            // number shown is in whatever scale the converter returns for the current context.
            SpannableStringBuilder string = MainActivity.formatValue(Converter.getPressure(getContext(), pressureValue), 1);
            SpannableStringBuilder deg = new SpannableStringBuilder();

            deg.append(string);

            CalligraphyTypefaceSpan boldTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
            deg.setSpan(boldTypefaceSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The last two characters of the number, the decimal part when there is one, are drawn
            // at half size.
            deg.setSpan(new RelativeSizeSpan(0.5f), string.length() - 2, deg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            pressureTv.setText(deg);

            // Both values pass through the same conversion before subtracting, so the difference
            // uses the scale of the displayed number. For example, 1013.2 against a reference of
            // 1010.0 gives 3.2 if the converter leaves them unchanged. The difference goes to
            // updateArrowImage before the reference check.
            float pressureDiff = Converter.getPressure(getContext(), pressureValue) - Converter.getPressure(getContext(), lastCalibratedPressure);

            updateArrowImage(pressureDiff);

            // A reference of 0 means none was given, so the difference line is hidden.
            if (calibratedPressure != 0) {
                pressureChangeLayout.setVisibility(View.VISIBLE);
                pressureChangeTv.setText(getPressureDiffText(pressureDiff, calibratedPressureTime));
            } else {
                pressureChangeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the weather, pressure and altitude areas from the stored fields, then redraws the
     * place name.
     */
    public void updateWeatherAvailability() {
        updateWeatherConditionsAvailability();
        updatePressureAvailability();
        updateAltitudeAvailability();
        updateAddress(lastLocationName);
    }

    /**
     * Draws a new weather model and ends any pending refresh by stopping the spin and enabling the
     * button. The model is stored so later redraws and the refresh retry can reuse it.
     */
    public void updateWeatherConditions(WeatherConditionsModel weatherConditionsModel) {
        if (isAdded()) {
            refreshWeatherBtn.setVisibility(View.VISIBLE);
            refreshBtnAnim.cancel();
            refreshWeatherBtn.clearAnimation();
            refreshWeatherBtn.setEnabled(true);
            lastWeatherConditionsModel = weatherConditionsModel;
            weatherConditionsLayout.setVisibility(View.VISIBLE);
            weatherConditionsLayout.setAlpha(1f);
            weatherNoInternetLayout.setVisibility(View.GONE);
            weatherLoaderLayout.setVisibility(View.GONE);
            // These four helpers read from the model, so the model passed in must be non-null.
            updateTemperature(weatherConditionsModel);
            updateWindSpeed(weatherConditionsModel);
            updateVisibility(weatherConditionsModel);
            updateHumidity(weatherConditionsModel);
            // Stamped with the time of drawing, so redrawing a stored model moves the stamp
            // forward too.
            weatherUpdateTimeTv.setText(getWetherUpdateTimeText());
        }
    }

}
