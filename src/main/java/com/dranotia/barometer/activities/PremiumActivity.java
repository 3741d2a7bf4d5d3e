/*
 * Shows a screen where the user can start a temporary premium period by watching an ad, and
 * receives the price for the button text through onPremiumDetails. A click on the purchase button
 * loads a rewarded ad. If that ad fails to load or show, an interstitial is loaded instead, and if
 * that also fails to load a RewardDialog appears. The rewarding paths store the current time as
 * the temporary premium start, set result code 17 and finish. Scroll buttons page the content by
 * half a screen and hide at either end.
 */
package com.dranotia.barometer.activities;

import ads.banner.ActionResult;

import app.pressure.PressureSettings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.base.BaseActivity;
import app.config.AnalyticsTracker;
import app.pressure.StatusBarHelper;

import com.dranotia.barometer.R;
import com.dranotia.barometer.views.ScrollViewExt;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import dialog.RewardDialog;
import ui.ScrollListener;

/**
 * Acts as the click listener for every button and as the scroll listener of the ScrollViewExt, so
 * both kinds of event land in this class.
 */
public class PremiumActivity extends BaseActivity implements View.OnClickListener, ScrollListener {

    private Button freeVideoButton;
    private Button purchaseButton;
    private ScrollViewExt scrollView;
    private RelativeLayout buttonContainer;
    private ProgressBar progressBar;
    private TextView titleView;
    private Button scrollUpButton;
    private Button scrollDownButton;
    /**
     * Time in milliseconds when the rewarded ad appeared; it is compared with the dismissal time
     * to decide whether the view counts.
     */
    private long lastAdShownTime;
    /**
     * Set by the reward listener passed to RewardedAd.show; once true, dismissing the rewarded ad
     * always finishes with the reward.
     */
    private boolean rewardEarned = false;



    /**
     * Handles the rewarded ad's full-screen lifecycle: it records when the ad shows, rewards on
     * dismissal and switches to the interstitial if the ad cannot show.
     */
    private final FullScreenContentCallback rewardedAdCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Rewards if the ad granted its reward or stayed up for at least 3000 ms. For example,
            // an ad closed after 5 s without a reward still finishes, while one closed after 2 s
            // without a reward leaves the activity open.
            if (rewardEarned || (System.currentTimeMillis() - lastAdShownTime) >= 3000) {
                finishWithReward();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            try {
                // A rewarded ad that cannot be shown falls back to an interstitial; an exception
                // from starting that load is printed and the loader is hidden.
                showFallbackInterstitial();
            }catch (Exception ex){
                ex.printStackTrace();
                hideLoader();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            lastAdShownTime = System.currentTimeMillis();
        }
    };

    private final FullScreenContentCallback interstitialAdCallback = new FullScreenContentCallback() {
        // Shown time of the interstitial, kept inside this callback object; it is 0 until the
        // first onAdShowedFullScreenContent.
        private long lastInterstitialShownTime;

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Only an interstitial kept on screen for 3000 ms or more earns the reward; a quicker
            // dismissal leaves the activity open.
            if (System.currentTimeMillis() - lastInterstitialShownTime >= 3000) {
                finishWithReward();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // Failure to show the interstitial grants the reward at once.
            finishWithReward();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            lastInterstitialShownTime = System.currentTimeMillis();
        }
    };


    private void watchRewardedAd() {
        showRewardedAd();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        String title = getString(R.string.premium_activity_title);
        String subtitle = getString(R.string.premium_activity_subtitle);
        SpannableStringBuilder titleText = new SpannableStringBuilder(title + " " + subtitle);
        // The bold span starts at the joining space, so only the subtitle is bold: title "Go" and
        // subtitle "Pro" give "Go Pro", with characters 2 to 6 bold.
        titleText.setSpan(new StyleSpan(Typeface.BOLD), title.length(), (title + " " + subtitle).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(titleText);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.backButtonImage).setOnClickListener(this);
        freeVideoButton = findViewById(R.id.freeVideoButton);
        freeVideoButton.setOnClickListener(this);
        freeVideoButton.setTransformationMethod(null);

        buttonContainer = findViewById(R.id.buttonContainer);
        purchaseButton = findViewById(R.id.purchaseButton);
        purchaseButton.setOnClickListener(this);
        // While a temporary premium period is active, the purchase button, which starts the ad
        // flow, is removed from the layout.
        if (PressureSettings.isTemporaryPremiumActive(this)) {
            purchaseButton.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        scrollView = findViewById(R.id.scrollView);
        scrollView.setScrollViewListener(this);

        scrollUpButton = findViewById(R.id.scrollUpButton);
        scrollDownButton = findViewById(R.id.scrollDownButton);
        scrollUpButton.setOnClickListener(this);
        scrollDownButton.setOnClickListener(this);

        // Heights are only known after layout, so the check runs in a global layout listener that
        // removes itself on its first call.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener to avoid multiple calls
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Example: ScrollView height 1000, content 900 and padding 60 give 1000 < 960,
                // which is false, so the down button is hidden; with content 1200 it stays.
                View linearLayout = findViewById(R.id.linearLayout);
                int childHeight = linearLayout.getHeight(); // Total height of children
                int scrollViewHeight = scrollView.getHeight(); // Visible height of ScrollView
                int scrollViewPadding = scrollView.getPaddingTop() + scrollView.getPaddingBottom(); // Total padding

                // Content fits within the ScrollView: nothing to scroll down to
                if(!(scrollViewHeight < childHeight + scrollViewPadding)){
                    scrollDownButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        StatusBarHelper.applyStatusBarColor(this, ContextCompat.getColor(this,R.color.colorPrimary),false);
    }


    private void showRewardedAd() {
        // Without a connection no ad is requested; the inherited openAppStore runs and the method
        // returns.
        if (!isOnline()) {
            openAppStore();
            return;
        }
        // The load is asynchronous: this call returns at once and the callbacks run later, so the
        // loader and the analytics event below come before any ad appears.
        RewardedAd.load(
                this,
                getString(R.string.ct_admob_app_open_id),
                new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    // Only raises rewardEarned; the premium start time is written later, when the
                    // ad is dismissed.
                    private void grantReward(@NonNull RewardItem rewardItem) {
                        rewardEarned = true;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        // The shared rewardedAdCallback is attached before show so that show,
                        // dismiss and show-failure events reach it.
                        ad.setFullScreenContentCallback(rewardedAdCallback);
                        ad.show(PremiumActivity.this, rewardItem -> grantReward(rewardItem));
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        try {
                            // A rewarded ad that fails to load is replaced by an interstitial; if
                            // starting it throws, the trace is printed and the loader hidden.
                            showFallbackInterstitial();
                        }catch (Exception ex){
                            ex.printStackTrace();
                            hideLoader();
                        }
                    }
                });

        showLoader();
        AnalyticsTracker.getInstance(this).logEvent("PREMIUM_FREE_VIDEO_CLICK", "CLICK", "CLICK", 1L);
    }

    private void finishWithReward() {
        // The current time becomes the temporary premium start, result code 17 goes to the caller
        // and the activity closes; the RewardDialog handlers repeat these three steps.
        PressureSettings.setTemporaryPremiumStartTime(this, System.currentTimeMillis());
        setResult(17);
        finish();
    }

    private void scrollDown() {
        // Get the height of the ScrollView
        int scrollViewHeight = scrollView.getHeight();

        // Scroll distance: half of the ScrollView height
        int scrollAmount = scrollViewHeight / 2;

        // Moves by half the visible height, e.g. 400 px for an 800 px ScrollView.
        scrollView.smoothScrollBy(0, scrollAmount);
    }

    private void scrollUp() {
        // Get the height of the ScrollView
        int scrollViewHeight = scrollView.getHeight();

        // Scroll distance: half of the ScrollView height, upwards
        int scrollAmount = -(scrollViewHeight / 2);

        // The same half-height step upwards, e.g. -400 px for an 800 px ScrollView.
        scrollView.smoothScrollBy(0, scrollAmount);
    }

    /**
     * Initial button texts. The free-video button gets the bold purchase label plus a half-size
     * "\n " line, where onPremiumDetails later puts the price. The purchase button gets its bold
     * label over the price in parentheses at half size.
     */
    private void setButtonTexts() {
        String purchaseText = getString(R.string.purchase_button);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(purchaseText);
        sb.append("\n ");
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        sb.setSpan(boldSpan, 0, purchaseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan smallSpan2 = new RelativeSizeSpan(0.5f); // 50% smaller
        // The half-size span runs from the end of the label to the end of the text, covering the
        // line break and everything after it.
        sb.setSpan(smallSpan2, purchaseText.length(), sb.length(), 0);

        freeVideoButton.setTransformationMethod(null);
        freeVideoButton.setText(sb);

        String purchaseText2 = getString(R.string.purchase_button_2);
        String price = getString(R.string.purchase_button_value);
        SpannableStringBuilder sb2 = new SpannableStringBuilder();
        sb2.append(purchaseText2);
        sb2.append("\n");
        sb2.append("(" + price + ")");
        sb2.setSpan(boldSpan, 0, purchaseText2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan smallSpan = new RelativeSizeSpan(0.5f); // 50% smaller
        sb2.setSpan(smallSpan, purchaseText2.length() , sb2.length(), 0); // Apply smaller size to price

        purchaseButton.setTransformationMethod(null);
        purchaseButton.setText(sb2);
    }


    @Override
    protected void onPremiumDetails(ActionResult proPriceResult) {
        super.onPremiumDetails(proPriceResult);
        progressBar.setVisibility(View.GONE);
        freeVideoButton.setVisibility(View.VISIBLE);
        // Split the input string at every boundary between digits and non-digits
        String[] newParts = proPriceResult.getMessage().split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

        // Remove spaces from each part
        String updated = "";
        // Whitespace is dropped from every part, so all spacing in the result comes from the
        // joining loop below.
        for (int i = 0; i < newParts.length; i++) {
            newParts[i] = newParts[i].replaceAll("\\s+", ""); // Remove spaces
        }

        // Combine the updated parts into a single string
        for (int i = 0; i < newParts.length; i++) {
            StringBuilder result = new StringBuilder();
            // Worked example: "US$ 4.99" splits into "US$ ", "4", ".", "99". These lose their
            // spaces and are joined step by step as "US$", "US$ 4", "US$ 4.", "US$ 4.99".
            if (i == 0) {
                result.append(updated).append(newParts[i]); // First element, no space needed
            } else if(newParts[i].equalsIgnoreCase(",") || newParts[i].equalsIgnoreCase(".") || updated.indexOf(".") == updated.length() - 1 || updated.indexOf(",") == updated.length() - 1 || updated.lastIndexOf(" ") == updated.length() - 1){
                result.append(updated).append(newParts[i]); // No space before
            } else {
                result.append(updated).append(" ").append(newParts[i]); // Add space before subsequent elements
            }
            updated = result.toString();
        }

        String purchaseText = getString(R.string.purchase_button);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(purchaseText);
        sb.append("\n ");
        // The price goes in parentheses on the second line, which the span below draws at half
        // size.
        sb.append("(" + updated + ")");
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        sb.setSpan(boldSpan, 0, purchaseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan smallSpan = new RelativeSizeSpan(0.5f); // 50% smaller
        sb.setSpan(smallSpan, purchaseText.length(), sb.length(), 0); // Apply smaller size to price

        freeVideoButton.setTransformationMethod(null);
        freeVideoButton.setText(sb);
    }

    /**
     * Second step of the ad chain, reached when the rewarded ad fails to load or show: loads an
     * interstitial and shows it as soon as it arrives.
     */
    public void showFallbackInterstitial(){
        showLoader();
        InterstitialAd.load(this, getString(R.string.ct_admob_interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        // interstitialAdCallback decides on dismissal whether the reward is
                        // granted.
                        ad.setFullScreenContentCallback(interstitialAdCallback);
                        ad.show(PremiumActivity.this);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // When the interstitial also fails to load, the loader is hidden and a
                        // RewardDialog is shown. Leaving it by back press or dismissal records the
                        // start time, sets result 17 and finishes.
                        hideLoader();
                        new RewardDialog(PremiumActivity.this){

                            @Override
                            public void onBackPressed() {
                                super.onBackPressed();
                                PressureSettings.setTemporaryPremiumStartTime(PremiumActivity.this, System.currentTimeMillis());
                                PremiumActivity.this.setResult(17);
                                PremiumActivity.this.finish();
                            }

                            @Override
                            public void onDismissed() {
                                super.onDismissed();
                                PressureSettings.setTemporaryPremiumStartTime(PremiumActivity.this, System.currentTimeMillis());
                                PremiumActivity.this.setResult(17);
                                PremiumActivity.this.finish();
                            }
                        }.show();
                    }
                });
    }

    /**
     * After the base behaviour runs, the activity closes with result code 27.
     */
    @Override
    protected void showAdsIfNeeded() {
        super.showAdsIfNeeded();

        setResult(27);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: the purchase button starts the ad chain and the free-video
        // button calls the inherited onPurchaseClicked.
        int id = v.getId();

        switch(id){
            case R.id.purchaseButton:
                watchRewardedAd();
                break;
            case R.id.backButton:
            case R.id.backButtonImage:
                // Back leaves without setting any result here, unlike the reward paths.
                finish();
                break;
            case R.id.freeVideoButton:
                onPurchaseClicked();
                break;
            case R.id.scrollUpButton:
                scrollUp();
                break;
            case R.id.scrollDownButton:
                scrollDown();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base activity setup runs first, before the window is made edge-to-edge and fullscreen
        // and the layout is set.
        super.setupActivity(savedInstanceState, 2052, 0, 0);
        StatusBarHelper.setEdgeToEdge(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_premium);

        // initViews must run first, because setButtonTexts writes into freeVideoButton and
        // purchaseButton, which are only looked up there.
        initViews();
        setButtonTexts();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Keeps the arrow buttons in step with the scroll position: the up button hides at the top,
     * and the down button hides once the last child's bottom is in view.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollViewExt, int x, int y, int oldx, int oldy) {
        // We take the last child in the scroll view
        View view = scrollViewExt.getChildAt(scrollViewExt.getChildCount() - 1);
        // Pixels of content still below the visible area; e.g. child bottom 2000, height 800 and
        // scrollY 1200 give 0, so the down button hides.
        int diff = (view.getBottom() - (scrollViewExt.getHeight() + scrollViewExt.getScrollY()));

        if ( y <= 0 ) {
            scrollUpButton.setVisibility(View.INVISIBLE);
        } else {
            scrollUpButton.setVisibility(View.VISIBLE);
        }
        if( diff <= 0 ){
            scrollDownButton.setVisibility(View.INVISIBLE);
        }else{
            scrollDownButton.setVisibility(View.VISIBLE);
        }
    }
}
