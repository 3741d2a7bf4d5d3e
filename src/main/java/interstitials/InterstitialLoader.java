package interstitials;

import android.app.Activity;
import android.os.AsyncTask;

import ads.FrontApp4YouAd;
import app.config.AppConfig;

/**
 * Picks the next of the developer's own apps to promote, off the main thread, and hands its
 * dialog to onLoaded (null when none is configured), saying whether to show it at once.
 */
public abstract class InterstitialLoader extends AsyncTask<Void, Void, FrontApp4YouAd> {
    private final Activity activity;
    private final boolean showWhenLoaded;

    public InterstitialLoader(Activity activity, boolean showWhenLoaded) {
        this.activity = activity;
        this.showWhenLoaded = showWhenLoaded;
    }

    public abstract void onLoaded(InterstitialDialog dialog, boolean showNow);

    @Override
    protected FrontApp4YouAd doInBackground(Void... voids) {
        // Runs on a background thread. A null result means no promotion is configured.
        return AppConfig.getInstance(activity.getApplicationContext()).getFrontApp4YouAd(activity.getApplicationContext());
    }

    @Override
    protected void onPostExecute(FrontApp4YouAd ad) {
        // When the activity is finishing, no dialog is built and onLoaded is not called at all,
        // not even with null.
        if (!activity.isFinishing()) {
            // The dialog is created but not shown; showing it is up to onLoaded, guided by
            // showNow.
            onLoaded(ad != null ? new InterstitialDialog(activity, ad) : null, showWhenLoaded);
        }
    }
}
