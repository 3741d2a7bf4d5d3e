/*
 * Shows a full-screen ad either in a non-cancelable dialog that holds a web view with a close
 * button on top, or, for AdMob interstitial ads, through an InterstitialAd. requestAd builds
 * dalvavelAd on a background thread, loadAd loads that ad's landing page or interstitial, and show
 * opens the dialog only after the page has finished loading. Outcomes reach the caller through the
 * listener: page and AdMob callbacks report completion, while network, parse and page errors
 * report an error and post a delayed main-thread task after inCaseErrorNextLoadTime.
 * isRequestingAdNow allows one request at a time. close dismisses the dialog, nulls it and
 * destroys the web view, so a closed instance cannot show its splash again.
 */
package com.dalvavel.adsdk.splashscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.Pinkamena;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvavel.adsdk.Assets;
import com.dalvavel.adsdk.SetAdSize;
import com.dalvavel.adsdk.DalvavelAd;
import com.dalvavel.adsdk.DalvavelAdRequest;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DalvavelSplashScreen  {
    protected static final String TAG = "Dalvavel Splash Screen";
    /**
     * Passed to startActivityForResult when a link to another host is opened outside the web view.
     */
    protected static final int REQUEST_CODE_FOR_BROWSER = 1111;

    /**
     * Sentinel for "no show time". When getShowTime returns it, show schedules no auto-close and
     * the dialog stays open until closed.
     */
    public static final int DEFAULT_TIME = -1;

    /**
     * When set to anything but -1, this number of seconds overrides the ad's own show time.
     */
    private int forceShowTime = DEFAULT_TIME;

    /**
     * Written from the request thread, WebView callbacks and the AdMob listener, and read in
     * requestAd, hence volatile.
     */
    private volatile boolean isRequestingAdNow = false;
	/**
	 * Set after an offline error has been reported and a delayed task posted. Further offline
	 * calls stay silent until a request actually starts and clears it.
	 */
	private boolean isRequestInQueueAfterError = false;
    /**
     * Set true only by onPageFinished. Show needs it for splash ads.
     */
    private volatile boolean isLoaded = false;

    /**
     * Replaced by a new instance on each AdMob load in loadAd.
     */
    private InterstitialAd interstitialAd;

    protected Context context;
    protected RelativeLayout mainLayout;
    protected WebView webView;
    protected ImageButton closeButton;

    /**
     * Replaced by the request thread and read on the main thread, so it is volatile to make the
     * new reference visible.
     */
    private volatile DalvavelAd dalvavelAd;
    /**
     * Set only by the string-request constructor. Elsewhere it is null, and loadAd's test-mode
     * check allows for that.
     */
    private DalvavelAdRequest dalvavelAdRequest;

    private Dialog dialog;
    private DalvavelSplashScreenListener listener;
    private boolean debugMode;
	private boolean isDestroyed = false; //stops the close-state polling once the web view is destroyed

    /* inCaseErrorNextLoadTime - delay in milliseconds before a failed request is tried again
     */
    private int inCaseErrorNextLoadTime = 30000;		// default is 30 seconds

	/**
	 * Exposed to page JavaScript as window.dalvavelSDK. The touch poller passes it the display
	 * style of the ad element. A value of "none" means the page hid the ad, so the splash closes.
	 * Interface methods are called off the main thread, which is why close is posted to the main
	 * looper.
	 */
	private class JSInterface {
		@JavascriptInterface
		public void get(final String state) {
			if (state.equals("none")) {
				// close on the main thread
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						close();
					}
				});
			}
		}
	}
    /**
     * Takes an ad that has already been fetched, so the caller can go straight to loadAd. createAd
     * builds the dialog and web view immediately.
     */
    public DalvavelSplashScreen(final Context context, final DalvavelAd dalvavelAd, final DalvavelSplashScreenListener listener, final boolean debugMode) {
        this.context = context;
        this.listener = listener;
		this.debugMode = debugMode;
        this.dalvavelAd = dalvavelAd;
        createAd();
    }

    /**
     * Wraps the request string in a DalvavelAdRequest with a zero ad size. dalvavelAd stays null
     * until requestAd finishes, so loadAd and show do nothing before that.
     */
    public DalvavelSplashScreen(final Context context, final String adRequest, final DalvavelSplashScreenListener listener, final boolean adMobTestMode, final boolean showCloseButton, final boolean debugMode) {
        this.context = context;
        this.listener = listener;
		dalvavelAdRequest = new DalvavelAdRequest(adRequest, new SetAdSize(0, 0), adMobTestMode, showCloseButton, debugMode, false);
		this.debugMode = debugMode;
        createAd();
    }

    private void createAd() {
        // A full-screen theme with a transparent window background lets the web view's
        // semi-transparent black show through over the activity.
        dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCancelable(false);

        // Acts only on ACTION_UP, so one press of back is handled once, not twice. It steps back
        // through web history first and closes once there is none left. Returning false leaves the
        // event unconsumed, but the dialog is non-cancelable, so the default back handling does
        // not dismiss it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if ( ( webView != null ) && ( webView.canGoBack() ) ) {
                        webView.goBack();
                    } else {
                        close();
                    }
                }
                return false;
            }
        });

        mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        closeButton = new ImageButton(context);
        setBackgroundToImageButton(closeButton, Assets.closeButtonDrawable());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        webView = createWebView();

        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.addView(webView, webViewLayoutParams);

        // pxToDp multiplies by screen density. On a density-2.0 screen the button is 60 by 60
        // pixels, pinned to the top-right corner above the web view.
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(pxToDp(30), pxToDp(30));
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainLayout.addView(closeButton, closeButtonLayoutParams);

        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(mainLayout, mainLayoutParams);

		if ( debugMode ) {
			Log.i(TAG, "Splash screen created");
		}

    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        final WebView wV = new WebView(context);
        // JavaScript is required by the display-state polling and by the dalvavelSDK interface.
        // Wide viewport plus overview mode fits the page to the screen width.
        wV.getSettings().setJavaScriptEnabled(true);
        wV.getSettings().setBuiltInZoomControls(false);
        wV.getSettings().setSupportZoom(false);
        wV.getSettings().setLoadWithOverviewMode(true);
        wV.getSettings().setUseWideViewPort(true);
        wV.getSettings().setSupportMultipleWindows(false);
        wV.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The name must match window.dalvavelSDK in the polling script below.
		wV.addJavascriptInterface(new JSInterface(), "dalvavelSDK");
        wV.setWebViewClient(createWebViewClient());
        wV.setBackgroundColor(Color.parseColor("#BB000000"));
        wV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch up, the ad element's display style is checked 100 ms later. The check
				// repeats every 100 ms while less than 1000 ms have passed since the touch, so
				// about ten times. Returning false lets the web view handle the touch as usual.
				if ( event.getAction() == MotionEvent.ACTION_UP){

					// poll the ad's display state for a second after the touch
					final long id = new Date().getTime();
					final Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run () {
									// isDestroyed stops pending checks once close has run. Checks
									// are also skipped while the ad has no hash, because the
									// element id is built from it.
									if (!isDestroyed && wV != null && wV instanceof WebView && dalvavelAd.getHash() != null) {
										// Builds a lookup of the element "adrad" plus the escaped
										// hash and hands its style.display string back to
										// JSInterface.get.
										wV.loadUrl("javascript:window.dalvavelSDK.get(document.getElementById('adrad"+ escapeJsString(dalvavelAd.getHash()) +"').style.display);");
										Date now = new Date();
										// id is the touch time. A check at 950 ms reposts, and a
										// check at 1050 ms does not, which ends the polling.
										if ( (now.getTime() - id) < 1000) {
											h.postDelayed(this, 100);
										}
									}
								}
							});
						}
					}, 100);
				}

				return false;
			}
		}
			);
        return wV;
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView pWebView, String pUrl) {
                // Fires for every page that finishes, including in-domain navigation after the
                // first. So the listener can receive completion more than once per load.
                isLoaded = true;
                isRequestingAdNow = false;
				listener.onLoadRequestComplete(DalvavelSplashScreen.this);
                super.onPageFinished(pWebView, pUrl);
            }

            @Override
            public void onReceivedError(WebView pWebView, int pErrorCode, String pDescription, String pFailingUrl) {
                isLoaded = false;
                isRequestingAdNow = false;
				listener.onLoadRequestError(DalvavelSplashScreen.this, DalvavelError.ERROR_CREATING_VISUAL_AD);
				if ( (dalvavelAd != null) && dalvavelAd.isDebugMode() ) {
					Log.e(TAG, "Error: " + DalvavelError.ERROR_CREATING_VISUAL_AD + ". Scheduling re-download after " + (inCaseErrorNextLoadTime / 1000) + " seconds.");
				}
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Pinkamena.DianePie();
                    }
                }, inCaseErrorNextLoadTime);
                super.onReceivedError(pWebView, pErrorCode, pDescription, pFailingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView pWebView, String pUrl) {
				if (debugMode) {
					Log.i(TAG, "Should override url: " + pUrl);
				}
                // Delegates to the overridable instance method so that subclasses can change how
                // links are handled.
                return DalvavelSplashScreen.this.shouldOverrideUrlLoading(pWebView, pUrl);
            }
        };
    }

	private final void destroyWebView(final WebView wView) {
		// Set first so that polling runnables still queued see it and skip the view before it is
		// destroyed.
		isDestroyed = true;
		if (wView != null) {
			wView.stopLoading();
			wView.clearView();
			wView.clearCache(true);
			wView.clearHistory();
			wView.loadUrl("about:blank");
			wView.freeMemory();
			// The view is detached from its parent before destroy is called. The field is cleared
			// only when the view passed in is the current one.
			if (wView.getParent() != null && wView.getParent() instanceof ViewGroup) {
				((ViewGroup) wView.getParent()).removeView(wView);
			}
			wView.destroy();
			if (wView != null && wView.equals(webView)) {
				webView = null;
			}
		}
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the stored cookie, or an empty string if none was ever saved. This file only reads
	 * it.
	 */
	private String getCookie(){
		SharedPreferences prefs = context.getSharedPreferences("dalvavelCookie", Context.MODE_PRIVATE);
		String restoredText = prefs.getString("cookie", "");
		return restoredText;
	}

	/**
	 * True only when some running process named exactly as the package has foreground importance.
	 * Processes named with a ":suffix" do not match. A null process list counts as background.
	 */
	private boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends a GET to the ad's hit URL on a new thread, with the stored cookie header, and only
	 * while the app is in the foreground. The response is not read. Any failure, such as a bad URI
	 * or a network error, is printed and dropped, with no retry.
	 */
	private final void sendHitReportInThread() {

		Thread t = new Thread() {
			public void run() {
				try {
					if (isAppOnForeground(context)) {
						HttpClient hc = new DefaultHttpClient();
						org.apache.http.client.methods.HttpGet hg = new HttpGet();
						hg.addHeader("Cookie", getCookie());
						if (debugMode) {
							Log.i("Dalvavel", "Sending cookie");
						}
						hg.setURI(new URI(dalvavelAd.getHit()));
						hc.execute(hg);
						hc.getConnectionManager().shutdown();
						if (debugMode) {
							Log.i("Dalvavel", "Hit fired up");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		t.start();
	}

    public final void close() {
        WeakReference<Activity> context = new WeakReference<Activity>((Activity) (this.context));
        // Dismisses only while the activity is not finishing. The finally block nulls the dialog
        // after any dismiss attempt, so show cannot reopen it.
        if ( (dialog != null) && (context != null) && (context.get() != null) && !context.get().isFinishing() ) {
            try {
                dialog.dismiss();
            } catch( IllegalArgumentException e ) {
                e.printStackTrace();
            } catch ( Exception e ) {
                e.printStackTrace();
            } finally {
                dialog = null;
            }
        }
        // Runs even when the dialog was not dismissed, so the web view is always torn down.
        destroyWebView(webView);
    }

    public final int getShowTime() {
        // A forced time wins, then the ad's own value, then -1. For example, setShowTime(5) gives
        // 5. Without it, an ad whose show value is 3 gives 3, and no ad gives -1.
        return forceShowTime != DEFAULT_TIME ? forceShowTime : (dalvavelAd != null ? dalvavelAd.getShow() : DEFAULT_TIME);
    }

    public final boolean isDeviceOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up already counts as online.
        return ( networkInfo != null && networkInfo.isConnectedOrConnecting() );
    }

    public final boolean isLoaded() {
        return isLoaded;
    }

    /**
     * The online check runs on the caller's thread at call time, and the loading work is posted to
     * the main looper. Unlike requestAd, the offline branch has no once-only guard, so each
     * offline call reports an error and posts another delayed task.
     */
    public final void loadAd() {
        if ( isDeviceOnline() ) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
				@Override
				public void run() {
					// Without an ad (its request has not finished yet) there is nothing to load.
					if (dalvavelAd == null) {
						return;
					}
					// AdMob path: a new InterstitialAd is created, with the ad's publisher id as
					// its unit id.
					if (dalvavelAd.getAdType() == DalvavelAd.ADMOB_INTERSTITIAL_TYPE) {
						if (dalvavelAd != null && dalvavelAd.isDebugMode())
							Log.i("Admob interstitial", "Loading ad");

						interstitialAd = new InterstitialAd(context);
						interstitialAd.setAdUnitId(dalvavelAd.getPublisherId());

						AdRequest.Builder adRequest = new AdRequest.Builder();
						// Test devices are added only when the request was built in AdMob test
						// mode.
						if (dalvavelAdRequest != null && dalvavelAdRequest.isAdMobTestMode()) {
							adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
							adRequest.addTestDevice("6EBF40FE67575DF319A749EACE9EB081");
							adRequest.addTestDevice("4478E2F44F4ADF56516DA9273D968091");
						}

						interstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdFailedToLoad(int errorCode) {
								super.onAdFailedToLoad(errorCode);

								if (dalvavelAd != null && dalvavelAd.isDebugMode())
									Log.i("Admob interstitial", "Ad filed to load: " + errorCode);
								// Reports the error first, then clears the in-flight flag.
								listener.onLoadRequestError(DalvavelSplashScreen.this, DalvavelError.ERROR_CREATING_VISUAL_AD);
								isRequestingAdNow = false;
							}

							@Override
							public void onAdLoaded() {
								super.onAdLoaded();

								// The request ends either way; load completion is reported only
								// while this app's process is in the foreground.
								isRequestingAdNow = false;
								if (interstitialAd.isLoaded() && isAppOnForeground(context)) {
									if (dalvavelAd != null && dalvavelAd.isDebugMode())
										Log.i("Admob interstitial", "Ad lodded");
									listener.onLoadRequestComplete(DalvavelSplashScreen.this);
								}
							}
						});

						adRequest.build();
						Pinkamena.DianePie();
					}
					else {
						// Splash path: the close button is hidden when the ad asks for it, then
						// the landing URL is loaded. Completion or failure arrives through the
						// WebViewClient.
						if ((dalvavelAd != null) && !dalvavelAd.isShowCloseButton() && (closeButton != null)) {
							closeButton.setVisibility(View.GONE);
						}
						webView.loadUrl(dalvavelAd.getLandingUrl());
					}
				}
			});
        } else {
            listener.onLoadRequestError(this, DalvavelError.NO_INTERNET_CONNECTION);
			if ( (dalvavelAd != null) && dalvavelAd.isDebugMode() ) {
				Log.e(TAG, "Error: " + DalvavelError.NO_INTERNET_CONNECTION + ". Scheduling re-download after " + (inCaseErrorNextLoadTime / 1000) + " seconds.");
			}
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable(){
                public void run(){
                    Pinkamena.DianePie();
                }
            }, inCaseErrorNextLoadTime);
        }
    }

    protected int pxToDp( int paramPx ) {
        // Multiplies by density and truncates. 30 at density 1.5 gives 45. Without a context the
        // input comes back unchanged.
        return context != null ? (int) ( paramPx * context.getApplicationContext().getResources().getDisplayMetrics().density ) : paramPx;
    }

    /**
     * The ad is built from the request on a new thread, and the error paths call the listener from
     * that thread. On success the web view must still exist. After close it is null, so a request
     * on a closed instance falls to an error branch.
     */
    public final void requestAd() {
		if (debugMode) Log.i("Admob interstitial", "Call requestAd");
        if ( isDeviceOnline() ) {
			if (debugMode) Log.i("Admob interstitial", "Device online");
            // Only one request may be in flight. The flag is reset when the page finishes or
            // fails, and when the ad's data is wrong.
            if ( !isRequestingAdNow ) {
				if (debugMode) Log.i("Admob interstitial", "Start requesting ad");
				// A started request clears the offline guard, so a later offline call can report
				// again.
				isRequestInQueueAfterError = false;
 				isRequestingAdNow = true;
                new Thread(new Runnable() {
                    public void run() {
                        dalvavelAd = new DalvavelAd(context, dalvavelAdRequest);
                        if ( (dalvavelAd != null) && dalvavelAd.isParseCompletedSuccessfully && (webView != null) ) {
                            Pinkamena.DianePie();
                        } else if ( (dalvavelAd != null) && dalvavelAd.isJsonEqualsNullOrEmpty ) {
                            isLoaded = false;
                            isRequestingAdNow = false;
                            listener.onLoadRequestError(DalvavelSplashScreen.this, DalvavelError.SERVER_ANSWER_IS_INCORRECT);
							if ( (dalvavelAd != null) && dalvavelAd.isDebugMode() ) {
								Log.e(TAG, "Error: " + DalvavelError.SERVER_ANSWER_IS_INCORRECT + ". Scheduling re-download after " + (inCaseErrorNextLoadTime / 1000) + " seconds.");
							}
                        } else {
                            isLoaded = false;
                            isRequestingAdNow = false;
                            listener.onLoadRequestError(DalvavelSplashScreen.this, DalvavelError.RECEIVED_DATA_IS_INCORRECT);
							if ( (dalvavelAd != null) && dalvavelAd.isDebugMode() ) {
								Log.e(TAG, "Error: "+ DalvavelError.RECEIVED_DATA_IS_INCORRECT + ". Scheduling re-download after " + (inCaseErrorNextLoadTime / 1000) + " seconds.");
							}
                        }

                        // isLoaded is read right after the branches. For a splash ad whose page
                        // has not finished by then, even after the success branch, the flag is
                        // cleared and a delayed task is posted after inCaseErrorNextLoadTime.
                        if ( (isLoaded == false) && (dalvavelAd.getAdType() == DalvavelAd.DALVAVEL_SPLASHSCREEN_TYPE)) {
							Log.i("Admob interstitial", "Ad not loaded requesting another");
							isRequestingAdNow = false;
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    Pinkamena.DianePie();
                                }
                            }, inCaseErrorNextLoadTime);
                        }
                    }
                }).start();
            }
        } else {
			if (debugMode) Log.i("Admob interstitial", "Device offline");
			// Only the first offline call reports NO_INTERNET_CONNECTION and posts a delayed task.
			// Later ones do nothing until a request starts.
			if ( !isRequestInQueueAfterError ) {
				isRequestInQueueAfterError = true;
				listener.onLoadRequestError(DalvavelSplashScreen.this, DalvavelError.NO_INTERNET_CONNECTION);
				if ( (dalvavelAd != null) && dalvavelAd.isDebugMode() ) {
					Log.e(TAG, "Error: " + DalvavelError.NO_INTERNET_CONNECTION + ". Scheduling re-download after " + (inCaseErrorNextLoadTime / 1000) + " seconds.");
				}
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					public void run() {
						Pinkamena.DianePie();
					}
				}, inCaseErrorNextLoadTime);
			}
        }
    }

    @SuppressLint("NewApi")
    protected void setBackgroundToButton(Button paramButton, Drawable paramDrawable) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            paramButton.setBackground(paramDrawable);
        } else {
            paramButton.setBackgroundDrawable(paramDrawable);
        }
    }

    @SuppressLint("NewApi")
    protected void setBackgroundToImageButton(ImageButton paramImageButton, Drawable paramDrawable) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            paramImageButton.setBackground(paramDrawable);
        } else {
            paramImageButton.setBackgroundDrawable(paramDrawable);
        }
    }

    /**
     * Time is in seconds. Passing DEFAULT_TIME falls back to the ad's value. It must be set before
     * show, because show schedules the timer.
     */
    public final void setShowTime( int time ) {
        forceShowTime = time;
    }

    /**
     * Hosts are compared without regard to case. A link on the landing host, even in other case,
     * loads inside. A different host opens an ACTION_VIEW intent and closes the splash. A URL
     * java.net.URL cannot parse, such as one with an unknown scheme, returns false and loads
     * inside.
     */
    protected boolean shouldOverrideUrlLoading(WebView pWebView, String pUrl) {
        if ( dalvavelAd.getLandingUrl() != null ) {
            try {
                String oldDomain = new URL(dalvavelAd.getLandingUrl()).getHost();
                String newDomain = new URL(pUrl).getHost();
				if (debugMode) {
					Log.i(TAG, "New page url " + pUrl);
				}
                if ( (oldDomain != null) && (newDomain != null) && !oldDomain.equalsIgnoreCase(newDomain) ) {
					if (debugMode) {
						Log.i(TAG, "Open page url in browser.");
					}
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
                    ((Activity)context).startActivityForResult(i, REQUEST_CODE_FOR_BROWSER);
                    close();
                    return true;
                }
				if (debugMode) {
					Log.i(TAG, "Open page url inside.");
				}
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing until an ad exists. The AdMob branch sends the hit without checking isLoaded.
     * The splash branch needs a loaded page, a dialog that exists and is not already showing, and
     * an activity that is not finishing. The hit is sent just before the dialog appears.
     */
    public final void show() {
		if ( (dalvavelAd != null) && dalvavelAd.isDebugMode() ) {
			Log.i("SplashTest","Show started");
		}
		if (dalvavelAd == null) {
			return;
		}
		if (dalvavelAd.getAdType() == DalvavelAd.ADMOB_INTERSTITIAL_TYPE )  {
			if (context instanceof Activity) {
				sendHitReportInThread();
				Pinkamena.DianePie();
			}
		} else if ( !isLoaded || (dialog == null) || dialog.isShowing() || !(context instanceof Activity) ) {
            return;
        }else {

			WeakReference<Activity> context = new WeakReference<Activity>((Activity) (this.context));
			if ((context != null) && (context.get() != null) && !context.get().isFinishing()) {
				if (debugMode) {
					Log.i(TAG, "Show splash screen");
				}
				sendHitReportInThread();
				dialog.show();
				// The auto-close runs on the calling thread's looper after the show time in
				// milliseconds. For example, 5 gives 5000 ms, and then close runs.
				if (getShowTime() != DEFAULT_TIME) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							close();
						}
					}, getShowTime() * 1000);
				}
			}
		}
    }
}
