/*
 * Shows the current altitude as a formatted number with a unit label and as three rotating dial
 * hands, plus an address line. Callers pass each reading to setAltitude, which stores it and runs
 * showAltitude on the UI thread. showAltitude switches between the loading spinner and the text,
 * converts to feet when the "distance_units" preference asks for it, and then calls animateDials,
 * which turns the hands and saves the rounded value. bindViews runs from onCreateView and restores
 * the last reading from the arguments or from that saved value. onResume reapplies the unit icon,
 * the faded state and the theme.
 */
package app.altimeter;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import androidx.fragment.app.Fragment;

import app.dialog.InfoDialogFragment;
import app.pressure.PressureFormatter;
import app.pressure.RobotoBoldTypefaceSpan;

import com.dranotia.barometer.R;
import com.dranotia.barometer.activities.MainActivity;

public class AltimeterFragment extends Fragment {

    private ImageView tenThousandsHand, thousandsHand, hundredsHand;
    /**
     * Last target angle in degrees given to each hand; the next animation starts from here, so
     * hands turn on from where they stopped instead of snapping back to zero.
     */
    private float tenThousandsAngle, thousandsAngle, hundredsAngle;
    private final double feetPerMeter = 3.280839895;
    private final double milesPerMeter = 0.000621371192;
    private View headerView;
    private TextView altitudeText, addressText, unitText;
    private View altitudeCard;
    private ProgressBar loadingSpinner;
    private ImageView unitIcon;
    private ImageView themeIcon;
    private ProgressBar helpProgressBar;
    private String address = "";
    /**
     * Last value passed to setAltitude; it starts at -9998, the sentinel that showAltitude treats
     * as still loading.
     */
    private double altitude = -9998;
    /**
     * True once the text has replaced the spinner; the -9998 sentinel clears it so the next value
     * reveals the text again.
     */
    private boolean hasAltitude;
    private final float dimAlpha = 0.05f;
    private final float fullAlpha = 1;

    /**
     * Each hand turns at a fixed rate per unit. For 1234 the ten-thousands hand goes to 4.44°, the
     * thousands hand to 44.42° and the hundreds hand to 234 × 0.36 = 84.24°, so they make a full
     * turn every 100000, 10000 and 1000 units. With instant set, each animation lasts 1 ms.
     */
    private void animateDials(int altitude, boolean instant) {
        // Saved synchronously so that bindViews can restore the dial when the fragment has no
        // arguments.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putInt("altimeter_altitude", altitude).commit();

        // abs keeps the hundreds angle positive for negative input: -50 gives 50, which is 18°.
        int hundreds = Math.abs(altitude % 1000);
        float tenThousandsTarget = (float) (altitude * 0.0036);
        RotateAnimation tenThousandsRotation = new RotateAnimation(tenThousandsAngle, tenThousandsTarget, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        tenThousandsRotation.setDuration(instant ? 1 : 500);
        // Fill-after keeps the hand at its final angle once the animation ends.
        tenThousandsRotation.setFillAfter(true);
        tenThousandsHand.startAnimation(tenThousandsRotation);
        float thousandsTarget = (float) (altitude * 0.036);
        RotateAnimation thousandsRotation = new RotateAnimation(thousandsAngle, thousandsTarget, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        thousandsRotation.setDuration(instant ? 1 : 500);
        thousandsRotation.setFillAfter(true);
        thousandsHand.startAnimation(thousandsRotation);
        float hundredsTarget = hundreds * 0.36f;
        RotateAnimation hundredsRotation = new RotateAnimation(hundredsAngle, hundredsTarget, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hundredsRotation.setDuration(instant ? 1 : 500);
        hundredsRotation.setFillAfter(true);
        hundredsHand.startAnimation(hundredsRotation);
        tenThousandsAngle = tenThousandsTarget;
        thousandsAngle = thousandsTarget;
        hundredsAngle = hundredsTarget;
    }

    /**
     * Updates the text, the unit label and the dials for one value; it touches views, so it must
     * run on the UI thread, which setAltitude arranges.
     */
    private void showAltitude(double altitude) {

        // Runnables posted by setAltitude may run after the fragment has been detached, when its
        // views and context are no longer usable.
        if (!isAdded())
            return;

        // The first call reveals the text even for a sentinel; the -9998 branch below then hides
        // it again.
        if (!hasAltitude) {
            hasAltitude = true;
            loadingSpinner.setVisibility(View.GONE);
            altitudeText.setVisibility(View.VISIBLE);
            unitText.setVisibility(View.VISIBLE);
        }

        if (hasAltitude) {

            // -9999 and -9998 mark an unavailable altitude
            if (altitude == -9999 || altitude == -9998) {
                altitudeText.setText("-");
                // -9999 leaves the dash visible, while -9998 goes back to the spinner and clears
                // hasAltitude.
                if (altitude != -9999) {
                    hasAltitude = false;
                    loadingSpinner.setVisibility(View.VISIBLE);
                    altitudeText.setVisibility(View.GONE);
                }
                unitText.setVisibility(View.GONE);
            } else {
                // Negative, zero and NaN values all show as 0.
                if (!(altitude > 0))
                    altitude = 0;
                ((MainActivity) getActivity()).onAltitudeShown();
                int units = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0);
                // Any non-zero units preference switches to feet: 100 m becomes 328.08 ft.
                if (units != 0)
                    altitude *= feetPerMeter;
                SpannableStringBuilder s = PressureFormatter.formatValue(altitude, 0);
                SpannableStringBuilder str = new SpannableStringBuilder();
                units = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0);
                str.append(s);
                String unitName = resourceText(units == 0 ? R.string.altimeter_unit : R.string.altimeter_unit_ft);
                unitText.setText(unitName);
                str.setSpan(new RobotoBoldTypefaceSpan(getContext()), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                altitudeText.setText(str);
                // The dials and the saved value use the displayed unit, rounded: 328.08 becomes
                // 328.
                animateDials((int) Math.round(altitude), false);
            }
        }
    }

    /**
     * Looks up the views, wires the help clicks and restores the last reading, either from the
     * arguments or from the value saved by animateDials.
     */
    private void bindViews(View v) {

        headerView = v.findViewById(R.id.header);
        themeIcon = v.findViewById(R.id.themeIcon);

        altitudeCard = v.findViewById(R.id.card);
        loadingSpinner = v.findViewById(R.id.spinner);
        helpProgressBar = v.findViewById(R.id.helpProgress);
        altitudeText = v.findViewById(R.id.altitude);
        addressText = v.findViewById(R.id.address);
        unitText = v.findViewById(R.id.unit);
        unitIcon = v.findViewById(R.id.unitRadioButton);
        tenThousandsHand = v.findViewById(R.id.hand1);
        thousandsHand = v.findViewById(R.id.hand2);
        hundredsHand = v.findViewById(R.id.hand3);

        unitIcon.setColorFilter(getResources().getColor(R.color.solidAccent), PorterDuff.Mode.MULTIPLY);

        helpProgressBar.setOnClickListener(v12 -> {
            showHelpDialog();
        });

        // Tapping the number opens help only while the help indicator is showing.
        altitudeText.setOnClickListener(v1 -> {
            if (helpProgressBar.getVisibility() == View.VISIBLE) {
                showHelpDialog();
            }
        });

        Bundle b = getArguments();
        if (b != null) {
            double alt = b.getDouble("altitude", -9998);
            // Values at or below -100, which includes both sentinels, skip the instant dial jump;
            // setAltitude still runs, so a sentinel still shows the spinner or the dash.
            if (alt > -100) {
                animateDials((int) Math.round(alt), true);
            }
            setAltitude(alt, false, false);
            setAddress(b.getString("address", ""));
        } else {
            int alt = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("altimeter_altitude", 0);
            // 0 is also the default when nothing was saved, so it skips the animation.
            if (alt != 0) {
                animateDials(alt, false);
            }
        }

        applyTheme();
    }

    /**
     * Colors the views for the "theme_prefs" values "0", "1" or "2"; any other value leaves the
     * current colors as they are.
     */
    private void applyTheme() {
        String theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("theme_prefs", "0");
        switch (theme) {
            case "1":
                unitIcon.setColorFilter(getResources().getColor(R.color.solidLight), PorterDuff.Mode.MULTIPLY);
                altitudeText.setTextColor(getResources().getColor(R.color.solidLight));
                addressText.setTextColor(getResources().getColor(R.color.solidLight));
                unitText.setTextColor(getResources().getColor(R.color.solidLight));
                headerView.setBackgroundColor(getResources().getColor(R.color.darkAccent));
                themeIcon.setVisibility(View.VISIBLE);
                loadingSpinner.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.solidLight), PorterDuff.Mode.MULTIPLY);
                helpProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.solidLight), PorterDuff.Mode.MULTIPLY);
                break;
            case "2":
                unitIcon.setColorFilter(getResources().getColor(R.color.solidLight), PorterDuff.Mode.MULTIPLY);
                altitudeText.setTextColor(getResources().getColor(R.color.solidLight));
                addressText.setTextColor(getResources().getColor(R.color.solidLight));
                unitText.setTextColor(getResources().getColor(R.color.solidLight));
                headerView.setBackgroundColor(getResources().getColor(R.color.solidBase));
                themeIcon.setVisibility(View.GONE);
                loadingSpinner.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.solidLight), PorterDuff.Mode.MULTIPLY);
                helpProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.solidLight), PorterDuff.Mode.MULTIPLY);
                break;
            case "0":
                unitIcon.setColorFilter(getResources().getColor(R.color.solidAccent), PorterDuff.Mode.MULTIPLY);
                altitudeText.setTextColor(getResources().getColor(R.color.solidAccent));
                addressText.setTextColor(getResources().getColor(R.color.solidBase));
                unitText.setTextColor(getResources().getColor(R.color.solidAccent));
                headerView.setBackgroundColor(getResources().getColor(R.color.lightAccent));
                themeIcon.setVisibility(View.GONE);
                loadingSpinner.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.solidBase), PorterDuff.Mode.MULTIPLY);
                helpProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.solidBase), PorterDuff.Mode.MULTIPLY);
                break;
        }
    }

    /**
     * Fading dims the content to 0.05 alpha and makes altitudeCard visible; unfading hides the
     * card again and redraws the stored altitude.
     */
    private void setContentFaded(boolean faded) {
        loadingSpinner.setAlpha(faded ? dimAlpha : fullAlpha);
        altitudeText.setAlpha(faded ? dimAlpha : fullAlpha);
        addressText.setAlpha(faded ? dimAlpha : fullAlpha);
        unitText.setAlpha(faded ? dimAlpha : fullAlpha);
        unitIcon.setAlpha(faded ? dimAlpha : fullAlpha);
        tenThousandsHand.setAlpha(faded ? dimAlpha : fullAlpha);
        thousandsHand.setAlpha(faded ? dimAlpha : fullAlpha);
        hundredsHand.setAlpha(faded ? dimAlpha : fullAlpha);
        altitudeCard.setVisibility(faded ? View.VISIBLE : View.INVISIBLE);
        if (!faded) {
            setAltitude(altitude, false, false);
        }
    }

    /**
     * Ignored while the fragment is not added; a null address is shown as an empty string.
     */
    public void setAddress(String address) {
        if (!isAdded())
            return;
        addressText.setVisibility(View.VISIBLE);
        this.address = address == null ? "" : address;
        addressText.setText(this.address);
    }

    /**
     * Stores the value first so that onResume and setContentFaded can redraw it, then shows it on
     * the UI thread, after a 500 ms delay when animate is set.
     */
    public void setAltitude(double altitude, boolean animate, boolean atStartup) {

        this.altitude = altitude;

        if (animate) {
            // The no-argument Handler uses the calling thread's looper, so the delayed show runs
            // on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAltitude(altitude);
                }
            }, 500);
        } else {
            // Nothing is shown while there is no activity; the stored value can still be redrawn
            // later by onResume or setContentFaded.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAltitude(altitude);
                    }
                });
            }
        }
    }

    /**
     * Fades the content whenever MainActivity reports that no altitude is available.
     */
    public void updateContentVisibility() {
        setContentFaded(!((MainActivity) getActivity()).isAltitudeAvailable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_altitude, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only positive values are redrawn here; sentinels and 0 wait for the next setAltitude.
        if (altitude > 0) {
            showAltitude(altitude);
        }

        int units = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("distance_units", 0);

        // The icon image follows the units preference, where 0 is the unconverted unit.
        if (units == 0) {
            unitIcon.setImageResource(R.drawable.ic_radio_button_checked_blue_24dp);
        } else {
            unitIcon.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        }

        updateContentVisibility();
        applyTheme();
    }

    public void showHelpProgress() {
        // The help indicator stays hidden while the loading spinner is visible.
        if (loadingSpinner.getVisibility() != View.VISIBLE) {
            helpProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns "" when the fragment is not added, because getContext() has no context to give then.
     */
    public String resourceText(int resId) {
        if (isAdded()) {
            return getContext().getString(resId);
        }
        return "";
    }

    public void hideHelpProgress() {
        // The null check lets this run before onCreateView has bound the views.
        if (helpProgressBar != null) {
            helpProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception from building or showing the dialog, such as one caused by a null activity, is
     * printed and swallowed.
     */
    public void showHelpDialog() {
        try {
            Bundle b = new Bundle();
            b.putInt("type", 2);
            b.putInt("scrollTo", 0);
            InfoDialogFragment myDialogFragment = new InfoDialogFragment();
            myDialogFragment.setArguments(b);
            myDialogFragment.show(getActivity().getSupportFragmentManager(), "HelpDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
