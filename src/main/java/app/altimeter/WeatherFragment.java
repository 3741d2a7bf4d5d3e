/*
 * Drives one screen of weather, pressure and altitude readings. Each reading is shown with its
 * unit, and the pressure also shows its change since a calibrated reference. Start-up values come
 * from the fragment's argument bundle when the views are bound. Later values arrive through the
 * public show methods, which cache what they draw in fields so that refreshAll can redraw them.
 * refreshAll runs from onResume and from the refresh button, and follows the host activity's
 * enabled flags. Units, theme, font size, date format and trend display are read from the default
 * shared preferences each time something is rendered, so changes take effect on the next redraw.
 */
package app.altimeter;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.config.DeviceUtils;
import app.location.ElevationManager;
import app.pressure.PressureFormatter;
import app.pressure.PressureSettings;
import app.pressure.RobotoBoldTypefaceSpan;
import app.pressure.RobotoLightTypefaceSpan;
import app.pressure.UnitConverter;
import app.weather.LocationData;

import com.dranotia.barometer.R;
import com.dranotia.barometer.activities.MainActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every getActivity() cast in this class assumes the host is MainActivity. The view fields are
 * only non-null after onCreateView has run bindViews, so the show methods must not be called
 * before then.
 */
public class WeatherFragment extends Fragment {

    /**
     * emptyLayout, dataLayout and placeholderView together give three screen states. The first
     * shows the data at full opacity. The second shows the data faded to 5% alpha with the empty
     * layout visible. The third shows only the placeholder.
     */
    private LinearLayout emptyLayout;
    private LinearLayout dataLayout;

    private View pressureContainer;
    private View altitudeContainer;

    private TextView temperatureView;
    private TextView temperatureUnitView;

    private TextView altitudeUnitView;

    private TextView speedView;

    private TextView distanceView;

    private TextView humidityView;

    private TextView altitudeView;
    private TextView pressureView;

    private TextView pressureChangeView;

    private TextView sectionTitleView;

    private TextView pressureUnitView;
    private TextView addressView;
    private TextView timeView;

    private ImageView refreshButton;
    private Animation refreshAnimation;
    private Handler handler;
    private ImageView trendArrow;
    private View trendContainer;
    private ImageView trendArrowAlt;
    private View trendContainerAlt;
    private TextView trendValueAlt;
    private View backgroundView;
    private CardView pressureCard;
    private CardView altitudeCard;
    private View dividerPrimary;
    private View dividerSecondary;
    private ImageView iconTemperature;
    private ImageView iconPressure;
    private ImageView iconAltitude;
    private ImageView iconSpeed;
    private ImageView iconDistance;
    private ImageView iconHumidity;
    private View placeholderView;
    private ProgressBar pressureProgress;
    private ProgressBar altitudeProgress;
    private View pressureEmptyView;
    private View altitudeEmptyView;


    /**
     * Fixed unit factors. For example, 100 m times feetPerMeter is about 328.08 ft, and 10 km
     * times 1000 times milesPerMeter is about 6.214 mi.
     */
    private final double feetPerMeter = 3.280839895;
    private final double milesPerMeter = 0.000621371192;
    private final double milesPerKilometer = 0.621371192;
    /**
     * Equals 1/3.6, so 36 km/h times this factor gives 10 m/s.
     */
    private final double metersPerSecondPerKmh = 0.27777777777778;
    private final double knotsPerKmh = 0.539956803;

    /**
     * The last pressure inputs are kept here so that showPressureState can redraw them without new
     * data. showPressure stores both pressure values truncated to one decimal.
     */
    private long pressureTimestamp = 0;
    private float calibratedPressure = 0;
    /**
     * -9999 is the "nothing received" value for both fields. showPressureState and
     * showAltitudeState redraw a value only when it is above 0.
     */
    private double pressure = -9999;
    private double altitude = -9999;
    /**
     * Stays null until showAddress stores a value, and showAddress turns null into "". refreshAll
     * passes this field back to showAddress.
     */
    private String address = null;
    /**
     * Set only by showWeather. showModelState and the delayed runnable in refresh redraw from it.
     */
    private LocationData weatherModel = null;

    private TextView footerView;

    /**
     * Colors the background, cards, text, dividers, icons and progress spinners for the
     * "theme_prefs" value. The method runs from bindViews and again from onResume, so a theme
     * changed elsewhere applies when the screen returns.
     */
    private void applyTheme() {

        String theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("theme_prefs", "0");
        // A stored value other than "0", "1" or "2" matches no case, and every view keeps the
        // colors it already had.
        switch (theme) {
            case "0":

                backgroundView.setBackgroundColor(getResources().getColor(R.color.background_light));

                pressureCard.setCardBackgroundColor(getResources().getColor(R.color.primary_white));
                altitudeCard.setCardBackgroundColor(getResources().getColor(R.color.primary_white));

                temperatureView.setTextColor(getResources().getColor(R.color.primary_dark));
                temperatureUnitView.setTextColor(getResources().getColor(R.color.primary_dark));
                pressureUnitView.setTextColor(getResources().getColor(R.color.primary_dark));
                altitudeUnitView.setTextColor(getResources().getColor(R.color.primary_dark));
                speedView.setTextColor(getResources().getColor(R.color.primary_dark));
                distanceView.setTextColor(getResources().getColor(R.color.primary_dark));
                humidityView.setTextColor(getResources().getColor(R.color.primary_dark));
                altitudeView.setTextColor(getResources().getColor(R.color.primary_dark));
                pressureView.setTextColor(getResources().getColor(R.color.primary_dark));
                pressureChangeView.setTextColor(getResources().getColor(R.color.primary_dark));
                trendValueAlt.setTextColor(getResources().getColor(R.color.primary_dark));
                addressView.setTextColor(getResources().getColor(R.color.primary_dark));
                timeView.setTextColor(getResources().getColor(R.color.primary_dark));
                refreshButton.setColorFilter(getResources().getColor(R.color.bright_blue), PorterDuff.Mode.MULTIPLY);

                dividerPrimary.setBackgroundColor(getResources().getColor(R.color.divider_background_light));
                dividerSecondary.setBackgroundColor(getResources().getColor(R.color.divider_background_light));
                iconTemperature.setColorFilter(getResources().getColor(R.color.bright_blue), PorterDuff.Mode.MULTIPLY);
                iconPressure.setColorFilter(getResources().getColor(R.color.bright_blue), PorterDuff.Mode.MULTIPLY);
                iconAltitude.setColorFilter(getResources().getColor(R.color.bright_blue), PorterDuff.Mode.MULTIPLY);
                iconSpeed.setColorFilter(getResources().getColor(R.color.bright_blue), PorterDuff.Mode.MULTIPLY);
                iconDistance.setColorFilter(getResources().getColor(R.color.bright_blue), PorterDuff.Mode.MULTIPLY);
                iconHumidity.setColorFilter(getResources().getColor(R.color.bright_blue), PorterDuff.Mode.MULTIPLY);


                // setColorFilter replaces any filter already on a view, so the icons and the
                // refresh button end with this lighting filter rather than the MULTIPLY filters
                // set just above. The multiplier and the addend are both bright_blue, so each
                // color channel comes out at least bright_blue's channel. The alpha channel is not
                // changed, so the icon shapes keep their outline.
                LightingColorFilter lightThemeTint = new LightingColorFilter(getResources().getColor(R.color.bright_blue), getResources().getColor(R.color.bright_blue));
                iconTemperature.setColorFilter(lightThemeTint);
                iconPressure.setColorFilter(lightThemeTint);
                iconAltitude.setColorFilter(lightThemeTint);
                iconSpeed.setColorFilter(lightThemeTint);
                iconDistance.setColorFilter(lightThemeTint);
                iconHumidity.setColorFilter(lightThemeTint);
                refreshButton.setColorFilter(lightThemeTint);

                // The spinners are tinted through their indeterminate drawable, the part that is
                // drawn while they spin.
                altitudeProgress.getIndeterminateDrawable().setColorFilter(lightThemeTint);
                pressureProgress.getIndeterminateDrawable().setColorFilter(lightThemeTint);

                sectionTitleView.setTextColor(getResources().getColor(R.color.bright_blue));
                footerView.setTextColor(getResources().getColor(R.color.bright_blue));

                break;
            case "1":
                backgroundView.setBackgroundColor(getResources().getColor(R.color.background_dark));

                pressureCard.setCardBackgroundColor(getResources().getColor(R.color.card_background_dark));
                altitudeCard.setCardBackgroundColor(getResources().getColor(R.color.card_background_dark));

                temperatureView.setTextColor(getResources().getColor(R.color.primary_white));
                temperatureUnitView.setTextColor(getResources().getColor(R.color.primary_white));
                pressureUnitView.setTextColor(getResources().getColor(R.color.primary_white));
                altitudeUnitView.setTextColor(getResources().getColor(R.color.primary_white));
                speedView.setTextColor(getResources().getColor(R.color.primary_white));
                distanceView.setTextColor(getResources().getColor(R.color.primary_white));
                humidityView.setTextColor(getResources().getColor(R.color.primary_white));
                altitudeView.setTextColor(getResources().getColor(R.color.primary_white));
                pressureView.setTextColor(getResources().getColor(R.color.primary_white));
                pressureChangeView.setTextColor(getResources().getColor(R.color.primary_white));
                trendValueAlt.setTextColor(getResources().getColor(R.color.primary_white));
                addressView.setTextColor(getResources().getColor(R.color.primary_white));
                timeView.setTextColor(getResources().getColor(R.color.primary_white));
                refreshButton.setColorFilter(getResources().getColor(R.color.primary_white), PorterDuff.Mode.MULTIPLY);

                dividerPrimary.setBackgroundColor(getResources().getColor(R.color.divider_background_light));
                dividerSecondary.setBackgroundColor(getResources().getColor(R.color.divider_background_light));

                // With white as both the multiplier and the addend, every channel saturates. Each
                // visible pixel turns white while its alpha keeps the icon's shape.
                LightingColorFilter darkThemeTint = new LightingColorFilter(getResources().getColor(R.color.primary_white), getResources().getColor(R.color.primary_white));
                iconTemperature.setColorFilter(darkThemeTint);
                iconPressure.setColorFilter(darkThemeTint);
                iconAltitude.setColorFilter(darkThemeTint);
                iconSpeed.setColorFilter(darkThemeTint);
                iconDistance.setColorFilter(darkThemeTint);
                iconHumidity.setColorFilter(darkThemeTint);
                refreshButton.setColorFilter(darkThemeTint);

                altitudeProgress.getIndeterminateDrawable().setColorFilter(darkThemeTint);
                pressureProgress.getIndeterminateDrawable().setColorFilter(darkThemeTint);

                sectionTitleView.setTextColor(getResources().getColor(R.color.primary_white));
                footerView.setTextColor(getResources().getColor(R.color.primary_white));
                break;
            case "2":
                // Theme "2" uses bright_blue as the page color behind grey cards, with white text
                // and icons, and grey dividers instead of the light ones.
                backgroundView.setBackgroundColor(getResources().getColor(R.color.bright_blue));

                pressureCard.setCardBackgroundColor(getResources().getColor(R.color.card_background_grey));
                altitudeCard.setCardBackgroundColor(getResources().getColor(R.color.card_background_grey));

                temperatureView.setTextColor(getResources().getColor(R.color.primary_white));
                temperatureUnitView.setTextColor(getResources().getColor(R.color.primary_white));
                pressureUnitView.setTextColor(getResources().getColor(R.color.primary_white));
                altitudeUnitView.setTextColor(getResources().getColor(R.color.primary_white));
                speedView.setTextColor(getResources().getColor(R.color.primary_white));
                distanceView.setTextColor(getResources().getColor(R.color.primary_white));
                humidityView.setTextColor(getResources().getColor(R.color.primary_white));
                altitudeView.setTextColor(getResources().getColor(R.color.primary_white));
                pressureView.setTextColor(getResources().getColor(R.color.primary_white));
                pressureChangeView.setTextColor(getResources().getColor(R.color.primary_white));
                trendValueAlt.setTextColor(getResources().getColor(R.color.primary_white));

                addressView.setTextColor(getResources().getColor(R.color.primary_white));
                timeView.setTextColor(getResources().getColor(R.color.primary_white));
                refreshButton.setColorFilter(getResources().getColor(R.color.primary_white), PorterDuff.Mode.MULTIPLY);

                dividerPrimary.setBackgroundColor(getResources().getColor(R.color.divider_background_grey));
                dividerSecondary.setBackgroundColor(getResources().getColor(R.color.divider_background_grey));

                LightingColorFilter blueThemeTint = new LightingColorFilter(getResources().getColor(R.color.primary_white), getResources().getColor(R.color.primary_white));
                iconTemperature.setColorFilter(blueThemeTint);
                iconPressure.setColorFilter(blueThemeTint);
                iconAltitude.setColorFilter(blueThemeTint);
                iconSpeed.setColorFilter(blueThemeTint);
                iconDistance.setColorFilter(blueThemeTint);
                iconHumidity.setColorFilter(blueThemeTint);
                refreshButton.setColorFilter(blueThemeTint);
                altitudeProgress.getIndeterminateDrawable().setColorFilter(blueThemeTint);
                pressureProgress.getIndeterminateDrawable().setColorFilter(blueThemeTint);

                sectionTitleView.setTextColor(getResources().getColor(R.color.primary_white));
                footerView.setTextColor(getResources().getColor(R.color.primary_white));
                break;
        }


    }


    /**
     * Passes the refresh time to the activity only while the fragment is attached. After detach
     * getActivity() can be null, and the cast would then fail.
     */
    private void notifyRefreshed(Date updateDate) {
        if (isAdded() && getActivity() != null) {
            ((MainActivity) getActivity()).setLastUpdateDate(updateDate);
        }
    }

    /**
     * Starts a manual refresh. The button is disabled for the whole run and acts as the busy flag,
     * so taps made during a refresh are ignored.
     */
    private void refresh() {
        if (!refreshButton.isEnabled()) {
            return;
        }

        ElevationManager elevationManager = ((MainActivity) getActivity()).getElevationManager();

        // Cancels and clears any running rotation before starting a new one, so the spin always
        // restarts at 0 degrees.
        refreshAnimation.cancel();
        refreshButton.clearAnimation();
        refreshButton.startAnimation(refreshAnimation);

        // The button is enabled again by the animation's end listener, or by showWeather when the
        // network is up.
        refreshButton.setEnabled(false);


        // When no ElevationManager exists or it is disabled, there is nothing to request, and the
        // screen is simply redrawn from cached state.
        if (elevationManager != null && elevationManager.isEnabled()) {
            elevationManager.requestElevation(elevationManager.isAvailable(), true);

            // The runnable runs on the looper of the Handler made in bindViews, 5000 ms after the
            // request. It does not wait for any result: it sets the activity's update time to now
            // and redraws the stored model, which refreshes the "updated" text.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                     notifyRefreshed(new Date());
                     showWeather(weatherModel);
                }
            }, 5000);
        } else {
            // In this branch the button stays disabled until the rotation ends, which happens
            // after 26 turns of 600 ms, about 15.6 s. refreshAll may also hide the button.
            refreshAll();
        }
    }

    /**
     * Looks up every view, wires the refresh button and its animation, and applies the starting
     * state from the argument bundle. It then applies the theme and the address and time font
     * size. Every field used later by the show methods is set here.
     */
    private void bindViews(final View root) {

        // A Handler made with no arguments binds to the looper of the current thread. onCreateView
        // runs on the main thread, so runnables posted from refresh run there too.
        handler = new Handler();

        backgroundView = (View) root.findViewById(R.id.main_container);
        pressureCard = (CardView) root.findViewById(R.id.card_pressure);
        altitudeCard = (CardView) root.findViewById(R.id.card_altitude);
        dividerPrimary = (View) root.findViewById(R.id.divider_background);
        dividerSecondary = (View) root.findViewById(R.id.divider_background_secondary);
        iconTemperature = (ImageView) root.findViewById(R.id.icon_temperature);
        iconPressure = (ImageView) root.findViewById(R.id.icon_pressure);
        iconAltitude = (ImageView) root.findViewById(R.id.icon_altitude);
        iconSpeed = (ImageView) root.findViewById(R.id.icon_speed);
        iconDistance = (ImageView) root.findViewById(R.id.icon_distance);
        iconHumidity = (ImageView) root.findViewById(R.id.icon_humidity);
        placeholderView = (View) root.findViewById(R.id.placeholder);
        altitudeProgress = (ProgressBar) root.findViewById(R.id.progress_altitude);
        pressureProgress = (ProgressBar) root.findViewById(R.id.progress_pressure);
        emptyLayout = (LinearLayout) root.findViewById(R.id.empty_layout);
        dataLayout = (LinearLayout) root.findViewById(R.id.data_layout);

        pressureEmptyView = root.findViewById(R.id.empty_view_pressure);
        altitudeEmptyView = root.findViewById(R.id.empty_view_altitude);
        pressureContainer = root.findViewById(R.id.column_pressure);
        altitudeContainer = root.findViewById(R.id.column_altitude);

        temperatureView = (TextView) root.findViewById(R.id.temperature);
        temperatureUnitView = (TextView) root.findViewById(R.id.temperature_unit);

        pressureUnitView = (TextView) root.findViewById(R.id.pressure_unit);
        trendArrow = (ImageView) root.findViewById(R.id.trend_arrow);
        trendContainer = (View) root.findViewById(R.id.trend_container);
        // Both trend containers start hidden. showPressure makes at most one of them visible, and
        // only when a calibrated reference exists.
        trendContainer.setVisibility(View.GONE);

        altitudeUnitView = (TextView) root.findViewById(R.id.altitude_unit);
        speedView = (TextView) root.findViewById(R.id.speed);
        distanceView = (TextView) root.findViewById(R.id.distance);
        humidityView = (TextView) root.findViewById(R.id.humidity);
        altitudeView = (TextView) root.findViewById(R.id.altitude);
        pressureView = (TextView) root.findViewById(R.id.pressure);
        pressureChangeView = (TextView) root.findViewById(R.id.pressure_change);
        sectionTitleView = (TextView) root.findViewById(R.id.updated);
        addressView = (TextView) root.findViewById(R.id.address);
        timeView = (TextView) root.findViewById(R.id.time_view);
        refreshButton = (ImageView) root.findViewById(R.id.refresh_button);

        trendArrowAlt = (ImageView) root.findViewById(R.id.trend_arrow_alt);
        trendContainerAlt = (View) root.findViewById(R.id.trend_container_alt);
        trendValueAlt = (TextView) root.findViewById(R.id.pressure_change_alt);

        footerView = (TextView) root.findViewById(R.id.social_header);





        trendContainerAlt.setVisibility(View.GONE);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // Rotates the button about its own center, with both pivots at 0.5 relative to the view.
        // setRepeatCount(25) means 26 plays of 600 ms each, about 15.6 s of spinning at most.
        refreshAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setDuration(600);
        refreshAnimation.setRepeatCount(25);
        refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                // This is the fallback path that makes the button usable again when no weather
                // result cancels the spin first.
                refreshButton.setEnabled(true);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // A linear interpolator keeps the rotation speed constant, so the repeats join without
        // slowing down.
        refreshAnimation.setInterpolator(getContext(), android.R.interpolator.linear);


        // Without arguments the else branch shows the placeholder and both spinners.
        Bundle args = this.getArguments();
        if (args != null) {
            String address = args.getString("address", "");
            this.address = address;
            showAddress(address);

            // A missing key reads as 0, which is not a flag value, so a bundle without altitude
            // shows an altitude of 0.
            double altitude = args.getDouble("altitude", 0);

            // -9998 and -9999 both skip the value and show the altitude spinner here.
            // showAltitude, by contrast, shows the spinner only for -9998.
            if (altitude != -9998 && altitude != -9999) {
                showAltitude(altitude);
            } else {
                altitudeProgress.setVisibility(View.VISIBLE);
            }

            double pressure = args.getDouble("pressure", 0);
            float calibratedPressure = args.getFloat("calibrated_pressure", 0);
            long calibratedTime = args.getLong("calibrated_pressure_time", 0);

            // Any positive pressure is drawn. A missing key reads 0 and shows the spinner. Exactly
            // -9999 shows neither, and the column stays as the layout left it.
            if (pressure > 0) {
                showPressure(pressure, calibratedPressure, calibratedTime);
            } else if (pressure != -9999){
                pressureProgress.setVisibility(View.VISIBLE);
            }


            // Defaults to online, so a bundle without this key takes the weather-model path.
            boolean isOnline = args.getBoolean("is_online", true);

            // Offline: the data stays visible but faded to 5% alpha, with the empty layout shown
            // over it and the placeholder removed.
            if (!isOnline) {

                dataLayout.setVisibility(View.VISIBLE);
                dataLayout.setAlpha(0.05f);
                emptyLayout.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.GONE);

                // The altitude check is nested, so it runs only when the pressure sensor is also
                // missing. Each missing source has its column faded to 5% alpha and its spinner
                // hidden.
                boolean hasPressure = ((MainActivity) getActivity()).getPressureManager().isSensorAvailable();
                if (!hasPressure) {
                    pressureProgress.setVisibility(View.GONE);
                    pressureContainer.setVisibility(View.VISIBLE);
                    pressureEmptyView.setVisibility(View.VISIBLE);
                    pressureContainer.setAlpha(0.05f);

                    boolean hasAltitude = ((MainActivity) getActivity()).getAltitudeManager().isAvailable();

                    if (!hasAltitude) {
                        altitudeProgress.setVisibility(View.GONE);
                        altitudeContainer.setVisibility(View.VISIBLE);
                        altitudeEmptyView.setVisibility(View.GONE);
                        altitudeContainer.setAlpha(0.05f);
                    }
                }
            } else {
                // Online with a parcelled model draws it at once. Without a model, only the
                // placeholder is shown until showWeather is called.
                LocationData model = (LocationData) args.getParcelable("weather_model");
                if (model != null) {
                    showWeather(model);
                } else {
                    dataLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }

        } else {
            dataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
            pressureProgress.setVisibility(View.VISIBLE);
            altitudeProgress.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            altitudeContainer.setVisibility(View.VISIBLE);
            pressureContainer.setVisibility(View.VISIBLE);
        }

        // The theme is applied after the argument branches, so the visibility changes made above
        // do not affect the colors.
        applyTheme();

        // "font_size_prefs" is "1" for the larger 15 dip address and time text. Any other value
        // gives 12 dip. onResume repeats this step.
        if (androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("font_size_prefs" , "0").equals("1")) {
            addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
    }

    /**
     * Public entry point for the address line. It does nothing while the fragment is detached, so
     * a value sent then is neither drawn nor cached.
     */
    public void showAddress(String address) {

        if (!isAdded()) {
            return;
        }

        addressView.setVisibility(View.VISIBLE);

        // A null address is stored and shown as an empty string, so refreshAll never passes null
        // back in.
        this.address = (address == null) ? "" : address;

        addressView.setText(this.address);

    }

    /**
     * Draws an altitude given in meters, in meters or in feet. Values of -9998 and below are taken
     * as flags, not heights.
     */
    public void showAltitude(double altitude) {

        if (!isAdded()) {
            return;
        }

        // Any value above -9998 counts as a real height, including 0 and negative heights.
        if (altitude > -9998) {

            altitudeEmptyView.setVisibility(View.GONE);
            altitudeProgress.setVisibility(View.GONE);
            altitudeContainer.setAlpha(1f);
            altitudeContainer.setVisibility(View.VISIBLE);
            this.altitude = altitude;

            SpannableStringBuilder altitudeNumber;

            // The altitude unit follows the same "distance_units" int key as visibility: 0 means
            // meters. The key must hold an int.
            boolean isMetric = (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0);

            if (!isMetric) {
                // For example, 100 m becomes 328.08 before formatting.
                altitudeNumber = PressureFormatter.formatValue(altitude * feetPerMeter , 0);
            } else {
                altitudeNumber = PressureFormatter.formatValue(altitude, 0);
            }

            SpannableStringBuilder altitudeText = new SpannableStringBuilder();
            altitudeText.append(altitudeNumber);

            RobotoBoldTypefaceSpan robotoTypefaceSpan = new RobotoBoldTypefaceSpan(getContext());

            altitudeUnitView.setText(isMetric ? getStringOrEmpty(R.string.units_meters) : getStringOrEmpty(R.string.units_feet));

            // For a Chinese locale the unit label is squeezed to 70% width.
            if (getContext() != null && "zh".equals(getContext().getResources().getConfiguration().locale.getLanguage())) {
                altitudeUnitView.setTextScaleX(0.7f);
            }

            // Pads the number with ",0". The pad is drawn transparent and at half size, so it takes
            // up space without being visible.
            altitudeText.append(",0");
            altitudeText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), altitudeNumber.length(), altitudeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The bold face covers both the number and the hidden pad, so the pad is measured in
            // the same font as the digits.
            altitudeText.setSpan(robotoTypefaceSpan, 0, altitudeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            altitudeText.setSpan(new RelativeSizeSpan(0.5f), altitudeNumber.length(), altitudeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            altitudeView.setText(altitudeText);
        } else {

            // Both flag values set "-" and hide the unit. Only -9998 also swaps the value for the
            // spinner; with -9999 the "-" stays visible.
            altitudeView.setText("-");

            if (altitude != -9999) {
                altitudeProgress.setVisibility(View.VISIBLE);
                altitudeView.setVisibility(View.GONE);
            }

            altitudeUnitView.setVisibility(View.GONE);

        }
    }

    /**
     * Draws the current pressure in hPa, converted to the user's unit, along with the trend arrow
     * and the change since the calibrated pressure recorded at time. All three arguments are
     * cached, even for -9999.
     */
    public void showPressure(double pressure, float pressure_calibrated, long time) {

        if (!isAdded()) {
            return;
        }

        // -9999 leaves the container, spinner and value text as they were. The caching, unit label
        // and trend steps below still run.
        if (pressure != -9999) {

            pressureEmptyView.setVisibility(View.GONE);
            pressureProgress.setVisibility(View.GONE);
            pressureContainer.setVisibility(View.VISIBLE);
            pressureContainer.setAlpha(1f);

        }

        RobotoBoldTypefaceSpan robotoTypefaceSpan = new RobotoBoldTypefaceSpan(getContext());

        // Truncates toward zero to one decimal: 1013.27 becomes 10132.7, then 10132, then 1013.2.
        // Both the displayed value and the change are computed from the truncated numbers.
        this.pressure = ((int) (pressure * 10)) / 10.0;
        this.calibratedPressure = ((int) (pressure_calibrated * 10)) / 10f;
        this.pressureTimestamp = time;

        pressureUnitView.setText(PressureSettings.getPressureUnitLabel(getContext()));

        // formatPressure gets a value already converted, so its digits are in the unit whose label
        // was just set.
        SpannableStringBuilder pressureNumber = PressureFormatter.formatPressure(getContext(), UnitConverter.hpaToUserUnit(getContext(), this.pressure));

        SpannableStringBuilder pressureText = new SpannableStringBuilder();
        pressureText.append(pressureNumber);
        pressureText.setSpan(robotoTypefaceSpan, 0, pressureNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last two characters of the formatted number are drawn at half size. This requires
        // the formatted number to have at least two characters.
        pressureText.setSpan(new RelativeSizeSpan(0.5f), pressureNumber.length() - 2, pressureText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (pressure != -9999) {
            pressureView.setText(pressureText);
        }

        // The change is taken in the user's unit. For example, 1013.2 now against 1010.0
        // calibrated gives 3.2 in hPa terms, which shows an up arrow.
        float pressureChangeValue = UnitConverter.hpaToUserUnit(getContext(), this.pressure) - UnitConverter.hpaToUserUnit(getContext(), calibratedPressure);

        // The arrows are updated even when the preference below hides their containers. A later
        // change of that preference then shows arrows that are already correct.
        updateTrendArrows(pressureChangeValue);

        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_pressure_change", true)) {
            // A calibrated value of 0 means there is no reference. A change of 500 or more in the
            // user's unit is treated as out of range. In both cases both containers are hidden and
            // their text is left unchanged.
            if (pressure_calibrated == 0 ||  Math.abs(pressureChangeValue) >= 500) {
                trendContainer.setVisibility(View.GONE);
                trendContainerAlt.setVisibility(View.GONE);
            } else {

                // The larger font setting "1" uses the alternate trend container. Every other
                // value uses the regular one. Only one of the two is visible.
                String fontSize = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("font_size_prefs" , "0");

                if (fontSize.equals("1")) {
                    trendContainerAlt.setVisibility(View.VISIBLE);
                    trendContainer.setVisibility(View.GONE);
                } else {
                    trendContainer.setVisibility(View.VISIBLE);
                    trendContainerAlt.setVisibility(View.GONE);
                }

                // Both texts are always filled, so onResume can switch containers on a font-size
                // change without rebuilding them.
                pressureChangeView.setText(buildTrendText(pressureChangeValue, time));
                trendValueAlt.setText(buildTrendText(pressureChangeValue, time));
            }
        }


    }


    /**
     * Public entry point for a new weather model. It caches the model and redraws temperature,
     * wind speed, visibility and humidity, then the "updated" line. The model must be non-null,
     * because each field renderer reads it.
     */
    public void showWeather(LocationData model) {

        if (!isAdded()) {
            return;
        }

        // Only with a network does the screen leave its empty or placeholder state and stop the
        // refresh spin. Without one the fields are still redrawn underneath whatever state is
        // showing.
        if (DeviceUtils.isNetworkAvailable(getContext())) {
            refreshButton.setVisibility(View.VISIBLE);
            refreshAnimation.cancel();
            refreshButton.clearAnimation();
            refreshButton.setEnabled(true);

            dataLayout.setVisibility(View.VISIBLE);
            dataLayout.setAlpha(1f);
            emptyLayout.setVisibility(View.GONE);
            placeholderView.setVisibility(View.GONE);



        }

        // Stored before drawing, so showModelState and the delayed refresh runnable redraw this
        // same model later.
        this.weatherModel = model;
        showTemperature(model);
        showSpeed(model);
        showDistance(model);
        showHumidity(model);

        // The "updated" text uses the activity's last update date, not the model's, and shows "-"
        // when none is set.
        timeView.setText(buildUpdatedText());
    }

    /**
     * Draws the temperature in Celsius or Fahrenheit. A value below -1000 is taken as "no reading"
     * and shown as a centered bold " -".
     */
    private void showTemperature(LocationData model) {

        if (!isAdded()) {
            return;
        }

        RobotoBoldTypefaceSpan robotoTypefaceSpan = new RobotoBoldTypefaceSpan(getContext());
        RobotoLightTypefaceSpan lightTypefaceSpan = new RobotoLightTypefaceSpan(getContext());

        if (model.getTemperature() < -1000) {

            AlignmentSpan alignmentSpan = new AlignmentSpan() {
                @Override
                public Layout.Alignment getAlignment() {
                    return Layout.Alignment.ALIGN_CENTER;
                }
            };

            // The leading space plus the dash, with center alignment, keep the placeholder roughly
            // where a number would sit.
            SpannableStringBuilder temperatureText = new SpannableStringBuilder(" -");
            temperatureText.setSpan(robotoTypefaceSpan, 0, temperatureText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            temperatureText.setSpan(alignmentSpan, 0, temperatureText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            temperatureView.setText(temperatureText);


        } else {

            ((MainActivity) getActivity()).getAccuracy();

            // Temperature units are a string key, unlike the int keys used for speed and distance.
            // "0" means Celsius.
            boolean isMetric = (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("temperature_units_prefs", "0").equals("0"));

            double temperature = model.getTemperature();

            if (!isMetric) {
                // Fahrenheit conversion: for example, 20 °C times 1.8 plus 32 gives 68 °F.
                temperature = temperature * 1.8 + 32;
            }

            SpannableStringBuilder temperatureNumber = PressureFormatter.formatValue(temperature, 0);
            // The appended ",0" lands inside temperatureNumber. Spans that start at
            // temperatureNumber.length() - 2 therefore cover exactly this pad, and the light
            // typeface span at the builder's end covers an empty range.
            temperatureNumber.append(",0");

            SpannableStringBuilder temperatureText = new SpannableStringBuilder();
            temperatureText.append(temperatureNumber);
            temperatureText.setSpan(robotoTypefaceSpan, 0, temperatureText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("temperature_units_prefs", "0").equals("0")) {
                // The unit label is chosen from the same preference again, so it always agrees
                // with the conversion above.
                temperatureUnitView.setText(R.string.units_celsius);
            } else {
                temperatureUnitView.setText(R.string.units_fahrenheit);
            }

            temperatureText.setSpan(lightTypefaceSpan, temperatureNumber.length(), temperatureText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            temperatureText.setSpan(new RelativeSizeSpan(0.5f), temperatureNumber.length() - 2, temperatureText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Transparent, so the ",0" pad only reserves width and is never seen.
            temperatureText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), temperatureNumber.length() - 2, temperatureNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            temperatureView.setText(temperatureText);
        }

    }

    /**
     * Builds the change text as the absolute change, a space, the unit label, then, in
     * parentheses, the calibration time followed by the calibrated-suffix string. The arrow, not a
     * sign, shows the direction of the change.
     */
    private SpannableStringBuilder buildTrendText(double pressureChangeValue , long time) {

        SpannableStringBuilder finalText = new SpannableStringBuilder();
        finalText.append(PressureFormatter.formatPressure(getContext(), Math.abs(pressureChangeValue)));
        // Taken before anything is appended, so the smaller size starts at the last two characters
        // of the number and runs through the end.
        int smallTextStart = finalText.length() - 2;
        finalText.append(" ");
        finalText.append(PressureSettings.getPressureUnitLabel(getContext()));
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        finalText.append(" (");
        finalText.append(formatDate(time));
        finalText.append(getStringOrEmpty(R.string.pressure_change_calibrated));
        finalText.append(")");

        // Everything from the number's last two characters to the closing ")" is drawn at 75%
        // size.
        finalText.setSpan(new RelativeSizeSpan(0.75f), smallTextStart, finalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // finalText.length() - 2 is the character just before ")". That is the last character of
        // the calibrated-suffix string, or of the date when the string is empty. This character
        // alone is enlarged to 1.4x and colored opaque red.
        finalText.setSpan(new RelativeSizeSpan(1.4f), finalText.length() - 2, finalText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.setSpan(new ForegroundColorSpan(0xffff0000), finalText.length() - 2, finalText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return finalText;
    }

    /**
     * Draws the wind speed, treating the model value as km/h. A value below -1000 is shown as the
     * centered " -" placeholder.
     */
    private void showSpeed(LocationData model) {

        if (!isAdded()) {
            return;
        }

        RobotoBoldTypefaceSpan robotoTypefaceSpan = new RobotoBoldTypefaceSpan(getContext());

        if (model.getWindSpeed() < -1000) {

            AlignmentSpan alignmentSpan = new AlignmentSpan() {
                @Override
                public Layout.Alignment getAlignment() {
                    return Layout.Alignment.ALIGN_CENTER;
                }
            };


            SpannableStringBuilder speedText = new SpannableStringBuilder(" -");
            speedText.setSpan(robotoTypefaceSpan, 0, speedText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            speedText.setSpan(alignmentSpan, 0, speedText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            speedView.setText(speedText);


        } else {
            ((MainActivity) getActivity()).getAccuracy();

            double speed;

            // "speed_units" is an int key: 0 means km/h, 1 mph, 2 m/s, and anything else knots.
            // For example, 36 km/h gives 22.37 mph, 10.0 m/s or 19.44 kn.
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("speed_units", 0) == 0) {
                speed = model.getWindSpeed();
            } else {
                speed = (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("speed_units", 0) == 1) ?
                        model.getWindSpeed() *  milesPerKilometer : PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("speed_units", 0) == 2 ?
                        model.getWindSpeed() * metersPerSecondPerKmh  : model.getWindSpeed() * knotsPerKmh;
            }


            // Speed and distance are formatted with 1 as the second argument of formatValue, where
            // altitude and temperature pass 0.
            SpannableStringBuilder speedNumber = PressureFormatter.formatValue(speed , 1);

            SpannableStringBuilder speedText = new SpannableStringBuilder();

            // getPaint() returns the view's own paint, so halving the text size here makes the
            // measurement below use half-size glyphs. The original size is restored before the
            // text is set.
            float unitTextSize = speedView.getTextSize();
            speedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (unitTextSize * 0.5));

            Rect speedBounds = new Rect();
            Paint speedPaint = speedView.getPaint();

            String unitString;

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("speed_units", 0) == 0) {
                // String concatenation turns speedNumber into plain text, so any spans formatValue
                // attached are lost. The spans below are applied to speedText afresh.
                speedText.append(speedNumber + " " + getStringOrEmpty(R.string.units_kmh));
                unitString = getStringOrEmpty(R.string.units_kmh);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("speed_units", 0) == 1) {
                speedText.append(speedNumber + " " + getString(R.string.units_mph));
                unitString = getString(R.string.units_mph);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("speed_units", 0) == 2) {
                speedText.append(speedNumber + " " + getString(R.string.units_ms));
                unitString = getString(R.string.units_ms);
            } else {
                speedText.append(speedNumber + " " + getString(R.string.units_knots));
                unitString = getString(R.string.units_knots);
            }

            speedPaint.getTextBounds(unitString, 0, unitString.length(), speedBounds);

            int unitWidth = speedBounds.width();
            speedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);
            // The left padding equals the unit's width at half size, which shifts the whole line
            // right by about that width.
            speedView.setPadding(unitWidth, 0, 0, 0);

            RobotoLightTypefaceSpan lightTypefaceSpan = new RobotoLightTypefaceSpan(getContext());
            // Bold for the number, light for the space and the unit.
            speedText.setSpan(robotoTypefaceSpan, 0, speedNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            speedText.setSpan(lightTypefaceSpan, speedNumber.length(), speedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The smaller size starts at the number's last two characters and runs through the
            // unit. It is 60% for a Chinese locale and 75% otherwise. The flags value 0 gives the
            // span no special insert behavior.
            speedText.setSpan((getContext() != null && "zh".equals(getContext().getResources().getConfiguration().locale.getLanguage())) ?
                    new RelativeSizeSpan(0.6f) : new RelativeSizeSpan(0.75f), speedNumber.length() - 2, speedText.length(), 0);

            speedView.setText(speedText);
        }

    }

    /**
     * Draws the humidity as the model value followed by " %". A value below -1000 is shown as the
     * centered " -" placeholder.
     */
    private void showHumidity(LocationData model) {

        if (!isAdded()) {
            return;
        }

        RobotoBoldTypefaceSpan robotoTypefaceSpan = new RobotoBoldTypefaceSpan(getContext());

        if (model.getHumidity() < -1000) {

            AlignmentSpan alignmentSpan = new AlignmentSpan() {
                @Override
                public Layout.Alignment getAlignment() {
                    return Layout.Alignment.ALIGN_CENTER;
                }
            };


            SpannableStringBuilder humidityText = new SpannableStringBuilder(" -");
            humidityText.setSpan(robotoTypefaceSpan, 0, humidityText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            humidityText.setSpan(alignmentSpan, 0, humidityText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            humidityView.setText(humidityText);


        } else {
            // The number is taken from the value's default string form, with no unit conversion
            // and no formatter.
            String humidityString = "" + model.getHumidity();

            SpannableStringBuilder humidityText = new SpannableStringBuilder();
            humidityText.append(humidityString + " %");
            // This follows the speed and distance steps: measure "%" at half size, restore the
            // size, and pad the left edge by that width.
            float unitTextSize = humidityView.getTextSize();
            humidityView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(unitTextSize * 0.5));
            Rect bounds = new Rect();
            Paint paint = humidityView.getPaint();
            paint.getTextBounds("%", 0, 1, bounds);
            int width = bounds.width();
            humidityView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);
            humidityView.setPadding(width, 0, 0, 0);

            RobotoLightTypefaceSpan lightTypefaceSpan = new RobotoLightTypefaceSpan(getContext());

            humidityText.setSpan(robotoTypefaceSpan, 0, humidityString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            humidityText.setSpan(lightTypefaceSpan, humidityString.length(), humidityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Only the " %" part is reduced to 75%. Unlike speed and distance, the digits keep
            // full size.
            humidityText.setSpan(new RelativeSizeSpan(0.75F), humidityString.length(), humidityText.length(), 0);


            humidityView.setText(humidityText);
        }

    }

    /**
     * Hides both arrows when the change is strictly between -0.05 and 0.05. At exactly 0.05 the
     * arrow shows up, and at exactly -0.05 it shows down.
     */
    private void updateTrendArrows(float change) {
        if (change < 0.05 && change > -0.05) {
            trendArrow.setVisibility(View.GONE);
            trendArrowAlt.setVisibility(View.GONE);
        } else {
            trendArrow.setVisibility(View.VISIBLE);
            trendArrowAlt.setVisibility(View.VISIBLE);

            // Zero never reaches this line, so every change that gets here is clearly up or down.
            int resource = change > 0f ? R.drawable.arrow_up : R.drawable.arrow_down;

            trendArrow.setImageResource(resource);
            trendArrowAlt.setImageResource(resource);
        }

    }

    /**
     * Draws the visibility distance, treating the model value as kilometers. A value below -1000
     * is shown as the centered " -" placeholder.
     */
    private void showDistance(LocationData model) {

        if (!isAdded()) {
            return;
        }

        RobotoBoldTypefaceSpan robotoTypefaceSpan = new RobotoBoldTypefaceSpan(getContext());

        if (model.getVisibility() < -1000) {

            AlignmentSpan alignmentSpan = new AlignmentSpan() {
                @Override
                public Layout.Alignment getAlignment() {
                    return Layout.Alignment.ALIGN_CENTER;
                }
            };


            SpannableStringBuilder distanceText = new SpannableStringBuilder(" -");
            distanceText.setSpan(robotoTypefaceSpan, 0, distanceText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            distanceText.setSpan(alignmentSpan, 0, distanceText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            distanceView.setText(distanceText);


        } else {
            ((MainActivity) getActivity()).getAccuracy();

            double distance;

            // "distance_units" 0 keeps kilometers. Any other int converts to miles: for example,
            // 10 km times 1000 times milesPerMeter is about 6.21 mi.
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0) {
                distance = model.getVisibility();
            } else {
                // The float cast rounds the miles to single precision before they are formatted.
                distance = (float) (model.getVisibility() * 1000 * milesPerMeter);
            }

            SpannableStringBuilder distanceNumber = PressureFormatter.formatValue(distance, 1);

            SpannableStringBuilder distanceText = new SpannableStringBuilder();

            float unitTextSize = distanceView.getTextSize();
            distanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (unitTextSize * 0.5));

            Rect distanceBounds = new Rect();
            Paint distancePaint = distanceView.getPaint();

            // The km or miles label is chosen three times from the same preference, for the text
            // and for both arguments of the measurement. All three must agree, or the padding
            // would be measured against the wrong unit.
            distanceText.append(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0 ? distanceNumber + " " + getString(R.string.units_km)
                    : distanceNumber + " " + getString(R.string.units_miles));
            distancePaint.getTextBounds(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0 ? getString(R.string.units_km)
                    : getString(R.string.units_miles), 0, PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0) == 0 ? getString(R.string.units_km).length()
                    : getString(R.string.units_miles).length(), distanceBounds);
            int unitWidth = distanceBounds.width();
            distanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);
            distanceView.setPadding(unitWidth, 0, 0, 0);

            RobotoLightTypefaceSpan lightTypefaceSpan = new RobotoLightTypefaceSpan(getContext());

            distanceText.setSpan(robotoTypefaceSpan, 0, distanceNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            distanceText.setSpan(lightTypefaceSpan, distanceNumber.length(), distanceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // As with speed, the last two characters of the number and the unit are drawn at 75%.
            distanceText.setSpan(new RelativeSizeSpan(0.75F), distanceNumber.length() - 2, distanceText.length(), 0);

            distanceView.setText(distanceText);
        }

    }

    /**
     * Redraws the weather area from the activity's weather flag and the cached model. With the
     * flag set and a model cached, this is exactly showWeather, and the method returns early.
     */
    private void showModelState() {
        boolean showAddress = ((MainActivity) getActivity()).isWeatherEnabled();

        if (showAddress) {
            if (weatherModel != null) {
                showWeather(weatherModel);
                return;
            } else {
                // The weather is enabled but no model has arrived yet, so only the placeholder is
                // shown.
                dataLayout.setVisibility(View.GONE);
                dataLayout.setAlpha(1f);
                emptyLayout.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
            }

        } else {
            // The weather is disabled: the data is faded behind the empty layout, as in the
            // offline start-up state.
            dataLayout.setVisibility(View.VISIBLE);
            dataLayout.setAlpha(0.05f);
            emptyLayout.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }

        // Every path that does not return early hides the refresh button. It comes back only
        // through showWeather with a network.
        refreshButton.setVisibility(View.GONE);
    }


    /**
     * Redraws the pressure column from the activity's pressure flag and the cached values. A
     * disabled column is faded to 5% alpha with its empty view shown.
     */
    private void showPressureState() {
        boolean showPressure = ((MainActivity) getActivity()).isPressureEnabled();

        if (showPressure) {


            if (pressure > 0) {
                // Passes the cached, already truncated values back through showPressure, so the
                // trend and text rules are applied again.
                showPressure(pressure , calibratedPressure , pressureTimestamp);
            } else {
                pressureProgress.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the column's space in the layout while the spinner shows. The
                // altitude column uses GONE instead.
                pressureContainer.setVisibility(View.INVISIBLE);
                pressureEmptyView.setVisibility(View.INVISIBLE);
                pressureContainer.setAlpha(1f);
            }


        } else {
            pressureProgress.setVisibility(View.GONE);
            pressureContainer.setVisibility(View.VISIBLE);
            pressureEmptyView.setVisibility(View.VISIBLE);
            pressureContainer.setAlpha(0.05f);
        }
    }


    /**
     * Redraws the altitude column the same way from the activity's altitude flag. Only a cached
     * altitude above 0 is redrawn; 0 or below shows the spinner.
     */
    private void showAltitudeState() {
        boolean showAltitude = ((MainActivity) getActivity()).isAltitudeEnabled();

        if (showAltitude) {
                if (altitude > 0) {
                    showAltitude(altitude);
                } else {
                    altitudeProgress.setVisibility(View.VISIBLE);
                    altitudeContainer.setVisibility(View.GONE);
                    altitudeEmptyView.setVisibility(View.GONE);
                    altitudeContainer.setAlpha(1f);
                }

        } else {
            altitudeProgress.setVisibility(View.GONE);
            altitudeContainer.setVisibility(View.VISIBLE);
            altitudeEmptyView.setVisibility(View.VISIBLE);
            altitudeContainer.setAlpha(0.05f);
        }
    }

    /**
     * Redraws all four areas in turn from cached state. It runs from onResume and from refresh
     * when no elevation request is sent. A null cached address is shown as "".
     */
    public void refreshAll() {
        showModelState();
        showPressureState();
        showAltitudeState();
        showAddress(address);

    }



    /**
     * Returns null while the fragment is detached, and buildUpdatedText then shows "-".
     */
    private Date getLastUpdateDate() {

        if (isAdded() && getActivity() != null) {
            return  ((MainActivity) getActivity()).getLastUpdateDate();
        }

        return null;
    }

    /**
     * Fills the weather_updated format string with the formatted last update time, or "-" when
     * there is none. getContext() must be non-null here; showWeather's isAdded check ensures that.
     */
    private SpannableStringBuilder buildUpdatedText() {

        String time = "-";

        if (getLastUpdateDate() != null) {
            time = formatDate(getLastUpdateDate().getTime());
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(getContext().getString(R.string.weather_updated, time));

        return builder;
    }

    /**
     * Inflates the layout with attachToRoot set to false, so the fragment manager attaches it.
     * bindViews then sets every view field from this root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root;

        root = (ViewGroup) inflater.inflate(R.layout.fragment_weather, container, false);

        bindViews(root);

        return root;
    }

    /**
     * When the screen returns, the method first settles which trend container is visible, then
     * redraws everything and reapplies the theme and the address and time font size. This picks up
     * preference changes made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();

        // If the trend display was turned off, both containers are hidden before refreshAll.
        // showPressure hides them again only when the preference is on, so they stay hidden.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_pressure_change", true)) {
            trendContainer.setVisibility(View.GONE);
            trendContainerAlt.setVisibility(View.GONE);

        } else if (trendContainerAlt.getVisibility() == View.VISIBLE || trendContainer.getVisibility() == View.VISIBLE) {
            // The swap happens only when a trend was already showing. This keeps a hidden trend,
            // with no reference or an out-of-range change, from appearing just because the font
            // size changed.
            String fontSize = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("font_size_prefs", "0");

            if (fontSize.equals("1")) {
                trendContainerAlt.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);
            } else {
                trendContainer.setVisibility(View.VISIBLE);
                trendContainerAlt.setVisibility(View.GONE);
            }
        }


        // refreshAll may call showPressure, which sets the trend visibility again from the
        // preferences. applyTheme comes after it and recolors everything.
        refreshAll();
        applyTheme();

        if (androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("font_size_prefs" , "0").equals("1")) {
            addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
    }

    /**
     * Returns "" while detached, because getContext() is null then and getString would fail.
     */
    public String getStringOrEmpty(int stringId) {
        if (isAdded()) {
            return getContext().getString(stringId);
        }

        return "";
    }

    /**
     * From API 24 the first entry of the configuration's locale list is used. Older versions read
     * the single deprecated locale field.
     */
    public Locale getLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return getResources().getConfiguration().locale;
        }
    }

    /**
     * Formats a millisecond timestamp as a date plus the locale's medium time. "date_format_prefs"
     * "1", "2" and "3" give month-day-year, day-month-year and year-month-day. Any other value
     * keeps the locale's short date.
     */
    public String formatDate(long dateTaken) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTaken);

        String dayString = "";
        String monthString = "";

        // Days below 10 get a leading zero: day 5 becomes "05".
        if (cal.get(Calendar.DATE) > 9) {
            dayString = cal.get(Calendar.DATE) + "";
        } else {
            dayString = "0" + cal.get(Calendar.DATE);
        }

        // Calendar.MONTH counts from 0, so 1 is added before padding: index 0 becomes "01".
        if (cal.get(Calendar.MONTH) + 1 > 9) {
            monthString = (cal.get(Calendar.MONTH) + 1) + "";

        } else {
            monthString = "0" + (cal.get(Calendar.MONTH) + 1);

        }

        String yearString = cal.get(Calendar.YEAR) + "";
        String dateSeparator = ".";

        // getDateSeparator throws when the short date has no non-digit character. The exception is
        // caught here, and "." stays as the separator.
        try {
            dateSeparator = getDateSeparator();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        String dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale()).format(new Date(dateTaken));

        switch (androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("date_format_prefs", "0")) {
            case "1":
                dateFormat = monthString + dateSeparator + dayString + dateSeparator + yearString;
                break;
            case "2":
                dateFormat = dayString + dateSeparator + monthString + dateSeparator + yearString;
                break;
            case "3":
                dateFormat = yearString + dateSeparator + monthString + dateSeparator + dayString;
                break;
        }

        // A space and the locale's medium time form are always appended after the date part,
        // whichever date layout was chosen.
        return dateFormat + " " + DateFormat.getTimeInstance(DateFormat.MEDIUM, getLocale()).format(new Date(dateTaken));

    }

    /**
     * Formats today's date in the locale's short style, removes every digit and keeps the first
     * remaining character. A short date with "/" between its fields gives "/". substring(0, 1)
     * throws if nothing but digits remains, which formatDate catches.
     */
    public String getDateSeparator() {
        return DateFormat.getDateInstance(DateFormat.SHORT, getLocale()).format(new Date()).replaceAll("[0-9]", "").substring(0, 1);
    }
}
