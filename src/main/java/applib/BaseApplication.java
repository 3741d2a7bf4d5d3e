/*
 * Keeps the running Application in a static field from onCreate, so code without a context, such
 * as DeviceUtils.getServiceUrl, can reach preferences. Before onCreate, getInstance returns null.
 */
package applib;

import android.app.Application;

import banner.ConfigHelper;

/**
 * Applies the language chosen in the settings to the whole app.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initialize so that anything it calls can already use getInstance.
        instance = this;
        initialize();
    }

    public void initialize() {
        ConfigHelper.loadLanguage(this);
        ConfigHelper.applyConfiguration(this, getResources().getConfiguration());
    }
}
