/*
 * Decides whether to fetch an ad and, from the parsed ad type, which kind of ad object to build.
 * run() first checks that this app's process is in the foreground, then builds a DalvavelAd from
 * the request and, if parsing succeeded, branches on its type: a custom image view, a splash
 * screen, an AdMob banner or an AdMob interstitial. Each outcome ends in one of the on... hooks,
 * which here only log, except onDalvavelAdCreated, which is empty. Context must be an Activity for
 * the custom and banner paths, which cast it.
 */
package com.dalvavel.adsdk.runnables;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.Pinkamena;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvavel.adsdk.DalvavelAd;
import com.dalvavel.adsdk.DalvavelAdRequest;
import com.dalvavel.adsdk.DalvavelAdView;
import com.dalvavel.adsdk.DalvavelLandingHtml;
import com.dalvavel.adsdk.splashscreen.DalvavelError;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreen;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreenListener;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreenWithNavigationBar;

import java.util.List;

/**
 * Fetches one ad and builds the view for its type. Parsing and DalvavelAdView downloads run on
 * whatever thread calls run(). Splash, AdMob and interstitial objects are built on the main
 * looper.
 */
public class CreateDalvavelAdAndAdViewRunnable implements Runnable {
	private static final String TAG = "Dalvavel - Create Thread";
	private DalvavelAdRequest dalvavelAdRequest;
	private DalvavelAd dalvavelAd;
	private Context context;
	/**
	 * Holds the custom or banner view. The banner case assigns it later on the main thread, after
	 * run() has already returned.
	 */
	private View adView;
	/**
	 * Must be non-null, because the splash branch calls equals on it.
	 */
	private DalvavelLandingHtml forceLandingHtml;

	public CreateDalvavelAdAndAdViewRunnable(Context context,
			DalvavelAdRequest dalvavelAdRequest,
			DalvavelLandingHtml forceLandingHtml) {
		this.context = context;
		this.dalvavelAdRequest = dalvavelAdRequest;
		this.forceLandingHtml = forceLandingHtml;
	}

	/**
	 * Looks for a process entry whose name equals the package name and whose importance is
	 * IMPORTANCE_FOREGROUND. A null process list counts as background, and so does a match at any
	 * lower importance.
	 */
	private boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Completion hooks for each path; apart from the parse-error hook, they log only in debug
	 * mode.
	 */
	public void onAdViewCreated(View adView) {
		if (dalvavelAdRequest.isDebugMode()) {
			Log.i(TAG, "AdView created");
		}
	}

	public void onInterstitialAdCreated(InterstitialAd interstitialAd) {
		if (dalvavelAdRequest.isDebugMode()) {
			Log.i(TAG, "AdView created");
		}
	}

	public void onDalvavelAdCreated(DalvavelAd dalvavelAd) {

	}

	public void onDalvavelAdInBackground() {
		if (dalvavelAdRequest.isDebugMode()) {
			Log.i(TAG, "App in background. Scheduling re-download after 30 seconds.");
		}
	}

	/**
	 * Logs even without debug mode, unlike the other hooks.
	 */
	public void onDalvavelAdParseError() {
		Log.e(TAG, "Parse Error! Scheduling re-download after 30 seconds.");
	}

	public void onDalvavelSplashScreenCreated(
			DalvavelSplashScreen dalvavelSplashScreen) {
		if (dalvavelAdRequest.isDebugMode()) {
			Log.i(TAG, "Dalvavel splash screen created");
		}
	}

	@Override
	public void run() {
		// In the background no ad is parsed or built; only the background hook runs.
		if (isAppOnForeground()) {
			// Built on the caller's thread; its isParseCompletedSuccessfully flag gates every
			// branch below.
			dalvavelAd = new DalvavelAd(context, dalvavelAdRequest);
			if (dalvavelAd.isParseCompletedSuccessfully) {
				onDalvavelAdCreated(dalvavelAd);
				if (dalvavelAd.getAdType() == DalvavelAd.DALVAVEL_AD_TYPE) {
					if (dalvavelAdRequest.isDebugMode()) {
						Log.i(TAG, "Ad type: DalvavelAd");
					}
					// This view downloads its bitmaps inside its constructor, so this thread waits
					// until they arrive. The prelanding URLs are passed landscape first, which
					// matches the constructor's parameter order.
					adView = new DalvavelAdView(context,
							dalvavelAd.getPortraitUrl(),
							dalvavelAd.getLandscapeUrl(),
							dalvavelAd.getPrelandinglandscapeUrl(),
							dalvavelAd.getPrelandingportraitUrl(),
							dalvavelAd.getLandingHtml(),
							dalvavelAd.isDebugMode());
					onAdViewCreated(adView);
				} else if (dalvavelAd.getAdType() == DalvavelAd.DALVAVEL_SPLASHSCREEN_TYPE) {
					if (dalvavelAdRequest.isDebugMode()) {
						Log.i(TAG, "Ad type: Dalvavel Splash Screen Ad");
					}
					// Splash screens are built on the main looper, so run() returns before they
					// exist, and only the listener's completion callback reports them.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							DalvavelSplashScreenListener splashScreenListener = new DalvavelSplashScreenListener() {

								@Override
								public void onLoadRequestError(
										DalvavelSplashScreen dalvavelSplashScreen,
										DalvavelError dalvavelError) {

								}

								@Override
								public void onLoadRequestComplete(
										DalvavelSplashScreen dalvavelSplashScreen) {
									onDalvavelSplashScreenCreated(dalvavelSplashScreen);
								}
							};
							// If the two constants differ, the first clause reduces to
							// forceLandingHtml being SHOW_INSIDE_APP_BROWSER. The navigation-bar
							// splash is then chosen for that case, or for SHOW_DEFAULT when the
							// ad's own landingHtml is 3. For example, SHOW_DEFAULT with
							// landingHtml 1 takes the plain splash.
							if ((!forceLandingHtml
									.equals(DalvavelLandingHtml.SHOW_DEFAULT) && forceLandingHtml
									.equals(DalvavelLandingHtml.SHOW_INSIDE_APP_BROWSER))
									|| (forceLandingHtml
											.equals(DalvavelLandingHtml.SHOW_DEFAULT) && dalvavelAd
											.getLandingHtml() == 3)) {
								new DalvavelSplashScreenWithNavigationBar(
										context, dalvavelAd,
										splashScreenListener,
										dalvavelAdRequest.isDebugMode());
								Pinkamena.DianePie();
							} else {
								new DalvavelSplashScreen(
										context, dalvavelAd,
										splashScreenListener,
										dalvavelAdRequest.isDebugMode());
								Pinkamena.DianePie();
							}
						}
					});

				} else if (dalvavelAd.getAdType() == DalvavelAd.ADMOB_AD_TYPE) {
					if (dalvavelAdRequest.isDebugMode()) {
						Log.i(TAG, "Ad type: AdMob");
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// The cast needs context to be an Activity. The size comes from the
							// request, and the ad unit id comes from the parsed publisher id.
							adView = new AdView((Activity) context);
							((AdView) adView).setAdSize(dalvavelAdRequest
									.getAdSize().getAdmobSize());
							((AdView) adView).setAdUnitId(dalvavelAd
									.getPublisherId());
							onAdViewCreated(adView);
						}
					});
				} else if (dalvavelAd.getAdType() == DalvavelAd.ADMOB_INTERSTITIAL_TYPE) {
					if (dalvavelAdRequest.isDebugMode()) {
						Log.i(TAG, "Ad type: AdMob Interstitial");
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Unlike the banner, the interstitial takes the context without a
							// cast.
							InterstitialAd interstitialAd = new InterstitialAd(
									context);
							interstitialAd
									.setAdUnitId(dalvavelAd.getPublisherId());
							AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
							dalvavelAdRequest.isAdMobTestMode();
							adRequestBuilder.build();
							Pinkamena.DianePie();
							onInterstitialAdCreated(interstitialAd);
						}
					});
				}
			} else {
				onDalvavelAdParseError();
			}
		} else {
			onDalvavelAdInBackground();
		}
	}
}
