package banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.config.DeviceUtils;

import java.util.Locale;

/**
 * Keeps the app in the language chosen in the settings: each activity gets it as an override
 * configuration, and the application resources get it back after a system configuration change.
 * An empty language follows the system.
 */
public class ConfigHelper {
    private static Locale locale;

    public static void loadLanguage(Context context) {
        String language = DeviceUtils.getLanguage(context);
        // An empty setting leaves locale null, so attach and applyConfiguration keep the system
        // language.
        locale = language.isEmpty() ? null : Locale.forLanguageTag(language);
    }

    /**
     * Called while the activity is constructed, before its resources exist.
     */
    public static void attach(Activity activity) {
        if (locale != null) {
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            // Android throws if this runs after the activity's resources have been created.
            activity.applyOverrideConfiguration(configuration);
        }
    }

    public static void applyConfiguration(Application application, Configuration newConfig) {
        // Skipped when the first system locale already matches, so unchanged configurations cause
        // no resource update.
        if (locale != null && !locale.equals(newConfig.getLocales().get(0))) {
            // Copies the new configuration so that only the locale differs from it.
            Configuration configuration = new Configuration(newConfig);
            configuration.setLocale(locale);
            // Also sets the JVM default, so Locale-dependent formatting follows the chosen
            // language.
            Locale.setDefault(locale);
            Resources resources = application.getResources();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
