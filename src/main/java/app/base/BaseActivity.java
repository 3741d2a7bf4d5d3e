/*
 * Wraps each subclass layout in a shared frame that holds a content container, an ad container, a
 * banner placeholder, a splash image and a side drawer. A subclass's onCreate must call
 * setupActivity first. It stores the bit flags and the feature mask, picks the launcher splash
 * path, and schedules the receiver, drawer and billing setup. Each setContentView override then
 * inflates into the content container and calls initAds. initAds picks a plain AdMob banner or one
 * of three consent-controller paths, and the AdMob listener falls back to the controller's own
 * banner when a load fails. Billing callbacks, the broadcast receiver and lifecycle hooks update
 * premium state, re-run initBanner, and pause, resume or stop ads and sound.
 */
package app.base;

import a4u.A4uUpdateTask;
import a4u.AdConfig;

import applib.Anims;
import applib.BaseApplication;
import applib.Drawables;
import applib.Ids;
import applib.Layouts;
import applib.Strings;

import ads.banner.ActionResult;
import banner.ConfigHelper;
import ads.banner.ConsentBannerController;

import billing.BillingHelper;

import app.config.AnalyticsTracker;
import app.config.AppConfig;
import app.config.BillingSettings;
import app.config.DeviceUtils;

import dialog.RewardDialog;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import interstitials.InterstitialDialog;
import interstitials.InterstitialLoader;

import recommendations.RecomLoader;

import sidemenu.SideMenuAdapter;
import sidemenu.SideMenuHeader;
import sidemenu.SideMenuHeaderConfig;
import sidemenu.SideMenuItem;

import com.rennenia.applib.recom.RecomUpdater;
import com.rennenia.applib.utils.InAppUpdateManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public abstract class BaseActivity
  extends AppCompatActivity
{
  /**
   * Set only when analytics is enabled, in setupActivity and again in each onStart; onStop logs a
   * turn-off event through it when analytics has since been disabled.
   */
  private AnalyticsTracker analytics;
  /**
   * True after the AdMob banner's onAdLoaded and false after a load failure; the placeholder click
   * listener uses it to decide what a tap opens.
   */
  private boolean adLoaded;
  /**
   * Used only as the timeout of the fallback AdConfig that getAdConfig builds when config is null.
   */
  private long adTimeout = 10000L;
  private boolean adsBlocked;
  private boolean adsShown = false;
  private SideMenuHeader sideMenuHeader;
  private SideMenuAdapter sideMenuAdapter;
  private BaseActivity.ActionReceiver actionReceiver;
  /**
   * Optional secondary listener: each banner event is forwarded to it when it is non-null, and
   * initAds sends it a synthetic network error while offline.
   */
  private AdListener adListener;
  /**
   * Bit set tested by hasFlag. It starts as 1, setupActivity replaces it wholesale, and addFlags
   * only ORs more bits in. Each bit gates one behaviour in this class, e.g. 1 for ads, 4 for
   * billing, 1024 for the drawer, and 4096, 8192 and 16384 for the three consent paths.
   */
  private int activeFlags = 1;
  private ImageView bannerImage;
  protected boolean bannerEnabled = false;
  private View footerView;
  /**
   * True while the consent controller's own banner stands in for AdMob; ConsentCallback.setLoading
   * shows that banner again when this is set.
   */
  boolean exaAdsShown = false;
  /**
   * Time of the last back press that only showed the "press again" toast; a second press within
   * 2000 ms falls through to super.onBackPressed.
   */
  private long lastBackPressTime;
  private long lastCheckTime = 0L;
  /**
   * Holds a loaded interstitial until showInterstitialAd consumes it. It is cleared after showing,
   * and also when loading is skipped because the device is offline or the user is premium.
   */
  private InterstitialDialog interstitial = null;
  private Dialog loaderDialog;
  /**
   * Feature mask read from preference "Feat", with defaultFeatures as the default. Bits 1, 2, 4, 8
   * and 64 gate isRecomEnabled, isNativeAdEnabled, isBannerFeature, isLauncherAdEnabled and
   * isBackAdEnabled. It is reloaded in onStart and on the config-updated broadcast.
   */
  private int features;
  protected View contentContainer;
  /**
   * Set by ConsentCallback.setLoading(true) and read in the first onStart, so that a consent flow
   * which ended during onCreate is still completed.
   */
  boolean consentDelayed = false;
  ConsentBannerController consentManager;
  private ConsentBannerController.BannerListener consentListener;
  private DrawerLayout drawerLayout;
  private DrawerLayout.DrawerListener drawerListener;
  private ImageView drawerImage;
  /**
   * Guards against a second onAdsReady: ConsentCallback's delayed fallback acts only while this is
   * still false.
   */
  public boolean consentFinished = false;
  /**
   * Created by initPurchases only when the store type is 0; every billing call in this class
   * checks it for null first.
   */
  private BillingHelper purchaseManager;
  private Handler handler;
  private ProgressDialog progressDialog;
  private int defaultFeatures;
  protected boolean debugEnabled;
  private SharedPreferences prefs;
  /**
   * When set, the next onPostResume clears it and runs scheduleAds once.
   */
  protected boolean pendingAdLoad = false;
  /**
   * Set when the consent flow ends without a result; onResume then retries showConsentPrompt once,
   * provided the form has not been loaded.
   */
  boolean consentPending = false;
  /**
   * Mirrors the last focus change, so onResume logs a session only while the window has focus.
   */
  protected boolean windowFocused = true;
  /**
   * Set once, in the first onStart with flag 4096. Until then ConsentCallback.setLoading leaves
   * onAdsReady to onStart through consentDelayed.
   */
  boolean createFinished = false;
  /**
   * False during the launcher splash; onBackPressed ignores presses until it turns true.
   */
  protected boolean introDone = true;
  private AppConfig config;
  /**
   * Cleared before handing off to the store, links or feedback, so that onPause, onStop and
   * onDestroy do not stop sound. onStart, onRestart and onResume set it back to true.
   */
  protected boolean soundOn = true;
  protected boolean pendingSplash = false;
  protected int startupMode = 1;
  
  public BaseActivity()
  {
    // Hands this instance to ConfigHelper at construction, before any lifecycle callback runs.
    ConfigHelper.attach(this);
  }
  
  private void scheduleRecomUpdate()
  {
    // The time is recorded before the service starts, so isRecomDue stays false for a full timeout
    // period; commit writes synchronously.
    getPrefs().edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
    startService(new Intent(this, RecomUpdater.class));
  }
  
  private long getRecomTimeout()
  {
    // The default of 86400000 ms is one day, used when no timeout was stored.
    return getPrefs().getLong("AutoRecomTimeout", 86400000L);
  }
  
  /**
   * Converts getBannerHeightDp to pixels for phones without premium; tablets and premium users get
   * 0, which collapses the ad container. Example: 90 dp at density 2.0 gives 180 px.
   */
  private int getBannerHeight()
  {
    if (!DeviceUtils.isPremium(this))
    {
      if (DeviceUtils.isTablet(this)) {
        return 0;
      }
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getBannerHeightDp(), metrics));
    }
    return 0;
  }
  
  /**
   * Subclasses may override this value; getAdSize also uses it as the adaptive banner's maximum
   * height.
   */
  protected int getBannerHeightDp()
  {
    return 90;
  }
  
  /**
   * Static bridge that lets the failure listener reach the private handler; a failed consent
   * update ends the splash through onSplashDone and shows no form.
   */
  public static void onConsentInfoUpdateFailure(BaseActivity activity, FormError error)
  {
    activity.onConsentUpdateFailed(error);
  }
  
  private void onConsentUpdateFailed(FormError error)
  {
    onSplashDone();
  }
  
  /**
   * Ends the billing connection, then starts the ad-block purchase flow on this activity; nothing
   * happens when billing was never set up.
   */
  private void purchaseAdblock()
  {
    if (purchaseManager != null)
    {
      purchaseManager.endConnection();
      purchaseManager.purchaseSku(this);
    }
  }
  
  /**
   * Copies the config's values into the cached header views. A title size of -1 keeps the layout's
   * size; any other size is applied in raw pixels.
   */
  private void bindSideMenuHeader(SideMenuHeaderConfig headerConfig)
  {
    sideMenuHeader.background.setBackgroundColor(headerConfig.getBackgroundColor());
    sideMenuHeader.title.setText(headerConfig.getTitle());
    sideMenuHeader.title.setTextColor(headerConfig.getTitleColor());
    sideMenuHeader.icon.setImageDrawable(headerConfig.getIcon());
    if (headerConfig.getTitleSize() != -1) {
      sideMenuHeader.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerConfig.getTitleSize());
    }
    Log.d("AppLib230", "Set side menu header contentt");
    // Invalidating makes the background redraw with the new colour.
    sideMenuHeader.background.invalidate();
  }
  
  /**
   * Offline users are sent to the store page, and premium users get an info dialog. Only store
   * type 0 starts an in-app purchase; other store types do nothing when the user is online and not
   * premium.
   */
  protected void showBuyDialog()
  {
    if (!isOnline())
    {
      openAppStore();
    }
    else if (DeviceUtils.isPremium(getApplicationContext()))
    {
      AlertDialog dialog = new AlertDialog.Builder(this).create();
      dialog.setTitle(Strings.alreadyPremiumTitle);
      dialog.setMessage(getResources().getString(Strings.alreadyPremiumMessage));
      dialog.show();
    }
    else if (getStoreType() == 0)
    {
      purchaseAdblock();
    }
  }
  
  private void initPurchases()
  {
    // Builds the billing helper with the configured product IDs. Each callback hops to the UI
    // thread before it touches dialogs or views, because the helper may call back from another
    // thread.
    purchaseManager = new BillingHelper.Builder(this, getProductIds()).setListener(new BillingHelper.BillingListener()
    {
      @Override
      public void onBillingReady(final boolean ready)
      {
        BaseActivity.this.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            // Dismisses the spinner from onPurchaseFlowStarted whatever the outcome; a failed
            // setup also shows the billing error.
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            if (!ready) {
              new AlertDialog.Builder(BaseActivity.this).setMessage(Strings.billingError).setPositiveButton("OK", null).create().show();
            }
          }
        });
      }
      
      @Override
      public void onPurchaseUpdated(final String productId, final boolean purchased)
      {
        BaseActivity.this.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            // Matches the product against the three configured IDs and ignores unknown ones. Each
            // branch first stores the purchase state, then re-runs initBanner so the banner
            // reflects it, and runs follow-up work only for a purchase, not for a revoke.
            if (productId.equals(getProductIds().getAdblockId()))
            {
              DeviceUtils.setAdblockPurchased(getApplicationContext(), purchased);
              initBanner();
              if (purchased) {
                refreshAdsAfterPurchase();
              }
            }
            else if (productId.equals(getProductIds().getPremiumId()))
            {
              DeviceUtils.setPremiumPurchased(getApplicationContext(), purchased);
              initBanner();
              if (purchased)
              {
                showAdsIfNeeded();
                // The purchase analytics event is sent only when flag 2048 is set.
                if (hasFlag(2048)) {
                  AnalyticsTracker.getInstance(BaseActivity.this).logEvent("Premium", "PAID", "purchased", 1L);
                }
              }
            }
            else if (productId.equals(getProductIds().getPremiumPromoId()))
            {
              DeviceUtils.setPremiumPromoPurchased(getApplicationContext(), purchased);
              initBanner();
              if (purchased)
              {
                showAdsAfterPurchase();
                if (hasFlag(2048)) {
                  AnalyticsTracker.getInstance(BaseActivity.this).logEvent("Premium", "PAID_PROMO", "purchased", 1L);
                }
              }
            }
          }
        });
      }
      
      @Override
      public void onPurchaseFlowStarted()
      {
        BaseActivity.this.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            // The spinner cannot be cancelled by the user, so it stays until onBillingReady
            // dismisses it or the offline branch cancels it.
            progressDialog = new ProgressDialog(BaseActivity.this);
            progressDialog.setMessage(getString(Strings.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            if (isOnline())
            {
              purchaseManager.startConnection();
            }
            else
            {
              progressDialog.cancel();
              openAppStore();
            }
          }
        });
      }
      
      @Override
      public void onProductDetails(final ActionResult details)
      {
        BaseActivity.this.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            // Routes product details to the overridable hooks by product ID; details for any other
            // ID are dropped.
            if (details.getProductId().equals(getProductIds().getAdblockId())) {
              onAdblockDetails(details);
            } else if (details.getProductId().equals(getProductIds().getPremiumId())) {
              onPremiumDetails(details);
            } else if (details.getProductId().equals(getProductIds().getPremiumPromoId())) {
              onPromoDetails(details);
            }
          }
        });
      }
    }).build();
  }
  
  /**
   * Needs both feature bit 4 and a non-premium user; isSplashEnabled builds on it.
   */
  private boolean isBannerFeature()
  {
    return ((features & 0x4) == 4) && (!isPremium());
  }
  
  protected final boolean isBackAdEnabled()
  {
    return (hasFlag(16)) && ((features & 0x40) == 64);
  }
  
  /**
   * Launcher ads need flag 256 and feature bit 8; setupActivity checks this only for launcher
   * intents.
   */
  protected final boolean isLauncherAdEnabled()
  {
    return (hasFlag(256)) && ((features & 0x8) == 8);
  }
  
  /**
   * Due when recommendations are enabled and more than getRecomTimeout ms have passed since the
   * stored generation time. A missing time reads as 0, which makes the first check due under the
   * default one-day timeout.
   */
  private boolean isRecomDue()
  {
    return (isRecomEnabled()) && (System.currentTimeMillis() - getPrefs().getLong("LAST_RECOM_GENERATION", 0L) > getRecomTimeout());
  }
  
  /**
   * This registers the broadcast receiver as not exported and builds the drawer. Each
   * call registers a fresh receiver and replaces the reference, so only the last one is
   * unregistered in onDestroy.
   */
  private void initReceiverAndDrawer()
  {
    // With flag 4, billing is set up before the receiver is registered, so a BUY_ADBLOCK broadcast
    // received later finds the purchase manager already built for store type 0.
    soundOn = true;
    if (hasFlag(4)) {
      initPurchaseIfNeeded();
    }
    // The receiver listens only for these six actions, and ActionReceiver maps each one to its
    // handling.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
    filter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
    filter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
    filter.addAction("SHARE_SELECTED");
    filter.addAction("RATE_US_CLICKED");
    filter.addAction("a4u_config_updated");
    actionReceiver = new BaseActivity.ActionReceiver();
    ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    initDrawer();
  }
  
  /**
   * The exit dialog needs flag 32 and native ads enabled, and native ads in turn need feature bit
   * 2 and a non-premium user.
   */
  private boolean shouldShowExitAd()
  {
    return (hasFlag(32)) && (isNativeAdEnabled());
  }
  
  /**
   * The splash interstitial needs flag 512 and the banner feature, which means feature bit 4 and a
   * non-premium user.
   */
  private boolean isSplashEnabled()
  {
    return (hasFlag(512)) && (isBannerFeature());
  }
  
  /**
   * Consumes the loaded interstitial. If one exists and the user is not premium, it is shown and
   * cleared, and the splash is torn down when the dialog closes; otherwise the content is revealed
   * at once and scheduleAds runs. It is called by the 3000 ms splash timer or by the loader with
   * showNow.
   */
  private void showInterstitialAd()
  {
    if ((interstitial != null) && (!isPremium()))
    {
      // The listener is set before show, so that dismissal hides the splash and starts the delayed
      // update work.
      interstitial.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          View splashImage = findViewById(Ids.splashImage);
          if (splashImage != null)
          {
            splashImage.clearAnimation();
            splashImage.setVisibility(View.GONE);
            scheduleAds();
          }
        }
      });
      // While the activity is finishing, the dialog is neither shown nor cleared, but the splash
      // drawable below is still released.
      if (!isFinishing())
      {
        interstitial.show();
        interstitial = null;
      }
      // The splash drawable is dropped right after showing while the interstitial covers the
      // screen; the view itself stays until dismissal hides it.
      View splashImage = findViewById(Ids.splashImage);
      if (splashImage != null)
      {
        splashImage.clearAnimation();
        ((ImageView)splashImage).setImageDrawable(null);
      }
    }
    else
    {
      // Without an interstitial the content is revealed here instead of waiting for a dismissal.
      contentContainer.setVisibility(View.VISIBLE);
      View splashImage = findViewById(Ids.splashImage);
      if (splashImage != null)
      {
        splashImage.clearAnimation();
        splashImage.setVisibility(View.GONE);
      }
      scheduleAds();
    }
  }
  
  /**
   * Creates a fresh AdView for the given unit and wires a listener that forwards each event to
   * adListener. It replaces older AdViews in the container with the new one and starts the load. A
   * failed load switches between the placeholder image and the consent controller's own banner,
   * depending on the consent flags.
   */
  private void loadBannerAd(RelativeLayout container, String unitId)
  {
    AdView adView = new AdView(this);
    adView.setAdUnitId(unitId);
    adView.setAdSize(getAdSize());
    adView.setAdListener(new AdListener()
    {
      @Override
      public void onAdClicked()
      {
        if (adListener != null) {
          adListener.onAdClicked();
        }
        super.onAdClicked();
      }
      
      @Override
      public void onAdClosed()
      {
        if (adListener != null) {
          adListener.onAdClosed();
        }
        super.onAdClosed();
      }
      
      @Override
      public void onAdFailedToLoad(LoadAdError error)
      {
        // A failure shows the placeholder unless the subclass hides the banner, then collapses the
        // ad container; the consent branches below may make the container visible again.
        adLoaded = false;
        BaseActivity.logWarning("FAILED TO LOAD ADS: " + error.getCode());
        if ((bannerImage != null) && (!shouldHideBanner())) {
          bannerImage.setVisibility(View.VISIBLE);
        }
        super.onAdFailedToLoad(error);
        if (adListener != null) {
          adListener.onAdFailedToLoad(error);
        }
        RelativeLayout adContainer = findViewById(Ids.adContainer);
        if (adContainer != null) {
          adContainer.setVisibility(View.GONE);
        }
        // Flags 4096 and 8192 share the refusal rule below. Flag 16384 alone shows the fallback
        // banner after every failure, and with none of these flags the method stops once the
        // container is hidden.
        if ((hasFlag(4096)) || (hasFlag(8192)))
        {
          // the own banner replaces AdMob only when no ad was available (code 3)
          if ((error.getCode() != AdRequest.ERROR_CODE_NO_FILL) || (!consentManager.isConsentRefused()))
          {
            consentManager.hideBanner(getAdPlacement());
            exaAdsShown = false;
            Log.d("Applib 268", "disableExaAds");
            return;
          }
          // The fallback banner is attached to this activity, and the failed AdView is cleared out
          // of the container before it is shown. Until consent is done the banner stays hidden,
          // and ConsentCallback.setLoading makes it visible later.
          consentManager.showBannerOnActivity(BaseActivity.this, getAdPlacement());
          exaAdsShown = true;
          if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViewsInLayout();
          }
          adContainer.setVisibility(View.VISIBLE);
          if (!consentManager.isConsentDone()) {
            consentManager.setBannerVisibility(View.GONE);
          }
        }
        else
        {
          if (!hasFlag(16384)) {
            return;
          }
          if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
          }
          consentManager.showBannerOnActivity(BaseActivity.this, getAdPlacement());
          exaAdsShown = true;
        }
        Log.d("Applib 268", "setupExaAds");
      }
      
      @Override
      public void onAdImpression()
      {
        if (adListener != null) {
          adListener.onAdImpression();
        }
        super.onAdImpression();
      }
      
      @Override
      public void onAdLoaded()
      {
        // A loaded ad hides the placeholder and shows the container. Under any consent flag it
        // also hides the fallback banner, so only one banner is on screen.
        adLoaded = true;
        if (bannerImage != null) {
          bannerImage.setVisibility(View.GONE);
        }
        super.onAdLoaded();
        if (adListener != null) {
          adListener.onAdLoaded();
        }
        View adContainer = findViewById(Ids.adContainer);
        if (adContainer != null) {
          adContainer.setVisibility(View.VISIBLE);
        }
        if ((hasFlag(4096)) || (hasFlag(8192)) || (hasFlag(16384))) {
          consentManager.hideBanner(getAdPlacement());
        }
      }
      
      @Override
      public void onAdOpened()
      {
        if (adListener != null) {
          adListener.onAdOpened();
        }
        super.onAdOpened();
      }
    });
    // Sweeps out earlier AdViews so that repeated initBanner calls do not stack banners; the new
    // view is added after the sweep.
    int i = 0;
    while (i < container.getChildCount())
    {
      if ((container.getChildAt(i) instanceof AdView)) {
        container.removeView(container.getChildAt(i));
      }
      i += 1;
    }
    container.addView(adView);
    // Any exception from loadAd is swallowed, which leaves the AdView in place without an ad.
    try
    {
      adView.loadAd(getAdRequest());
    }
    catch (Exception e) {}
  }
  
  /**
   * Starts the in-app update flow for menu item 900; the listener does nothing with start or error
   * events.
   */
  private void showUpdatePrompt()
  {
    InAppUpdateManager.getInstance().startUpdate(this, new InAppUpdateManager.UpdateListener()
    {
      @Override
      public void onStarted() {}
      
      @Override
      public void onError(String message) {}
    });
  }
  
  private void startPurchaseFlow()
  {
    if (purchaseManager != null) {
      purchaseManager.startConnection();
    }
  }
  
  private void stopPurchaseFlow()
  {
    if (purchaseManager != null) {
      purchaseManager.disconnect();
    }
  }
  
  /**
   * Runs 500 ms later on the main handler. It fetches the A4U config when flag 64 is set, the
   * device is online, and more than the stored UpdateDelay has passed since the last fetch; the
   * default of 8640000 ms is 2.4 hours. It then starts a recommendation update when one is due.
   */
  private void scheduleAds()
  {
    handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        // Only store types below 2 fetch A4U. A missing config gives type 0.
        if ((hasFlag(64)) && (getStoreType() < 2))
        {
          long lastUpdate = DeviceUtils.getPreferences(BaseActivity.this).getLong("a4uUptime", 0L);
          if ((System.currentTimeMillis() - lastUpdate > getPrefs().getLong("UpdateDelay", 8640000L)) && (isOnline()))
          {
            // The timestamp is written whenever this branch runs, even when downloadA4U declines
            // because a task is already running.
            downloadA4U();
            SharedPreferences.Editor editor = DeviceUtils.getPreferences(BaseActivity.this).edit();
            editor.putLong("a4uUptime", System.currentTimeMillis());
            editor.apply();
          }
        }
        if ((isRecomEnabled()) && (isOnline()) && (isRecomDue())) {
          scheduleRecomUpdate();
        }
      }
    }, 500L);
  }
  
  /**
   * Loads an interstitial asynchronously when the device is online and the user is not premium.
   * With showWhenLoaded, the loader's callback shows it at once; otherwise it is kept for the 3000
   * ms splash timer. When offline or premium, any held dialog is dropped.
   */
  private void loadInterstitial(boolean showWhenLoaded)
  {
    if ((isOnline()) && (!isPremium()))
    {
      new InterstitialLoader(this, showWhenLoaded)
      {
        @Override
        public void onLoaded(InterstitialDialog dialog, boolean showNow)
        {
          BaseActivity.this.interstitial = dialog;
          if (showNow) {
            BaseActivity.this.showInterstitialAd();
          }
        }
      }.execute();
    }
    else
    {
      interstitial = null;
    }
  }
  
  /**
   * Only adds bits and keeps those set by setupActivity. Example: flags 1 followed by addFlags(4)
   * gives 5.
   */
  protected void addFlags(int flags)
  {
    activeFlags |= flags;
  }
  
  /**
   * Calls are ignored until initDrawer has created the adapter, which happens only with flag 1024.
   */
  protected void addSideMenuItem(int id, SideMenuItem item)
  {
    if (sideMenuAdapter != null) {
      sideMenuAdapter.addItem(id, item);
    }
  }
  
  /**
   * Override to customise targeting; getAdRequest delegates here for every banner load.
   */
  protected AdRequest buildAdRequest()
  {
    return new AdRequest.Builder().build();
  }
  
  /**
   * The adapter's click handler runs the base behaviour first, then passes the ID to
   * onMenuItemSelected.
   */
  protected SideMenuAdapter createSideMenuAdapter()
  {
    return new SideMenuAdapter(this, buildMenuItems())
    {
      @Override
      public void onItemClicked(int id)
      {
        super.onItemClicked(id);
        BaseActivity.this.onMenuItemSelected(id);
      }
    };
  }
  
  protected void removeSideMenuItem(int id)
  {
    if (sideMenuAdapter != null) {
      sideMenuAdapter.removeItem(id);
    }
  }
  
  protected void closeDrawer()
  {
    if (drawerLayout != null) {
      drawerLayout.closeDrawer(GravityCompat.START);
    }
  }
  
  /**
   * This getter and the other config getters below fall back to built-in values while config is
   * null, such as before setupActivity has run.
   */
  protected String getAppBrand()
  {
    if (config == null) {
      return "Appworks";
    }
    return config.getAppName();
  }
  
  /**
   * Uses the label resource when one is set; a labelRes of 0 means the manifest gave a literal
   * label, which is read from nonLocalizedLabel.
   */
  public String getAppName()
  {
    ApplicationInfo info = getApplicationInfo();
    int labelRes = info.labelRes;
    if (labelRes == 0) {
      return info.nonLocalizedLabel.toString();
    }
    return getString(labelRes);
  }
  
  public int getAppIconId()
  {
    if (config == null) {
      return Drawables.appIcon;
    }
    return config.getAppIconId();
  }
  
  protected int getPlaceholderImage()
  {
    if (config == null) {
      return Drawables.bannerPlaceholder;
    }
    return config.getPlaceholderImageId();
  }
  
  /**
   * Only store type 0 enables in-app billing in this class; scheduleAds also compares the type
   * against 2.
   */
  protected byte getStoreType()
  {
    if (config == null) {
      return 0;
    }
    return config.getStoreType();
  }
  
  protected ConsentBannerController getConsentManager()
  {
    return consentManager;
  }
  
  protected DrawerLayout getDrawerLayout()
  {
    return drawerLayout;
  }
  
  /**
   * Unlike the other config getters, this one has no fallback and needs config to be set.
   */
  public BillingSettings getProductIds()
  {
    return config.getBillingSettings();
  }
  
  /**
   * Lazily caches the preferences from DeviceUtils; setupActivity reads the feature mask through
   * it before config is loaded.
   */
  protected SharedPreferences getPrefs()
  {
    if (prefs == null) {
      prefs = DeviceUtils.getPreferences(getApplicationContext());
    }
    return prefs;
  }
  
  /**
   * Uses the full screen width in dp, e.g. 1080 px at density 2.625 gives 411 dp, with
   * getBannerHeightDp as the maximum height.
   */
  protected AdSize getAdSize()
  {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    return AdSize.getInlineAdaptiveBannerAdSize((int)(metrics.widthPixels / metrics.density), getBannerHeightDp());
  }
  
  protected String getPrivacyLink()
  {
    if (config == null) {
      return "nolink";
    }
    return config.getPrivacyLink();
  }
  
  /**
   * The fallback config is built from fixed strings and adTimeout; initBanner loads AdMob only
   * when the config's network is "AM".
   */
  protected AdConfig getAdConfig()
  {
    if (config == null) {
      return new AdConfig("AM", "BN", "0", adTimeout);
    }
    return config.getAdBannerConfig();
  }
  
  /**
   * Before an ad loads, a tap opens the store URL when online and falls through to the store page
   * when offline. After an ad has loaded, an online tap does nothing, while an offline tap clears
   * soundOn and opens the store page.
   */
  protected View.OnClickListener createBannerClickListener()
  {
    return new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (!adLoaded)
        {
          if (DeviceUtils.isNetworkAvailable(getApplicationContext()))
          {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(getStoreUrl()));
            startActivity(intent);
            return;
          }
        }
        else
        {
          if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
            return;
          }
          soundOn = false;
        }
        DeviceUtils.openStorePage(BaseActivity.this);
      }
    };
  }
  
  protected SideMenuHeaderConfig getSideMenuHeaderConfig()
  {
    return new SideMenuHeaderConfig.Builder(this, Drawables.appIcon, Strings.menuHeaderTitle).build();
  }
  
  /**
   * Placement passed to every consent-controller banner call in this class; override to change it.
   */
  protected ConsentBannerController.BannerType getAdPlacement()
  {
    return ConsentBannerController.BannerType.BANNER_ROTATING;
  }
  
  /**
   * Builds items keyed by the IDs that onMenuItemSelected handles. Items 1200, 1300 and 1400 are
   * always present, and 1000 is highlighted. 1100 needs flag 4 and a non-premium user; 900 needs
   * flag 32768, isInterstitialAvailable and an update known to be available. SparseArray keeps
   * keys sorted, so 900 sits before 1000.
   */
  protected SparseArray buildMenuItems()
  {
    SparseArray items = new SparseArray<>();
    items.put(1000, createMenuItemWithFlag(Drawables.menuHome, Strings.menuHome, true));
    if ((hasFlag(4)) && (!DeviceUtils.isPremium(this))) {
      items.put(1100, createDefaultMenuItem(Drawables.menuRemoveAds, Strings.menuRemoveAds));
    }
    items.put(1200, createDefaultMenuItem(Drawables.menuRate, Strings.menuRate));
    items.put(1300, createDefaultMenuItem(Drawables.menuFeedback, Strings.menuFeedback));
    items.put(1400, createDefaultMenuItem(Drawables.menuExtra, Strings.menuExtra));
    if ((hasFlag(32768)) && (isInterstitialAvailable()) && (InAppUpdateManager.getInstance().isUpdateAvailable())) {
      items.put(900, createMenuItemWithFlag(Drawables.menuUpdate, Strings.menuUpdate, true));
    }
    return items;
  }
  
  /**
   * Hooks for extra consent settings, null by default; a non-null getExtraConsentParams also makes
   * onBackPressed swallow back presses until consent is done.
   */
  protected ConsentDebugSettings getExtraAdParams()
  {
    return null;
  }
  
  protected ConsentInformation getExtraConsentParams()
  {
    return null;
  }
  
  /**
   * Runs after each setContentView override. With flag 1 it takes one consent path. 4096 creates
   * the controller and shows the consent form, and 8192 shows the alternative form. 16384 only
   * creates the controller, and with none of these flags the banner loads directly. Premium
   * tablets skip both forms and are marked consent-done. Without flag 1, flag 4096 alone marks
   * consent done and reports ads ready.
   */
  protected void initAds()
  {
    if (hasFlag(1))
    {
      if (hasFlag(4096))
      {
        initConsentManager();
        if ((!DeviceUtils.isTablet(getApplicationContext())) || (!DeviceUtils.isPremium(getApplicationContext())))
        {
          showConsentPrompt();
        }
        else
        {
          consentManager.setConsentDone(true);
          onAdsReady();
        }
      }
      else if (hasFlag(8192))
      {
        if ((!DeviceUtils.isTablet(getApplicationContext())) || (!DeviceUtils.isPremium(getApplicationContext())))
        {
          showExaConsentPrompt();
        }
        else
        {
          // Here the controller is created directly only for premium tablets; in the other case
          // showExaConsentPrompt creates it.
          initConsentManager();
          consentManager.setConsentDone(true);
          onAdsReady();
        }
      }
      else if (hasFlag(16384))
      {
        initConsentManager();
      }
      else
      {
        initBanner();
      }
      // When offline, the secondary listener gets a synthetic network error at once instead of
      // waiting for a load result.
      if ((!isOnline()) && (adListener != null)) {
        adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "App is Offline", "com.rennenia.applib", null, null));
      }
      // Placeholder setup follows the consent branch; a layout without the placeholder view ends
      // the method here.
      bannerImage = findViewById(Ids.bannerPlaceholder);
      if (bannerImage == null) {
        return;
      }
      bannerImage.setImageResource(getPlaceholderImage());
      if ((isPremium()) || (shouldHideBanner())) {
        bannerImage.setVisibility(View.GONE);
      }
      bannerImage.setOnClickListener(createBannerClickListener());
    }
    else if (hasFlag(4096))
    {
      if (consentManager != null) {
        consentManager.setConsentDone(true);
      }
      onAdsReady();
      consentFinished = true;
    }
  }
  
  protected View getAdContainerView()
  {
    return null;
  }
  
  protected String getSupportEmail()
  {
    if (config == null) {
      return "help@support.example";
    }
    return config.getDeveloperEmail();
  }
  
  protected String getRateLink()
  {
    if (config == null) {
      return "nolink";
    }
    return config.getRateLink();
  }
  
  protected String getAppLink()
  {
    if (config == null) {
      return getString(Strings.storeLink);
    }
    return config.getAppLink();
  }
  
  protected String getStoreUrl()
  {
    if (config == null) {
      return getString(Strings.storeLink);
    }
    return config.getGooglePlayLink();
  }
  
  protected String getPromoLink()
  {
    if (config == null) {
      return "nolink";
    }
    return config.getPromoLink();
  }
  
  protected String getMoreAppsLink()
  {
    if (config == null) {
      return "nolink";
    }
    return config.getMoreAppsLink();
  }
  
  public void contactSupport(String message)
  {
    DeviceUtils.sendSupportEmail(this, getAppName(), getAppLink(), getRateLink(), getSupportEmail(), message);
  }
  
  protected void setStartupMode(int mode)
  {
    startupMode = mode;
  }
  
  protected void openWebsite()
  {
    if (isOnline())
    {
      try
      {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(Strings.websiteUrl))));
        onLinkOpened();
      }
      catch (ActivityNotFoundException e)
      {
        Toast.makeText(this, Strings.noAppToOpen, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      soundOn = false;
      openAppStore();
    }
  }
  
  protected boolean hasFooter()
  {
    return false;
  }
  
  protected boolean hasFlag(int mask)
  {
    return (activeFlags & mask) == mask;
  }
  
  protected void hideLoader()
  {
    if (loaderDialog != null)
    {
      if (loaderDialog.isShowing()) {
        try
        {
          loaderDialog.dismiss();
        }
        catch (Exception ignored) {}
      }
      loaderDialog = null;
    }
  }
  
  public void initApplication()
  {
    ((BaseApplication)getApplication()).initialize();
  }
  
  /**
   * Rebuilds the banner from the current state. It sizes the ad container to getBannerHeight, then
   * either loads an AdMob banner (non-premium user, network "AM") or empties the container and
   * hides the placeholder. It runs after consent, purchases and consent callbacks, and
   * loadBannerAd replaces AdViews rather than stacking them.
   */
  protected void initBanner()
  {
    Log.d("Applib BaseActivity ", "initAdBanner: 1");
    if (!hasFlag(1)) {
      return;
    }
    RelativeLayout adContainer = findViewById(Ids.adContainer);
    bannerImage = findViewById(Ids.bannerPlaceholder);
    if (bannerImage != null) {
      bannerImage.setImageResource(getPlaceholderImage());
    }
    if (adContainer != null) {
      // Setting the height directly takes effect on the next layout pass; a height of 0, for
      // premium users or tablets, hides the banner area.
      adContainer.getLayoutParams().height = getBannerHeight();
    }
    if ((!isPremium()) && (!adsBlocked))
    {
      AdConfig adConfig = getAdConfig();
      if ((adContainer != null) && (adConfig.network.equals("AM"))) {
        loadBannerAd(adContainer, adConfig.unitId);
      }
      if (bannerImage != null) {
        bannerImage.setOnClickListener(createBannerClickListener());
      }
    }
    else
    {
      if ((adContainer != null) && (adContainer.getChildCount() > 0)) {
        adContainer.removeAllViews();
      }
      if (bannerImage != null) {
        bannerImage.setVisibility(View.GONE);
      }
    }
    if ((shouldHideBanner()) && (bannerImage != null)) {
      bannerImage.setVisibility(View.GONE);
    }
  }
  
  /**
   * The controller and its listener are created once and reused. Every call still requests a fresh
   * consent info update, and the result arrives in ConsentSuccessListener or
   * ConsentFailureListener.
   */
  protected void initConsentManager()
  {
    if (consentManager == null)
    {
      consentListener = new ConsentCallback(this);
      consentManager = new ConsentBannerController(this, analytics, consentListener, getExtraConsentParams(), getExtraAdParams());
    }
    consentManager.requestConsentInfoUpdate(this, new ConsentSuccessListener(this), new ConsentFailureListener(this));
  }
  
  /**
   * Needs the base layout's drawer. With flag 1024 the drawer is unlocked and filled; without it,
   * the drawer is locked closed. It can run again when the update check answers, so it removes its
   * old listener, adds the header and footer only when they are missing, and replaces the adapter.
   */
  protected void initDrawer()
  {
    drawerLayout = findViewById(Ids.drawerLayout);
    if (hasFlag(1024))
    {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      drawerImage = findViewById(Ids.drawerImage);
      if (hasFlag(1))
      {
        // Removing the previous listener first keeps repeated calls from stacking listeners.
        if (drawerListener != null) {
          drawerLayout.removeDrawerListener(drawerListener);
        }
        // the banner is hidden while the drawer covers it
        drawerListener = new DrawerLayout.SimpleDrawerListener()
        {
          @Override
          public void onDrawerOpened(View view)
          {
            // Only phones without premium have a banner area, since getBannerHeight is 0
            // otherwise. A container from getAdContainerView is used when the base one is absent.
            if ((!DeviceUtils.isTablet(getApplicationContext())) && (!DeviceUtils.isPremium(getApplicationContext())))
            {
              View adContainer = findViewById(Ids.adContainer);
              if (adContainer == null)
              {
                if (getAdContainerView() == null) {
                  return;
                }
                adContainer = getAdContainerView();
              }
              adContainer.setVisibility(View.INVISIBLE);
            }
          }
          
          @Override
          public void onDrawerClosed(View view)
          {
            if ((!DeviceUtils.isTablet(getApplicationContext())) && (!DeviceUtils.isPremium(getApplicationContext())))
            {
              View adContainer = findViewById(Ids.adContainer);
              if (adContainer == null)
              {
                if (getAdContainerView() == null) {
                  return;
                }
                adContainer = getAdContainerView();
              }
              adContainer.setVisibility(View.VISIBLE);
            }
          }
        };
        drawerLayout.addDrawerListener(drawerListener);
      }
      ListView menuList = findViewById(Ids.sideMenuList);
      // The footer comes from the layout, is inflated and added once to the list, or is looked up
      // as an inner view when the list already has one; its link opens the website.
      if (hasFooter())
      {
        footerView = findViewById(Ids.sideMenuFooter);
        if ((footerView == null) && (menuList.getFooterViewsCount() == 0))
        {
          footerView = getLayoutInflater().inflate(Layouts.sideMenuFooter, menuList, false);
          menuList.addFooterView(footerView);
        }
        else if (footerView == null)
        {
          footerView = findViewById(Ids.sideMenuFooterInner);
        }
        if (footerView != null)
        {
          View footerLink = findViewById(Ids.footerLink);
          if (footerLink != null) {
            footerLink.setOnClickListener(new View.OnClickListener()
            {
              @Override
              public void onClick(View view)
              {
                BaseActivity.this.openWebsite();
              }
            });
          }
        }
        View footerDivider = findViewById(Ids.footerDivider);
        if (footerDivider != null) {
          footerDivider.setVisibility(View.VISIBLE);
        }
      }
      else
      {
        View footerDivider = findViewById(Ids.footerDivider);
        if (footerDivider != null) {
          footerDivider.setVisibility(View.GONE);
        }
        footerView = findViewById(Ids.sideMenuFooter);
        if (footerView != null) {
          footerView.setVisibility(View.GONE);
        }
      }
      // The header is inflated and cached once; later calls only rebind its config.
      if (sideMenuHeader == null)
      {
        View headerView = getLayoutInflater().inflate(Layouts.sideMenuHeader, menuList, false);
        if (headerView != null)
        {
          sideMenuHeader = new SideMenuHeader();
          sideMenuHeader.background = headerView.findViewById(Ids.headerBackground);
          sideMenuHeader.title = headerView.findViewById(Ids.headerTitle);
          sideMenuHeader.icon = headerView.findViewById(Ids.headerIcon);
        }
        // The header view is added only when the list has none, so rebuilding does not duplicate
        // it.
        if (menuList.getHeaderViewsCount() == 0) {
          menuList.addHeaderView(headerView);
        }
      }
      SideMenuHeaderConfig headerConfig = getSideMenuHeaderConfig();
      if (headerConfig != null) {
        bindSideMenuHeader(headerConfig);
      }
      // A new adapter is built on each call, so the items reflect the current premium and update
      // state.
      sideMenuAdapter = createSideMenuAdapter();
      menuList.setAdapter(sideMenuAdapter);
    }
    else
    {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
  }
  
  protected void initPurchaseIfNeeded()
  {
    if (getStoreType() == 0) {
      initPurchases();
    }
  }
  
  /**
   * Hook that, together with flag 32768, allows the update check and the update menu item.
   */
  protected boolean isInterstitialAvailable()
  {
    return true;
  }
  
  protected final boolean isNativeAdEnabled()
  {
    return ((features & 0x2) == 2) && (!isPremium());
  }
  
  protected boolean isOnline()
  {
    return DeviceUtils.isNetworkAvailable(getApplicationContext());
  }
  
  protected boolean isPremium()
  {
    return DeviceUtils.isPremium(getApplicationContext());
  }
  
  /**
   * Needs flag 128 and feature bit 1; because features are re-read in onStart and on the config
   * broadcast, a changed mask applies from then on.
   */
  protected final boolean isRecomEnabled()
  {
    return (hasFlag(128)) && ((0x1 & features) == 1);
  }
  
  protected void logDebug(String message)
  {
    if (debugEnabled) {
      Log.d("Applib BaseActivity ", message);
    }
  }
  
  protected static void logWarning(String message)
  {
    Log.w("Applib BaseActivity ", "AppLib Warning: " + message);
  }
  
  protected SideMenuItem createDefaultMenuItem(int iconRes, int titleRes)
  {
    return createMenuItemWithFlag(iconRes, titleRes, false);
  }
  
  protected SideMenuItem createMenuItemWithFlag(int iconRes, int titleRes, boolean highlighted)
  {
    return new SideMenuItem.Builder(this, iconRes, titleRes).setHighlighted(highlighted).build();
  }
  
  protected AdRequest getAdRequest()
  {
    return buildAdRequest();
  }
  
  protected void onAdsReady() {}
  
  protected void onAdsShown() {}
  
  protected void onAdsAfterConsent() {}
  
  protected void onBuyRequested()
  {
    showBuyDialog();
  }
  
  protected void onConsentDismissed() {}
  
  /**
   * Must be called from a subclass's onCreate in place of super.onCreate, which it calls itself.
   * It stores the flags and features, loads config, and inflates the base layout, then branches on
   * the launch. Launcher intents with launcher ads play a splash and delay setup. Other launcher
   * intents set up at once, and non-launcher intents set up at once and defer scheduleAds to
   * onPostResume.
   */
  protected void setupActivity(Bundle savedInstanceState, int flags, int startupMode, int initialFeatures)
  {
    super.onCreate(savedInstanceState);
    introDone = false;
    // Replaces any flags set earlier, including the initial 1.
    activeFlags = flags;
    defaultFeatures = initialFeatures;
    handler = new Handler();
    // The stored mask from an earlier config update applies at once; defaultFeatures is used when
    // none was stored.
    features = getPrefs().getInt("Feat", defaultFeatures);
    setStartupMode(startupMode);
    config = AppConfig.getInstance(getApplicationContext());
    // initAds hands the tracker to the consent controller, before onStart runs.
    if (DeviceUtils.isAnalyticsEnabled(this, true)) {
      analytics = AnalyticsTracker.getInstance(this);
    }
    // super.setContentView is required here because this class's overrides inflate into
    // contentContainer, which exists only after the base layout is set.
    super.setContentView(Layouts.activityBase);
    contentContainer = findViewById(Ids.content);
    if (getIntent().hasCategory("android.intent.category.LAUNCHER"))
    {
      if (isLauncherAdEnabled())
      {
        // Splash with interstitial: the splash fades in over 300 ms. At 600 ms the interstitial
        // starts loading and the receiver, drawer and billing are set up. At 3000 ms whatever has
        // loaded is shown.
        if (isSplashEnabled())
        {
          Animation splashAnimation = new AlphaAnimation(0.0F, 1.0F);
          splashAnimation.setDuration(300L);
          splashAnimation.setFillAfter(true);
          findViewById(Ids.splashImage).startAnimation(splashAnimation);
          handler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              loadInterstitial(false);
              initReceiverAndDrawer();
              startPurchaseIfReady();
            }
          }, 600L);
          handler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              showInterstitialAd();
            }
          }, 3000L);
        }
        else
        {
          // Animated splash without interstitial: setup runs at 300 ms, and scheduleAds runs when
          // the animation ends.
          Animation splashAnimation = AnimationUtils.loadAnimation(getApplicationContext(), Anims.splash);
          splashAnimation.setAnimationListener(new Animation.AnimationListener()
          {
            @Override
            public void onAnimationEnd(Animation animation)
            {
              scheduleAds();
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationStart(Animation animation) {}
          });
          findViewById(Ids.splashImage).startAnimation(splashAnimation);
          handler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              initReceiverAndDrawer();
              startPurchaseIfReady();
            }
          }, 300L);
        }
        // Both splash paths reveal the content and accept back presses at 3700 ms, after the 3000
        // ms interstitial attempt.
        handler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            contentContainer.setVisibility(View.VISIBLE);
            introDone = true;
          }
        }, 3700L);
      }
      else
      {
        // Without launcher ads, an enabled interstitial is shown as soon as it loads; otherwise
        // scheduleAds waits for onPostResume.
        if (isSplashEnabled()) {
          loadInterstitial(true);
        } else {
          pendingAdLoad = true;
        }
        contentContainer.setVisibility(View.VISIBLE);
        initReceiverAndDrawer();
        introDone = true;
      }
    }
    else
    {
      contentContainer.setVisibility(View.VISIBLE);
      initReceiverAndDrawer();
      introDone = true;
      pendingAdLoad = true;
    }
    if (hasFlag(2048)) {
      AnalyticsTracker.getInstance(this).logEvent("Premium", "Enter", "Entered", 1L);
    }
    if ((hasFlag(32768)) && (isInterstitialAvailable())) {
      // The drawer is rebuilt once the update check answers, whatever the result, so the update
      // item can appear.
      InAppUpdateManager.getInstance().checkForUpdate(this, new InAppUpdateManager.CheckListener()
      {
        @Override
        public void onResult(boolean updateAvailable, int availableVersionCode)
        {
          initDrawer();
        }
      });
    }
  }
  
  protected void onLinkOpened() {}
  
  /**
   * IDs 1000 and 1400 and unknown IDs only close the drawer in this base version; the drawer is
   * closed after every selection.
   */
  protected void onMenuItemSelected(int id)
  {
    switch (id)
    {
    case 900: 
      showUpdatePrompt();
      break;
    case 1100: 
      showBuyDialog();
      break;
    case 1200: 
      openStoreLink();
      break;
    case 1300: 
      openFeedback();
      break;
    default: 
      break;
    }
    closeDrawer();
  }
  
  protected void onPremiumDetails(ActionResult details) {}
  
  /**
   * Pauses only an AdView in the first child slot; a missing container throws inside the try and
   * is caught. Under any consent flag, the fallback banner's rotation is paused too.
   */
  protected void onPauseAds()
  {
    try
    {
      RelativeLayout adContainer = findViewById(Ids.adContainer);
      if ((adContainer.getChildCount() > 0) && ((adContainer.getChildAt(0) instanceof AdView))) {
        ((AdView)adContainer.getChildAt(0)).pause();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (((hasFlag(4096)) || (hasFlag(8192)) || (hasFlag(16384))) && (consentManager != null)) {
      consentManager.pauseRotation(getAdPlacement());
    }
  }
  
  protected void onAdblockDetails(ActionResult details) {}
  
  protected void onPromoDetails(ActionResult details) {}
  
  /**
   * Works like purchaseAdblock but for the premium product; with flag 2048 the click is logged
   * even when billing is not set up.
   */
  protected void onPurchaseClicked()
  {
    if (purchaseManager != null)
    {
      purchaseManager.endConnection();
      purchaseManager.purchasePremium(this);
    }
    if (hasFlag(2048)) {
      AnalyticsTracker.getInstance(this).logEvent("Premium", "PAID", "clicked", 1L);
    }
  }
  
  protected void onRateUsClicked() {}
  
  /**
   * Mirrors onPauseAds, except that rotation resumes only for non-premium users.
   */
  protected void onResumeAds()
  {
    try
    {
      RelativeLayout adContainer = findViewById(Ids.adContainer);
      if ((adContainer.getChildCount() > 0) && ((adContainer.getChildAt(0) instanceof AdView))) {
        ((AdView)adContainer.getChildAt(0)).resume();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if ((!DeviceUtils.isPremium(this)) && ((hasFlag(4096)) || (hasFlag(8192)) || (hasFlag(16384))) && (consentManager != null)) {
      consentManager.resumeRotation(getAdPlacement());
    }
  }
  
  protected void onShareSelected() {}
  
  protected void onSplashDone() {}
  
  protected void onUiReady() {}
  
  protected void onRecomAdsShown() {}
  
  /**
   * Clears soundOn first, so the lifecycle callbacks caused by leaving for the store do not stop
   * sound.
   */
  protected void openAppStore()
  {
    soundOn = false;
    DeviceUtils.openStorePage(this);
  }
  
  protected void openFeedback()
  {
    soundOn = false;
    DeviceUtils.sendFeedback(this, getAppBrand(), getRateLink(), getPromoLink(), getPrivacyLink(), getMoreAppsLink());
  }
  
  /**
   * When online, opens the store URL; if that throws, it shows an error chosen from the exception
   * message. When offline, it opens the store page through DeviceUtils.
   */
  protected void openStoreLink()
  {
    if (DeviceUtils.isNetworkAvailable(getApplicationContext()))
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse(getStoreUrl()));
      try
      {
        startActivity(intent);
      }
      catch (Exception e)
      {
        // Concatenating with an empty string turns a null message into "null", which matches
        // neither store scheme and gives the generic message.
        String message = "" + e.getMessage();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(message.contains("samsungapps") ? Strings.samsungStoreMissing : message.contains("amzn://") ? Strings.amazonStoreMissing : Strings.storeMissing));
        builder.setTitle(Strings.storeErrorTitle);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        builder.setCancelable(false);
        builder.show();
      }
    }
    else
    {
      DeviceUtils.openStorePage(this);
    }
  }
  
  /**
   * After an ad-block purchase, drops the remove-ads menu item. On the 4096 path it marks consent
   * as done and loaded and hides the fallback banner, reporting ads ready only when the banner is
   * no longer visible.
   */
  protected void refreshAdsAfterPurchase()
  {
    removeSideMenuItem(1100);
    if ((hasFlag(1)) && (hasFlag(4096)) && (consentManager != null))
    {
      consentManager.setConsentDone(true);
      consentManager.setFormLoaded(true);
      consentManager.hideBanner(getAdPlacement());
      if (!consentManager.isBannerVisible()) {
        onAdsReady();
      }
    }
  }
  
  protected boolean shouldConfirmExit()
  {
    return false;
  }
  
  /**
   * Runs the consent check only while the form has not been loaded. Otherwise consent counts as
   * done, onAdsReady runs directly, and consentFinished is set so that ConsentCallback's fallback
   * does nothing.
   */
  protected void showConsentPrompt()
  {
    initConsentManager();
    if (consentManager != null)
    {
      if (!getConsentManager().formLoaded)
      {
        consentManager.checkAndShowConsent();
      }
      else
      {
        consentManager.setConsentDone(true);
        onAdsReady();
        consentFinished = true;
        Log.d("Applib 268", "showConsentForm: getConsentManager().dialogShowed = " + getConsentManager().formLoaded);
      }
    }
  }
  
  /**
   * Same as showConsentPrompt but shows the alternative form used with flag 8192.
   */
  protected void showExaConsentPrompt()
  {
    initConsentManager();
    if (consentManager != null)
    {
      if (!getConsentManager().formLoaded)
      {
        consentManager.showExaConsentForm();
      }
      else
      {
        consentManager.setConsentDone(true);
        onAdsReady();
        consentFinished = true;
        Log.d("Applib 274", "showConsentForm: getConsentManager().dialogShowed = " + getConsentManager().formLoaded);
      }
    }
  }
  
  protected void addSideMenuItemIfMissing() {}
  
  /**
   * Shows a full-screen, transparent, non-cancelable dialog; a call while it is already showing is
   * ignored, and hideLoader clears the reference.
   */
  protected void showLoader()
  {
    Log.d("Applib 268", "showLoader");
    if ((loaderDialog != null) && (loaderDialog.isShowing())) {
      return;
    }
    Log.d("Applib 268", "showLoader pdialog");
    // requestWindowFeature must come before the dialog's content is set, so the window setup
    // precedes setContentView and show.
    loaderDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    loaderDialog.setCancelable(false);
    loaderDialog.setContentView(Layouts.loader);
    loaderDialog.show();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarded only for store type 0, with billing set up and a non-null result intent.
    if ((getStoreType() == 0) && (purchaseManager != null) && (data != null)) {
      purchaseManager.handleActivityResult(requestCode, resultCode, data);
    }
  }
  
  /**
   * Back is swallowed while a 4096 consent flow with extra consent params is unfinished, and also
   * during the splash. Otherwise it closes an open drawer, shows the exit dialog, or with
   * shouldConfirmExit asks for a second press within 2000 ms. Example: presses at 0 ms and 1500
   * ms; the first shows the toast and the second exits.
   */
  @Override
  public void onBackPressed()
  {
    if ((hasFlag(4096)) && (consentManager != null) && (!consentManager.isConsentDone()) && (getExtraConsentParams() != null)) {
      return;
    }
    if (introDone)
    {
      if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(GravityCompat.START)))
      {
        closeDrawer();
      }
      else if (shouldShowExitAd())
      {
        new RewardDialog(this)
        {
          @Override
          public void onExitConfirmed()
          {
            BaseActivity.this.finish();
          }
        }.show();
      }
      else if ((shouldConfirmExit()) && (System.currentTimeMillis() - lastBackPressTime >= 2000L))
      {
        lastBackPressTime = System.currentTimeMillis();
        showToast(getString(Strings.pressBackAgain), Toast.LENGTH_SHORT);
      }
      else
      {
        super.onBackPressed();
      }
    }
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Reapplies configuration-dependent settings to the application object on each configuration
    // change.
    ConfigHelper.applyConfiguration(getApplication(), newConfig);
  }
  
  /**
   * The receiver registered in initReceiverAndDrawer is unregistered here. Sound is stopped only
   * when no store or link navigation turned soundOn off.
   */
  @Override
  protected void onDestroy()
  {
    if (actionReceiver != null) {
      unregisterReceiver(actionReceiver);
    }
    if (soundOn) {
      DeviceUtils.stopSound();
    }
    if (((hasFlag(4096)) || (hasFlag(8192)) || (hasFlag(16384))) && (consentManager != null)) {
      consentManager.stopRotation();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onPause()
  {
    // Ads are paused only with flag 1; sound stops unless a navigation has cleared soundOn.
    if (hasFlag(1)) {
      onPauseAds();
    }
    if (soundOn)
    {
      DeviceUtils.stopSound();
      logDebug("onStop - Sound");
    }
    super.onPause();
  }
  
  @Override
  protected void onPostResume()
  {
    super.onPostResume();
    // Clearing the flag first makes scheduleAds run once per request, after the activity has fully
    // resumed.
    if (pendingAdLoad)
    {
      pendingAdLoad = false;
      scheduleAds();
    }
  }
  
  @Override
  protected void onRestart()
  {
    soundOn = true;
    super.onRestart();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (hasFlag(1))
    {
      onResumeAds();
      // Retries the consent form once when an earlier flow ended without a result, using the same
      // phone-or-non-premium rule as initAds.
      if ((hasFlag(4096)) && ((!DeviceUtils.isTablet(getApplicationContext())) || (!DeviceUtils.isPremium(getApplicationContext()))) && (consentPending) && (!getConsentManager().formLoaded))
      {
        showConsentPrompt();
        onRecomAdsShown();
        consentPending = false;
      }
    }
    if (windowFocused) {
      DeviceUtils.logSession(this);
    }
    // soundOn is reset last, so a navigation that cleared it before this resume no longer affects
    // later pauses.
    soundOn = true;
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }
  
  @Override
  protected void onStart()
  {
    // With flag 4, billing reconnects on each start and disconnects in onStop, so the connection
    // lives only while the activity is visible.
    if (hasFlag(4)) {
      startPurchaseIfReady();
    }
    soundOn = true;
    if (DeviceUtils.isAnalyticsEnabled(this, true)) {
      analytics = AnalyticsTracker.getInstance(this);
    }
    super.onStart();
    // Re-read on every start to pick up config updates that arrived while the activity was
    // stopped.
    features = getPrefs().getInt("Feat", defaultFeatures);
    if ((isRecomEnabled()) && (isOnline())) {
      new RecomLoader(this).load();
    }
    // On the first start with flag 4096, a consent flow that finished during onCreate is completed
    // here; after that, createFinished lets ConsentCallback complete later flows directly.
    if ((hasFlag(4096)) && (!createFinished))
    {
      if (consentDelayed)
      {
        consentManager.setConsentDone(true);
        onAdsReady();
        consentFinished = true;
        Log.d("Applib 268", "onStart: isConsentDialogFinishedDelayed= " + consentDelayed);
      }
      Log.d("Applib 268", "onStart: isOnCreateFinished = " + createFinished);
      createFinished = true;
    }
  }
  
  @Override
  protected void onStop()
  {
    if (hasFlag(4)) {
      stopPurchaseFlowIfNeeded();
    }
    if (soundOn)
    {
      DeviceUtils.stopSound();
      logDebug("onStop - Sound");
    }
    // Logs a final event when analytics was switched off after the tracker was obtained.
    if ((analytics != null) && (!DeviceUtils.isAnalyticsEnabled(this, true))) {
      analytics.logEvent("ui_action", "AnalyticsOFF", "TurnedOFF", 0L);
    }
    super.onStop();
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    // Gaining focus also logs a session; onResume logs one only if focus was already held.
    windowFocused = hasFocus;
    if (hasFocus) {
      DeviceUtils.logSession(this);
    }
    super.onWindowFocusChanged(hasFocus);
  }
  
  protected void stopPurchaseFlowIfNeeded()
  {
    if (getStoreType() == 0) {
      stopPurchaseFlow();
    }
  }
  
  protected void startPurchaseIfReady()
  {
    if ((isOnline()) && (getStoreType() == 0)) {
      startPurchaseFlow();
    }
  }
  
  /**
   * A task starts only when the device is online and no A4U task reports that it is running; the
   * return value tells whether one was started.
   */
  protected boolean downloadA4U()
  {
    if ((DeviceUtils.isNetworkAvailable(this)) && (!A4uUpdateTask.isRunning()))
    {
      new A4uUpdateTask(getStoreType()).execute(this);
      return true;
    }
    return false;
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    // Replaces the subclass content inside the base frame instead of the window's content. initAds
    // runs after every content change, so ad and consent setup repeats with each new layout.
    ViewGroup content = (ViewGroup)contentContainer;
    content.removeAllViewsInLayout();
    getLayoutInflater().inflate(layoutResID, content, true);
    initAds();
  }
  
  @Override
  public void setContentView(View view)
  {
    ViewGroup content = (ViewGroup)contentContainer;
    content.removeAllViews();
    content.addView(view);
    initAds();
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    ViewGroup content = (ViewGroup)contentContainer;
    content.removeAllViews();
    content.addView(view, params);
    initAds();
  }
  
  /**
   * Restarts with the same intent; both transitions are suppressed so the swap looks instant.
   */
  public void recreateActivity()
  {
    finish();
    overridePendingTransition(0, 0);
    startActivity(getIntent());
    overridePendingTransition(0, 0);
  }
  
  protected boolean shouldHideBanner()
  {
    return false;
  }
  
  protected void showToast(String text, int duration)
  {
    Toast.makeText(this, text, duration).show();
  }
  
  /**
   * After a premium purchase on the 4096 path, marks consent as done and loaded, hides the
   * fallback banner and reports ads ready without checking the banner's visibility.
   */
  protected void showAdsIfNeeded()
  {
    if ((hasFlag(1)) && (hasFlag(4096)) && (consentManager != null))
    {
      consentManager.setConsentDone(true);
      consentManager.setFormLoaded(true);
      consentManager.hideBanner(getAdPlacement());
      onAdsReady();
    }
  }
  
  /**
   * Promo variant: onAdsReady runs only when the fallback banner is no longer visible.
   */
  protected void showAdsAfterPurchase()
  {
    if ((hasFlag(1)) && (hasFlag(4096)) && (consentManager != null))
    {
      consentManager.setConsentDone(true);
      consentManager.setFormLoaded(true);
      consentManager.hideBanner(getAdPlacement());
      if (!consentManager.isBannerVisible()) {
        onAdsReady();
      }
    }
  }
  
  /**
   * Inner class, so it acts on the enclosing activity. Both close actions finish it, the config
   * update reloads the feature mask, and other actions are ignored.
   */
  public class ActionReceiver
    extends BroadcastReceiver
  {
    public ActionReceiver() {}
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      switch (action)
      {
      case "com.rennenia.applib.activity.AlertActivity.A4UCLOSING": 
      case "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST": 
        BaseActivity.this.finish();
        break;
      case "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK": 
        BaseActivity.this.showBuyDialog();
        break;
      case "RATE_US_CLICKED": 
        BaseActivity.this.onRateUsClicked();
        break;
      case "a4u_config_updated": 
        features = getPrefs().getInt("Feat", defaultFeatures);
        break;
      case "SHARE_SELECTED": 
        BaseActivity.this.onShareSelected();
        break;
      default: 
        break;
      }
    }
  }
}
