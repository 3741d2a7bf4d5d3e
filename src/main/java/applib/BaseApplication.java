package applib;

import android.app.Application;

import banner.ConfigHelper;

/**
 * Applies the language chosen in the settings to the whole app.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    public void initialize() {
        ConfigHelper.loadLanguage(this);
        ConfigHelper.applyConfiguration(this, getResources().getConfiguration());
    }
}
