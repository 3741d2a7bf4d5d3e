/*
 * Builds one information dialog whose visible section and text depend on the integer "type"
 * argument, handled for values 1 to 7, with colours taken from the "theme_prefs" preference and
 * extras from premium state. onCreateDialog inflates a single shared layout, shows the premium
 * container with an optional delayed scroll, applies theme colours, then a switch reveals the
 * section for the type and fills it with unit-dependent strings from shared preferences. Types 6
 * and 7 can request location permission; doing so sets permissionRequested, and onResume closes
 * the dialog once either location permission is granted. Other type values show only the shared
 * parts of the layout.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;

import app.config.DeviceUtils;
import app.pressure.PressureCalculator;
import app.pressure.PressureSettings;
import app.pressure.UnderlinedClickSpan;
import app.pressure.ViewColorUtils;

/**
 * Information dialog: its content depends on the "type" argument.
 */
public class InfoDialogFragment extends DialogFragment {

    /**
     * Set only when this dialog itself starts a location permission request, so onResume does not
     * close a dialog that merely opened while permission was already granted.
     */
    private boolean permissionRequested = false;

    /**
     * Passes the click on to the location permission request.
     */
    public static void handlePermissionClick(InfoDialogFragment fragment, View v) {
        // Static entry point used by the type 7 click listener; it forwards to the private request
        // method.
        fragment.requestLocationPermission(v);
    }

    /**
     * Produces two bold-labelled paragraphs, each preceded by two line breaks, of the form "<b>" +
     * value + mode name + "</b>" + that mode's explanation.
     */
    private Spanned buildInfoText() {
        String bold = getString(R.string.value);
        String normalized = getString(R.string.pressure_normalized);
        String absolute = getString(R.string.pressure_absolute);

        String htmlSnippet = "<br/><br/>"
            + "<b>" + bold + normalized + "</b>" + getString(R.string.pressure_normalized_info)
            + "<br/><br/>"
            + "<b>" + bold + absolute + "</b>" + getString(R.string.pressure_absolute_info);

        return fromHtmlCompat(htmlSnippet);
    }

    /**
     * Builds the text with small inline icons in place of the "GREAT" and "SAVE" markers.
     */
    private Spanned buildLabelWithIcons(Context context, int iconRes, int iconColor) {
        String full = context.getString(R.string.pressure_units);
        // Converts 15 dp to pixels for the icon bounds; at a display density of 2.0 this gives 30
        // px.
        int iconSizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics());

        SpannableStringBuilder sb = new SpannableStringBuilder();

        // The GREAT position is taken from the original text, where it equals the position of its
        // one-letter replacement "B" unless SAVE appears earlier in the string.
        int gIdx = full.indexOf("GREAT");
        String afterG = full.replace("GREAT", "B");
        // SAVE is searched only after GREAT has been shortened to one character, so its index
        // matches the final text; e.g. "x GREAT y SAVE" gives gIdx 2, then "x B y SAVE" gives sIdx
        // 6, and the cleaned "x B y S" gets image spans over characters 2 and 6.
        int sIdx = afterG.indexOf("SAVE");
        String cleaned = afterG.replace("SAVE", "S");
        sb.append(cleaned);

        // A marker that is missing (index -1) or at position 0 gets no icon, and its replacement
        // letter stays visible as plain text.
        if (gIdx > 0) {
            Drawable dG = context.getResources().getDrawable(iconRes);
            // An alpha of 179 out of 255 is about 70% opacity, the same fade getDrawableWithAlpha
            // applies.
            dG.setAlpha(179);
            dG.setBounds(0, 0, iconSizePx, iconSizePx);
            // The span covers exactly the one replacement character, so that letter is drawn as
            // the icon.
            sb.setSpan(new ImageSpan(dG, ImageSpan.ALIGN_BOTTOM),
                    gIdx, gIdx + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (sIdx > 0) {
            // The second icon is always the eye drawable, tinted with iconColor instead of being
            // faded.
            Drawable dS = context.getResources().getDrawable(R.drawable.ic_eye);
            DrawableCompat.setTint(dS, iconColor);
            dS.setBounds(0, 0, iconSizePx, iconSizePx);
            sb.setSpan(new ImageSpan(dS, ImageSpan.ALIGN_BOTTOM),
                    sIdx, sIdx + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return sb;
    }

    /**
     * Helper: fromHtml that also works before API 24.
     */
    public static Spanned fromHtmlCompat(String html) {
        // On API 24 and later the flags overload is used in the legacy mode, which keeps the
        // older parsing behaviour. Older platforms only have the single-argument Html.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return HtmlUtils.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Returns the drawable with alpha=179 (70% opacity).
     */
    private Drawable getDrawableWithAlpha(int resId) {
        Drawable d = getResources().getDrawable(resId);
        d.setAlpha(179);
        return d;
    }

    /**
     * Sprawdza czy aplikacja ma uprawnienia lokalizacyjne.
     */
    private boolean hasLocationPermission(Context context) {
        // Either coarse or fine location counts as granted.
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission(View v) {
        // Requests fine and coarse location together with request code 108; the grant is picked up
        // later in onResume through permissionRequested.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{"android.permission.ACCESS_FINE_LOCATION",
                             "android.permission.ACCESS_COARSE_LOCATION"}, 108);
        permissionRequested = true;
    }

    // -------------------------------------------------------------------------
    // Colours the unit buttons and sets the label with icons
    private void styleUnitButtons(View unitsContainer, String theme, int defaultColor) {
        int iconColor = defaultColor;
        int textColor;
        // Theme "0" uses semi-transparent black for both the button text and the eye icon; every
        // other theme gets yellow text while the icon keeps the colour passed in.
        if ("0".equals(theme)) {
            textColor = getResources().getColor(R.color.black_transparent);
            iconColor = textColor;
        } else {
            textColor = getResources().getColor(R.color.yellow);
        }

        // Theme "2" uses the frame_* backgrounds and all other themes the *_b variants; both
        // branches style the same three buttons and label and differ only in drawables.
        if (theme.equals("2")) {
            // Theme "2": yellow frames
            TextView btnGM = unitsContainer.findViewById(R.id.gm_mLPD);
            btnGM.setBackground(getDrawableWithAlpha(R.drawable.frame_gm));
            btnGM.setTextColor(textColor);

            TextView btnGhl = unitsContainer.findViewById(R.id.ghl_mLPD);
            btnGhl.setBackground(getDrawableWithAlpha(R.drawable.frame_ghl));
            btnGhl.setTextColor(textColor);

            TextView btnHi = unitsContainer.findViewById(R.id.hi_mLPD);
            btnHi.setBackground(getDrawableWithAlpha(R.drawable.frame_hi));
            btnHi.setTextColor(textColor);
            // Label with icons
            TextView lbl = unitsContainer.findViewById(R.id.text_value_mLPD);
            // The first button's frame drawable doubles as the GREAT icon, so the label shows the
            // same frame as that button.
            Spanned txt = buildLabelWithIcons(
                btnHi.getContext(), R.drawable.frame_gm, iconColor);
            lbl.setText(txt);
            return;
        }
        // The other themes
        TextView btnGM = unitsContainer.findViewById(R.id.gm_mLPD);
        btnGM.setBackground(getDrawableWithAlpha(R.drawable.frame_gm_b));
        btnGM.setTextColor(textColor);

        TextView btnGhl = unitsContainer.findViewById(R.id.ghl_mLPD);
        btnGhl.setBackground(getDrawableWithAlpha(R.drawable.frame_ghl_b));
        btnGhl.setTextColor(textColor);

        TextView btnHi = unitsContainer.findViewById(R.id.hi_mLPD);
        btnHi.setBackground(getDrawableWithAlpha(R.drawable.frame_hi_b));
        btnHi.setTextColor(textColor);
        // Label with icons
        TextView lbl = unitsContainer.findViewById(R.id.text_value_mLPD);
        Spanned txt = buildLabelWithIcons(
            btnHi.getContext(), R.drawable.frame_gm_b, iconColor);
        lbl.setText(txt);
    }

    // -------------------------------------------------------------------------
    // Lifecycle

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), ViewColorUtils.getThemeResId(getActivity()));

        // getArguments() must not be null; a missing "type" reads as 0 and falls to the default
        // branch.
        int type = getArguments().getInt("type");

        View dialogCustom = getActivity().getLayoutInflater().inflate(R.layout.pro, null);

        boolean isProActive = false;

        // Premium or temporary premium shows the premium container; the PRO button and delayed
        // scroll also need the fishing barometer setting, and isProActive then decides whether
        // type 1 styles its unit buttons.
        if (DeviceUtils.isPremium(getContext())
                || PressureSettings.isTemporaryPremiumActive(getContext())) {
            dialogCustom.findViewById(R.id.procontainer).setVisibility(View.VISIBLE);
            if (PressureSettings.isFishingBarometerEnabled(getContext())) {
                isProActive = true;
                dialogCustom.findViewById(R.id.button_PRO).setVisibility(View.VISIBLE);

                // Scrolling is delayed by 500 ms so the dialog has time to be shown and laid out
                // first; "scrollTo" equal to 1 jumps the sound list to its bottom, and any other
                // value leaves it where it is.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                int scrollTo = getArguments().getInt("scrollTo", 0);
                                if (scrollTo == 1) {
                                    ((ScrollView) dialogCustom.findViewById(R.id.scroll_sounds_PRO))
                                            .fullScroll(View.FOCUS_DOWN);
                                }
                            }
                        },
                        500
                );
            }
        } else {
            dialogCustom.findViewById(R.id.procontainer).setVisibility(View.GONE);
        }

        String themeString = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("theme_prefs", "0");
        // Yellow for theme "2" and black otherwise; this colour is used for text, icons and as the
        // icon fallback in styleUnitButtons.
        int defaultColor = getResources().getColor(R.color.black);
        if ("2".equals(themeString)) {
            defaultColor = getResources().getColor(R.color.yellow);
        }

        // Applies the colour to the texts in ALL dialogs
        ViewColorUtils.setTextColorRecursive(dialogCustom, defaultColor, true);

        // Tints the icons (skipped for type 7)
        if (type != 7) {
            ViewColorUtils.tintImageViews(dialogCustom, defaultColor, true);
        }

        // ---------------------------------------------------------------------
        // Handles the types
        String pressureUnitString = PressureSettings.getPressureUnitLabel(getContext());
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getContext());

        switch (type) {
            case 1:
                // Type 1 shows the units section; when the pressure calculator is enabled the mode
                // explanation is shown, otherwise that text is hidden and the scroll section is
                // shown instead.
                View unitsContainer = dialogCustom.findViewById(R.id.normalized_ce);
                unitsContainer.setVisibility(View.VISIBLE);
                TextView infoPressure = dialogCustom.findViewById(R.id.textPressure);
                infoPressure.setText(fromHtmlCompat(getString(R.string.pressure_info)));

                if (isProActive) {
                    // The whole dialog view is passed in because the buttons and label are looked
                    // up by id from it.
                    styleUnitButtons(dialogCustom, themeString, defaultColor);
                }

                if (PressureCalculator.getInstance().isEnabled()) {
                    dialogCustom.findViewById(R.id.pressureHLText)
                            .setVisibility(View.VISIBLE);
                    TextView pressureTextView = dialogCustom.findViewById(R.id.pressureHLText);
                    pressureTextView.setText(buildInfoText());
                } else {
                    dialogCustom.findViewById(R.id.pressureHLText)
                            .setVisibility(View.GONE);
                    dialogCustom.findViewById(R.id.scrollPressure)
                            .setVisibility(View.VISIBLE);
                }

                TextView text1 = dialogCustom.findViewById(R.id.text_1);
                // The user's pressure unit label fills the placeholder in the first text.
                text1.setText(getString(R.string.pressure_text_1, pressureUnitString));
                break;

            case 2:
                // Type 2: distance_units equal to 1 selects kilometers, and every other value
                // selects meters.
                dialogCustom.findViewById(R.id.normalized_ceRS)
                        .setVisibility(View.VISIBLE);
                dialogCustom.findViewById(R.id.sectorcontainer).setVisibility(View.VISIBLE);
                TextView text2 = dialogCustom.findViewById(R.id.text_wall_info);
                text2.setText(getString(R.string.text_wall,
                        sharedPreferences.getInt("distance_units", 0) == 1
                                ? getString(R.string.kilometers)
                                : getString(R.string.meters)));
                break;

            case 3:
                TextView textPressure = dialogCustom.findViewById(R.id.textP_general);
                textPressure.setText(fromHtmlCompat(
                        String.format(getString(R.string.text_general_pressure), pressureUnitString)));

                dialogCustom.findViewById(R.id.params_ce).setVisibility(View.VISIBLE);
                TextView text3 = dialogCustom.findViewById(R.id.text_general_1);
                // In type 3, distance_units equal to 0 selects meters and any other value
                // kilometers.
                text3.setText(getString(R.string.text_general_1,
                        sharedPreferences.getInt("distance_units", 0) == 0
                                ? getString(R.string.meters)
                                : getString(R.string.kilometers)));

                TextView text4 = dialogCustom.findViewById(R.id.text_general_2);
                // temperature_units_prefs "0" selects Celsius and any other string Fahrenheit.
                text4.setText(getString(R.string.text_general_2,
                        getString(sharedPreferences.getString("temperature_units_prefs", "0").equals("0")
                                ? R.string.temperature_deg_celsius
                                : R.string.temperature_deg_fenrenheit)));

                TextView text5 = dialogCustom.findViewById(R.id.text_general_3);
                // speed_units 0 selects knots and any other value metres per second.
                text5.setText(getString(R.string.text_general_3, sharedPreferences.getInt("speed_units", 0) == 0
                                ? getString(R.string.kts)
                                : getString(R.string.meters_per_sec)));

                TextView text6 = dialogCustom.findViewById(R.id.text_general_4);
                // distance_units 0 selects nautical miles here and any other value kilometers.
                text6.setText(getString(R.string.text_general_4, sharedPreferences.getInt("distance_units", 0) == 0
                                ? getString(R.string.nautical_mile)
                                : getString(R.string.kilometer)));
                break;

            case 4:
                dialogCustom.findViewById(R.id.general_ce).setVisibility(View.VISIBLE);
                break;

            case 5:
                dialogCustom.findViewById(R.id.pressure_HL_ce)
                        .setVisibility(View.VISIBLE);
                TextView pressureTextView = dialogCustom.findViewById(R.id.pressureHL);
                pressureTextView.setText(buildInfoText());
                break;

            case 6:
                dialogCustom.findViewById(R.id.general_ce).setVisibility(View.VISIBLE);
                SharedPreferences sharedPrefs =
                        PreferenceManager.getDefaultSharedPreferences(getContext());
                // Type 6 builds a single text that both infoGPS views display; its content depends
                // on location permission and on a display counter.
                SpannableStringBuilder gpsStr = new SpannableStringBuilder("");
                if (!hasLocationPermission(getContext())) {
                    gpsStr.append(getString(R.string.alert_no_permission_to_access_GPS)).append("\n\n")
                          .append(getString(R.string.alert_change_permission));
                    // The span starts at the first occurrence of the change-permission text and
                    // runs to the end, so only that sentence is underlined and clickable.
                    int indexClP = gpsStr.toString().indexOf(
                            getString(R.string.alert_change_permission));
                    gpsStr.setSpan(new UnderlineSpan(), indexClP, gpsStr.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Tapping the link makes the same request as requestLocationPermission and
                    // sets the flag, so onResume closes the dialog after the grant.
                    gpsStr.setSpan(new UnderlinedClickSpan(
                                    ContextCompat.getColor(getContext(), R.color.link)) {
                                @Override
                                public void onClick(View widget) {
                                    ActivityCompat.requestPermissions(
                                            getActivity(),
                                            new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                                         "android.permission.ACCESS_COARSE_LOCATION"}, 108);
                                    permissionRequested = true;
                                }
                            },
                            indexClP, gpsStr.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // Counts displays of the speed alert: stored values 0 and 1 show it plain and
                    // are incremented, so from the third display on (stored 2) the help text is
                    // added and the counter no longer grows.
                    int warningNr = sharedPrefs.getInt("WarningDisplayNumber", 0);
                    gpsStr = new SpannableStringBuilder(getString(R.string.alert_fast_speed));
                    if (warningNr >= 2) {
                        gpsStr.append("\n\n").append(getString(R.string.alert_help_message));
                        final String contactProblem = getString(R.string.alert_contact_problem);
                        // The underlined, clickable range runs from the support address inside the
                        // help message to the end of the text.
                        int indexClP = gpsStr.toString().indexOf("help@support.example");
                        gpsStr.setSpan(new UnderlineSpan(), indexClP, gpsStr.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        gpsStr.setSpan(
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // Stays "??" if the package or resource lookup throws;
                                    // otherwise it reads "v " + versionName + "." + flavor id +
                                    // "." + build date.
                                    String versionName = "??";
                                    try {
                                        versionName = "v " + getContext().getPackageManager()
                                                .getPackageInfo(
                                                        getContext().getPackageName(), 0).versionName
                                                + "." + getContext().getResources().getInteger(R.integer.flavor_Id)
                                                + "." + getContext().getResources().getString(R.string.build_date);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The rfc822 type with EXTRA_EMAIL prefills the support
                                    // recipient; the body starts with blank lines for the user,
                                    // then the topic, app name with version, Android release and
                                    // device model.
                                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    emailIntent.setType("message/rfc822");
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                            new String[]{getContext().getString(R.string.alert_email)});
                                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                                            "\n\n\n"
                                            + "Topic: " + contactProblem + "\n"
                                            + "--------------------------------------------------\n"
                                            + "APP: " + getContext().getString(R.string.app_name)
                                                    + " v." + versionName
                                                    + "\nVersion: " + android.os.Build.VERSION.RELEASE
                                                    + "\nModel: " + android.os.Build.MODEL);
                                    startActivity(Intent.createChooser(emailIntent, ""));
                                }
                            },
                            indexClP, gpsStr.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        sharedPrefs.edit().putInt("WarningDisplayNumber", warningNr + 1).apply();
                    }
                }
                TextView infoGPSOne = dialogCustom.findViewById(R.id.infoGPS);
                infoGPSOne.setVisibility(View.VISIBLE);
                infoGPSOne.setText(gpsStr);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps; both views
                // get the same spanned text and the same link handling.
                infoGPSOne.setMovementMethod(LinkMovementMethod.getInstance());
                TextView infoGPSTWO = dialogCustom.findViewById(R.id.infoGPS2);
                infoGPSTWO.setVisibility(View.VISIBLE);
                infoGPSTWO.setText(gpsStr);
                infoGPSTWO.setMovementMethod(LinkMovementMethod.getInstance());
                break;

            case 7:
                // Type 7 shows its section with a link-coloured text whose tap starts the location
                // permission request through handlePermissionClick.
                dialogCustom.findViewById(R.id.pro_unknownCE).setVisibility(View.VISIBLE);
                TextView proTextView = dialogCustom.findViewById(R.id.pro_text_4);
                proTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.link));
                proTextView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handlePermissionClick(InfoDialogFragment.this, v);
                            }
                        });
                break;

            default:
                break;
        }

        builder.setView(dialogCustom)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        /**
         * Once the GPS permission is granted, close the dialog (only if this
         * dialog asked for it).
         */
        if (permissionRequested && hasLocationPermission(getContext())) {
            // Returning from the system permission prompt resumes the fragment, so this is where a
            // new grant is noticed and the dialog closes.
            dismiss();
        }
    }
}
