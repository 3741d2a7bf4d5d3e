/*
 * Runs the app's own consent prompt in front of the Google UMP consent form, decides from the
 * stored IAB TCF strings whether ad consent is refused, and rotates promotional images on a timer.
 * checkAndShowConsent requests a consent-info update, then checkConsentNeeded either marks consent
 * done or reveals the banner layout. The prompt's two buttons, chosen by state, lead to
 * loadConsentForm, whose dismissal callback may show the prompt again. Progress goes to a
 * BannerListener through calls to hideLoading, setLoading and onAdsAllowed. Rotation state (timer,
 * bannerView, start time, paused time and the static index) is shared with BannerRotationTask.
 */
package ads.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.R;
import app.base.BaseActivity;
import app.config.AnalyticsTracker;
import app.config.DeviceUtils;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ConsentBannerController implements View.OnClickListener {
    private final String TAG = ConsentBannerController.class.getName();

    /**
     * Period of the rotation timer and base for the remaining delay computed in resumeRotation.
     */
    private final int rotationIntervalMs = 30 * 1000;

    public final RelativeLayout bannerLayout;
    private final ImageView bannerImage;
    private final Button acceptButton;
    private final Button declineButton;
    private final TextView titleText;
    private final TextView messageText;

    /**
     * Image view added to rootContainer by the rotation task or addBannerImage; hideBanner removes
     * it and sets it to null, so the next show creates a fresh view.
     */
    ImageView bannerView;
    private RotationTask timerTask;
    /**
     * Package-visible so BannerRotationTask can cancel it when the activity is gone.
     */
    Timer timer;
    public ConsentInformation consentInformation;
    public boolean formLoaded;
    private BannerListener listener;
    /**
     * 0 while the first prompt is shown, 1 for the regular prompt; onClick maps each button to an
     * action by this value.
     */
    private short state = 0;
    public boolean consentDone;
    /**
     * Set when the form was opened from the first prompt; onConsentFormDismissed then shows the
     * prompt again if consent is still refused, and clears the flag.
     */
    private boolean pendingShowAfterLoad;
    private boolean consentRequired;
    /**
     * True from the start of a form load until its dismissal or load failure; isBannerVisible
     * counts this as visible.
     */
    private boolean loadingConsent;
    private boolean showSkiBanner;
    private boolean showBikeBanner;
    private boolean showPremiumBanner;
    private boolean showDeveloperBanner;
    ArrayList<BannerItem> items;
    /**
     * Static, so it is shared by all controllers; -1 means rotation has not shown anything yet.
     */
    public static int currentBannerIndex = -1;
    final AnalyticsTracker analytics;
    /**
     * Time the current image started, -1 before the first tick; pauseRotation only counts it when
     * positive.
     */
    long rotationStartTime;
    /**
     * Time accumulated before a pause; the next tick adds it to the elapsed time and then resets
     * it to 0.
     */
    long elapsedBeforePause;
    private Context context;
    private ConsentDebugSettings params;
    Activity activity;

    /**
     * The activity layout must contain every view id looked up here, since each result is used at
     * once. The show flags are set before buildBannerItems reads them.
     */
    public ConsentBannerController(BaseActivity activity, AnalyticsTracker analyticsTracker, BannerListener listener, ConsentInformation consentInformation, ConsentDebugSettings params) {
        this.showSkiBanner = true;
        this.showBikeBanner = true;
        this.showPremiumBanner = true;
        this.showDeveloperBanner = true;
        rotationStartTime = -1;
        elapsedBeforePause = -1;

        this.context = activity;
        this.activity = activity;
        this.bannerLayout = activity.findViewById(R.id.bannerLayoutReal);
        this.analytics = analyticsTracker;
        this.listener = listener;
        this.params = params;
        // Raised above its siblings so the consent banner is not covered by other views in the
        // same parent.
        this.bannerLayout.bringToFront();
        this.bannerImage = activity.findViewById(R.id.bannerImage);
        this.titleText = activity.findViewById(R.id.bannerTitle);
        this.messageText = activity.findViewById(R.id.bannerText);
        this.acceptButton = activity.findViewById(R.id.bannerButton1);
        this.declineButton = activity.findViewById(R.id.bannerButton2);
        this.acceptButton.setOnClickListener(this);
        this.declineButton.setOnClickListener(this);
        this.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        // The image gets the resource id that getAppIconId returns, so it must be a drawable.
        this.bannerImage.setImageResource(activity.getAppIconId());
        buildBannerItems();
        this.consentInformation = consentInformation;
    }

    /**
     * Cancels the banner rotation timer and releases it.
     */
    private void cancelTimers() {
        // Cancelling the task sets its cancelled flag, so a run already executing on the timer
        // thread stops instead of posting another image.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Hides the consent banner with an animated transition.
     */
    private void hideBannerWithTransition() {
        // The 600 ms AutoTransition targets only the banner layout and is started on its parent,
        // which must be a ViewGroup.
        androidx.transition.Transition transition = new androidx.transition.AutoTransition();
        transition.setDuration(600L);
        transition.addTarget(R.id.bannerLayoutReal);
        androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) bannerLayout.getParent(), transition);
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Items are added in the order bike, ski, developer, premium; rotation cycles through them in
     * this order.
     */
    private void buildBannerItems() {
        items = new ArrayList<>();
        if (showBikeBanner) {
            items.add(new BannerItem(R.drawable.bike_banner, createLinkItem("https://play.google.com/store/apps/details?id=com.trailworks.ridelog", "BIKE"), "BIKE"));
        }
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based like these constants, so the ski item is included only from
        // December to March; in June the list has three items instead of four.
        if ((month == Calendar.DECEMBER || month == Calendar.JANUARY || month == Calendar.FEBRUARY || month == Calendar.MARCH) && showSkiBanner) {
            items.add(new BannerItem(R.drawable.ski_banner, createLinkItem("https://play.google.com/store/apps/details?id=com.nimbusapps.snowlog", "SKI"), "SKI"));
        }
        if (showDeveloperBanner) {
            items.add(new BannerItem(R.drawable.developer_banner, createLinkItem("https://play.google.com/store/apps/developer?id=Nimbus+Apps", "NIMBUS_APPS"), "NIMBUS_APPS"));
        }
        if (showPremiumBanner) {
            // The premium item calls the listener instead of opening a store link, and logs the
            // click under its own label.
            items.add(new BannerItem(R.drawable.premium_banner, () -> {
                if (listener != null) {
                    listener.onPremiumClicked();
                }
                if (analytics != null) {
                    analytics.logEvent("NimbusAds", "BannerClick", "PREMIUM", 1);
                }
            }, "PREMIUM"));
        }
    }


    /**
     * TimerTask has no getter for its cancelled state, so this subclass records it in a flag that
     * run() can check.
     */
    abstract class RotationTask extends TimerTask {
        boolean cancelled = false;
        public boolean isCancelled() { return cancelled; }
        @Override public boolean cancel() { this.cancelled = true; return super.cancel(); }
    }


    /**
     * Sets up and starts the periodic banner rotation.
     */
    private void scheduleRotation(long delay) {
        // Cancelling first keeps a single timer alive. Fixed-rate scheduling fires every 30 s
        // after the delay; a delay of 0 shows an image at once.
        cancelTimers();
        timer = new Timer();
        timerTask = new BannerRotationTask(this);
        timer.scheduleAtFixedRate(timerTask, delay, rotationIntervalMs);
    }

    private ActionCallback createLinkItem(final String url, final String tag) {
        return () -> openStoreLink(url, tag);
    }

    /**
     * Whether one bit of a consent string is set ('1').
     */

    private boolean isConsentBitSet(String bits, int index) {
        // Empty or too-short strings give false, so a missing preference (default "") counts as
        // not set. For "0101", index 1 gives true and index 4 gives false.
        return bits.length() >= 1 && index < bits.length() && bits.charAt(index) == '1';
    }

    public boolean canShowAds() {
        // Requires consentInformation to be non-null.
        return consentInformation.canRequestAds();
    }

    /**
     * Only the rotating type also stops the timers; both branches hide the view and drop its click
     * listener. The view is then removed from rootContainer and cleared so it is rebuilt on the
     * next show.
     */
    public void hideBanner(BannerType bannerTypeToShow) {
        if (bannerTypeToShow == BannerType.BANNER_ROTATING) {
            cancelTimers();
            if (bannerView != null) {
                setBannerVisibility(View.GONE);
                bannerView.setOnClickListener(null);
            }
        } else if (bannerView != null) {
            setBannerVisibility(View.GONE);
            bannerView.setOnClickListener(null);
        }
        if (activity != null) {
            if (bannerView != null) {
                RelativeLayout root = activity.findViewById(R.id.rootContainer);
                if (root != null) {
                    root.removeView(bannerView);
                }
            }
        }
        bannerView = null;
    }

    /**
     * Hides the banner layout, then, when isConsentRefused is false, posts onConsentCompleted to
     * mark consent done and clear loading.
     */
    public void dismissBannerIfNoConsent() {
        hideBannerWithTransition();
        if (activity == null)  { return; }
        if (!isConsentRefused()) {
            activity.runOnUiThread(this::onConsentCompleted);
        }
    }


    public boolean isBannerVisible() {
        // Counts a form load in progress as visible even while the layout is hidden.
        return loadingConsent || (bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE);
    }

    public boolean isConsentDone() {
        return consentDone;
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Cancelling the Timer stops its tasks; formLoaded is also cleared, so the next
     * checkAndShowConsent runs the full check.
     */
    public void stopRotation() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        formLoaded = false;
    }

    public void pauseRotation(BannerType bannerTypeToShow) {
        if (bannerTypeToShow == BannerType.BANNER_ROTATING) {
            // Adds the time since the current image started, e.g. 10 s into the interval adds
            // 10000.
            if (rotationStartTime > 0) {
                elapsedBeforePause += System.currentTimeMillis() - rotationStartTime;
            }
            cancelTimers();
        }
    }

    /**
     * Requests a consent information update without loading the form.
     *
     * @param activity needed to get the ConsentInformation instance.
     * @param success  called when the request succeeds.
     * @param failure  called when the request fails.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentInformation.OnConsentInfoUpdateSuccessListener success, ConsentInformation.OnConsentInfoUpdateFailureListener failure) {
        // Replaces the stored ConsentInformation with the library instance for the given activity;
        // unlike the other requests it sets no under-age tag.
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        if (params != null) {
            builder.setConsentDebugSettings(params);
        }
        ConsentRequestParameters newParams = builder.build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        this.consentInformation = consentInformation;
        consentInformation.requestConsentInfoUpdate(activity, newParams, success, failure);
    }

    public boolean isConsentRefused() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key defaults to 1, so GDPR is assumed to apply; any other value means consent
        // is never reported as refused.
        int gdprApplies = prefs.getInt("IABTCF_gdprApplies", 1);
        if (gdprApplies != 1) {
            return false;
        }

        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String purposeInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
        String vendorInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "");

        // Refused unless every listed bit is set; an empty or short string for any of the four
        // keys makes the result true.
        return !(isConsentBitSet(purposeConsents, 0)
                && isConsentBitSet(purposeInterests, 1)
                && isConsentBitSet(purposeInterests, 6)
                && isConsentBitSet(purposeInterests, 8)
                && isConsentBitSet(purposeInterests, 9)
                && isConsentBitSet(vendorConsents, 754)
                && isConsentBitSet(vendorInterests, 754));
    }

    public void resumeRotation(BannerType bannerTypeToShow) {
        if (bannerTypeToShow == BannerType.BANNER_ROTATING && bannerView != null) {
            long rest = 0;
            // A remaining delay is used only when the saved time lies strictly between 0 and the
            // interval: 10000 saved gives a 20000 ms delay. Otherwise the delay is 0 and the first
            // tick fires at once.
            if (elapsedBeforePause > 0 && elapsedBeforePause < rotationIntervalMs) {
                rest = rotationIntervalMs - elapsedBeforePause;
                rotationStartTime = System.currentTimeMillis();
            }
            scheduleRotation(rest);
        }
    }

    public void setBannerVisibility(int visibility) {
        if (bannerView != null) {
            bannerView.setVisibility(visibility);
            // Keeps the image above the other children of rootContainer.
            bannerView.bringToFront();
        }
    }

    public void setConsentDone(boolean consentDone) {
        this.consentDone = consentDone;
    }

    @Override
    public void onClick(View view) {
        // In state 0 this button shows the regular prompt and returns without writing the
        // preference; in state 1 it accepts.
        if (view.getId() == R.id.bannerButton1) {
            if (state == 0) {
                showConsentPrompt();
                return;
            }
            if (state != 1) {
                return;
            }

            onConsentAcceptClicked();
        } else if (view.getId() == R.id.bannerButton2) {

            // In state 1 this button declines and returns; in state 0 it is the accept button and
            // also marks the form load as coming from the first prompt.
            if (state != 0) {
                if (state == 1) {
                    onConsentDeclined();
                }
                return;
            }
            onConsentAcceptClicked();
            pendingShowAfterLoad = true;

        } else {
            return;
        }
        // Reached only on the two accept paths; checkConsentNeeded then chooses the regular prompt
        // over the first prompt next time.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("GDPR_checked_first_time", true).apply();
    }

    public void setFormLoaded(boolean formLoaded) {
        this.formLoaded = formLoaded;
    }

    /**
     * Shows one kind of banner over the activity.
     *
     * @param activity         the activity that shows the banner.
     * @param bannerTypeToShow the kind of banner to show.
     */
    public void showBannerOnActivity(Activity activity, BannerType bannerTypeToShow) {
        // The rotating type starts the timer with no delay; the other types post addBannerImage to
        // the UI thread, where views must be changed.
        if (bannerTypeToShow == BannerType.BANNER_ROTATING) {
            cancelTimers();
            scheduleRotation(0L);
        } else {
            activity.runOnUiThread(() -> addBannerImage(activity, bannerTypeToShow));
        }
    }

    /**
     * Loads the consent form and shows it.
     */
    public void loadConsentForm() {
        if (listener != null) {
            listener.onConsentStarted();
        }

        loadingConsent = true;

        // Success shows the form and failure resets the consent flags; both run later through the
        // library's callbacks.
        UserMessagingPlatform.loadConsentForm(activity.getApplicationContext(), consentForm -> showConsentForm(consentForm),
                formError -> onConsentFormLoadFailed(formError));

        // Checked right after the load starts, so it reflects the status known before the form is
        // answered.
        if (listener != null && consentInformation.canRequestAds()) {
            listener.onAdsAllowed();
        }
    }

    /**
     * Checks whether the consent dialog must be shown and acts on it.
     */
    public void checkAndShowConsent() {
        // Later steps call the listener without a null check, so it must be set before this runs.
        if (consentInformation == null) {
            Log.e(TAG, "showConsentDialogs: consentInformation is null, please override getConsentInformation() function in activity");
            return;
        }
        listener.onConsentStarted();
        // A form already handled, or a device that needs no consent, marks consent done without
        // another request.
        if (formLoaded) {
            consentDone = true;
            listener.setLoading(true);
            listener.hideLoading();
            return;
        }

        if (!DeviceUtils.shouldRequestConsent(context)) {

            consentDone = true;
            formLoaded = true;
            listener.setLoading(true);

            listener.hideLoading();
            return;
        }

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false);
        if (params != null) {
            builder.setConsentDebugSettings(params);
        }
        Log.d(TAG, "showConsentDialog: requestConsentInfoUpdate");
        // Success goes to checkConsentNeeded through startConsentFlow; failure logs, clears
        // loading and marks consent done.
        consentInformation.requestConsentInfoUpdate(activity, builder.build(), () -> startConsentFlow(), this::handleConsentErrorCallback);
    }

    /**
     * The app's own consent prompt, shown as checkConsentNeeded decides.
     */
    public void showExaConsentForm() {
        // Skips the info update and decides from the status already held in consentInformation.
        listener.onConsentStarted();
        checkConsentNeeded();
    }

    private void startConsentFlow() {
        checkConsentNeeded();
    }

    private void handleConsentErrorCallback(FormError error) {
        handleConsentError(error);
    }

    /**
     * Skips the app's own prompt and loads the form right after the info update; resultListener
     * receives null on success or the FormError.
     */
    public void showConsentDialogForce(ConsentResultListener resultListener) {
        if (listener != null) listener.onConsentStarted();
        ConsentRequestParameters.Builder forceDialogParams = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false);
        if (params != null) forceDialogParams.setConsentDebugSettings(params);
        Log.d(TAG, "showConsentDialogForce: requestConsentInfoUpdate");
        consentInformation.requestConsentInfoUpdate(activity, forceDialogParams.build(), () -> {
            requestConsentForm(resultListener);
        }, formError -> this.onConsentErrorWithCallback(resultListener, formError));
    }

    private void requestConsentForm(ConsentResultListener resultListener) {
        loadingConsent = true;
        UserMessagingPlatform.loadConsentForm(activity.getApplicationContext(), consentForm -> {
            showConsentFormWithCallback(resultListener, consentForm);
        }, formError -> {
            this.onConsentLoadFailedWithCallback(resultListener, formError);
        });
        if (listener != null && consentInformation.canRequestAds()) {
            listener.onAdsAllowed();
        }
    }

    private void onConsentErrorWithCallback(ConsentResultListener resultListener, FormError error) {
        handleConsentError(error);
        resultListener.onConsentResult(error);
    }

    private void onConsentFormDismissedWithCallback(ConsentResultListener resultListener, FormError error) {
        if (listener != null) listener.hideLoading();
        // A dismissal error marks the form as loaded, so a later checkAndShowConsent returns early
        // instead of loading again.
        if (error != null) {
            formLoaded = true;
            Log.d(TAG, "onConsentFormLoadSuccess: " + error.getMessage());
            consentDone = true;
            loadingConsent = false;
            resultListener.onConsentResult(error);
        } else {
            if (listener != null && consentInformation.canRequestAds()) listener.onAdsAllowed();
            // Loading is cleared unless the form came from the first prompt and consent is still
            // refused.
            if (listener != null && (!pendingShowAfterLoad || !isConsentRefused())) {
                listener.setLoading(false);
            }
            consentDone = true;
            loadingConsent = false;
            resultListener.onConsentResult(null);
        }
    }

    private void showConsentFormWithCallback(ConsentResultListener resultListener, ConsentForm form) {
        form.show(activity, formError -> onConsentFormDismissedWithCallback(resultListener, formError));
    }

    private void onConsentLoadFailedWithCallback(ConsentResultListener resultListener, FormError error) {
        Log.d(TAG, "onConsentFormLoadFail: " + error.getMessage());
        if (listener != null) {
            listener.hideLoading();
            listener.setLoading(true);
        }
        pendingShowAfterLoad = false;
        consentDone = true;
        loadingConsent = false;
        resultListener.onConsentResult(error);
    }

    private void showConsentPrompt() {
        showConsentPromptView(false, false);
    }

    /**
     * Failure still marks consent done, so callers waiting on consentDone can go on.
     */
    private void handleConsentError(FormError error) {
        Log.d(TAG, "showConsentDialog: " + error.getErrorCode() + " " + error.getMessage());
        if (listener != null) {
            listener.hideLoading();
            listener.setLoading(true);
        }
        consentDone = true;
    }

    private void checkConsentNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Log.d(TAG, "showConsentDialogs: consentInformation.canRequestAds() = " + consentInformation.canRequestAds());
        Log.d(TAG, "showConsentDialogs: isPrivacyOptionsRequired() = " + isPrivacyOptionsRequired());
        Log.d(TAG, "showConsentDialogs: refusedConsentForAds() = " + isConsentRefused());
        Log.d(TAG, "showConsentDialogs: IABTCF_gdprApplies = " + prefs.getInt("IABTCF_gdprApplies", -1));
        Log.d(TAG, "showConsentDialogs: getPrivacyOptionsRequirementStatus = " + consentInformation.getPrivacyOptionsRequirementStatus());
        // UNKNOWN privacy status counts as required, and a missing gdprApplies key (-1) counts as
        // applying; premium or no-ads buyers never need consent.
        boolean requiresConsent = consentInformation.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED
                && prefs.getInt("IABTCF_gdprApplies", -1) != 0
                && !DeviceUtils.isPremium(context)
                && !DeviceUtils.hasNoAdsPurchase(context);
        if (!requiresConsent) {
            listener.hideLoading();
            listener.setLoading(true);
            consentDone = true;
            return;
        }

        if (isConsentRefused()) {
            // The regular prompt is used once an accept click has stored the preference; otherwise
            // the first prompt with its own button labels is shown.
            if (prefs.getBoolean("GDPR_checked_first_time", false)) {
                showConsentPromptView(true, false);
            } else {
                showFirstConsentPrompt();
            }

            // Reveals the banner with the same 600 ms transition used to hide it.
            androidx.transition.Transition transition = new androidx.transition.AutoTransition();
            transition.setDuration(600L);
            transition.addTarget(R.id.bannerLayoutReal);
            androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) bannerLayout.getParent(), transition);
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.bringToFront();
            listener.hideLoading();
            listener.onConsentShown();
        } else {
            listener.hideLoading();
            listener.setLoading(true);
            consentDone = true;
        }
    }

    /**
     * Hides the banner, which may already mark consent done, then loads the form.
     */
    private void onConsentAcceptClicked() {
        dismissBannerIfNoConsent();
        loadConsentForm();
    }

    /**
     * Posts onConsentFormClosed, which clears formLoaded and consentDone and reports
     * consentRequired.
     */
    private void onConsentDeclined() {
        hideBannerWithTransition();
        if (activity == null) { return; }
        activity.runOnUiThread(this::onConsentFormClosed);
    }

    /**
     * The first consent prompt, shown before the user has ever answered.
     */
    private void showFirstConsentPrompt() {
        // State 0 makes onClick treat the second button as accept and the first as opening the
        // regular prompt.
        state = 0;
        titleText.setText(context.getString(R.string.firstPromptTitle));
        String str = context.getString(R.string.firstPromptText1) + "\n\n" + context.getString(R.string.firstPromptText2);
        // Caret markers delimit the link. For "Read ^the terms^ now", indexOpen is 5 and
        // indexClose 15; after removing the carets the span runs from 5 to 14, covering "the
        // terms". With fewer than two carets the text is shown unchanged.
        int indexOpen = str.indexOf("^");
        int indexClose = str.indexOf("^", indexOpen + 1);
        if (indexClose > 0) {
            str = str.replace("^", "");
            SpannableString span = new SpannableString(str);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    dismissBannerIfNoConsent();
                    loadConsentForm();
                    // Same as the state-0 accept button, including the flag that shows the prompt
                    // again if consent is still refused.
                    pendingShowAfterLoad = true;
                }
            };
            // Exclusive at both ends, so text typed at either edge of the link is not included in
            // it.
            span.setSpan(clickableSpan, indexOpen, indexClose - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.colorFirstPromptHighlight)), indexOpen, indexClose - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorForegroundSalmon)), indexOpen, indexClose - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageText.setText(span);
        } else {
            messageText.setText(str);
        }

        // The first button gets the first-prompt label and the second the accept label, matching
        // the state-0 mapping in onClick.
        acceptButton.setText(context.getString(R.string.firstPromptButton));
        declineButton.setText(context.getString(R.string.acceptButton));

        acceptButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_highlight));
        declineButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded));
    }

    private void onConsentCompleted() {
        if (listener != null) {
            listener.setLoading(false);
        }
        consentDone = true;
    }

    private void showConsentPromptView(boolean isFirstTime, boolean loadForm) {
        // State 1 maps the buttons to accept and decline; every caller in this class passes false
        // for loadForm.
        state = 1;
        consentRequired = loadForm;
        CharSequence textTitle = context.getString(R.string.bannerTitle);
        // True sets the text at once; false passes it to fadeInText, so it changes after the old
        // text fades out.
        if (isFirstTime) {
            titleText.setText(textTitle);
        } else {
            fadeInText(titleText, SpannableString.valueOf(textTitle));
        }
        String str = context.getString(R.string.bannerText1) + "\n\n" + context.getString(R.string.bannerText2) + "\n\n" + context.getString(R.string.bannerText3);
        int indexOpen = str.indexOf("^");
        int indexClose = str.indexOf("^", indexOpen + 1);
        if (indexClose > 0) {
            str = str.replace("^", "");
            SpannableString span = new SpannableString(str);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    dismissBannerIfNoConsent();
                    loadConsentForm();
                }
            };
            span.setSpan(clickableSpan, indexOpen, indexClose - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.colorSalmon)), indexOpen, indexClose - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorForegroundSalmon)), indexOpen, indexClose - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isFirstTime) {
                messageText.setText(span);
            } else {
                fadeInText(messageText, span);
            }
        } else {
            if (isFirstTime) {
                messageText.setText(str);
            } else {
                fadeInText(messageText, SpannableString.valueOf(str));
            }
        }

        // Premium or no-ads buyers see no decline button.
        if (!DeviceUtils.isPremium(context) && !DeviceUtils.hasNoAdsPurchase(context)) {
            declineButton.setVisibility(View.VISIBLE);
        } else {
            declineButton.setVisibility(View.GONE);
        }

        acceptButton.setText(context.getString(R.string.acceptButton));
        declineButton.setText(context.getString(R.string.refuseButton));

        acceptButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded));
        declineButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded));
    }

    /**
     * Plays the platform fade-out animation and sets the new text only when it ends, so the old
     * text stays until then.
     */
    private void fadeInText(TextView textView, SpannableString spannableString) {
        Animation fadeOut = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setText(spannableString);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.startAnimation(fadeOut);
    }

    private void showConsentForm(ConsentForm form) {
        form.show(activity, this::onConsentFormDismissed);
    }

    private void onConsentFormDismissed(FormError error) {
        if (listener != null) listener.hideLoading();
        if (error != null) {
            formLoaded = true;
            Log.d(TAG, "onConsentFormLoadSuccess: " + error.getMessage());
        }
        if (listener != null && consentInformation.canRequestAds()) {
            listener.onAdsAllowed();
        }
        if (listener != null) {
            listener.hideLoading();
            // With the flag set and consent still refused, the prompt is shown again instead of
            // clearing loading; the flag is reset on both paths.
            if (pendingShowAfterLoad && isConsentRefused()) {
                activity.runOnUiThread(this::showConsentBannerAgain);
                pendingShowAfterLoad = false;
            } else {
                pendingShowAfterLoad = false;
                listener.setLoading(false);
            }
        }
        // Set on every dismissal, with or without an error.
        consentDone = true;
        loadingConsent = false;
    }
    /**
     * Shows the explanation banner again while the user still gives no consent.
     */
    private void showConsentBannerAgain() {
        // False for isFirstTime fades the prompt text in place before the layout becomes visible
        // again.
        showConsentPromptView(false, false);
        androidx.transition.Transition transition = new androidx.transition.AutoTransition();
        transition.setDuration(600L);
        transition.addTarget(R.id.bannerLayoutReal);
        androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) bannerLayout.getParent(), transition);
        bannerLayout.setVisibility(View.VISIBLE);
        listener.hideLoading();
    }
    private void onConsentFormClosed() {
        // Clearing both flags makes the next checkAndShowConsent run the full consent check again.
        formLoaded = false;
        consentDone = false;
        if (listener != null) {
            listener.onConsentFinished(consentRequired);
        }
    }
    private void onConsentFormLoadFailed(FormError error) {
        Log.d(TAG, "onConsentFormLoadFail: " + error.getMessage());
        if (listener != null) {
            listener.hideLoading();
            listener.setLoading(true);
        }
        // A failed load also drops any pending show, so the prompt is not shown again later.
        pendingShowAfterLoad = false;
        consentDone = true;
        loadingConsent = false;
    }
    private void onBannerPremiumClick(BannerType type, View v) {
        if (listener != null) {
            listener.onPremiumClicked();
        }
        if (analytics != null) {
            // The ski type gets its own label; every other type is logged with the bike label.
            analytics.logEvent("NimbusAds", "BannerClick", type == BannerType.BANNER_SKI ? "SKI_TRACKER_PREMIUM" : "BIKE_TRACKER_PREMIUM", 1);
        }
    }
    private void openStoreLink(String url, String ga4Event) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // Limits the view intent to the store app package; if that app cannot handle it, the
        // exception is printed and the click is still logged.
        intent.setPackage("com.android.vending");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        if (analytics != null) {
            analytics.logEvent("NimbusAds", "BannerClick", ga4Event, 1L);
        }
    }

    /**
     * Replaces any existing banner view with one filling rootContainer, centred inside without
     * cropping; the ski type gets the ski image and every other type the bike image.
     */
    private void addBannerImage(Activity activity, BannerType bannerTypeToShow) {
        RelativeLayout root = activity.findViewById(R.id.rootContainer);
        if (root == null) {return;}
        if (bannerView != null) {
            try { root.removeView(bannerView); } catch (Exception e) { e.printStackTrace(); }
            bannerView = null;
        }
        bannerView = new ImageView(activity);
        bannerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bannerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        root.addView(bannerView);
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setImageResource(bannerTypeToShow == BannerType.BANNER_SKI ? R.drawable.ski_premium_banner : R.drawable.bike_premium_banner);
        bannerView.setOnClickListener(v -> {
            onBannerPremiumClick(bannerTypeToShow, v);
        });
    }

    /**
     * Chooses between the timed rotation and a single fixed premium image.
     */
    public enum BannerType {
        BANNER_ROTATING(0),
        BANNER_SKI(1),
        BANNER_BIKE(2);

        private int value;

        BannerType(int value) {
            this.value = value;
        }
    }


    public interface ActionCallback {
        void run();
    }

    /**
     * One rotation entry: the drawable shown, the action run on click and the label logged with
     * the click.
     */
    public class BannerItem {
        final int imageResId;
        ActionCallback action;

        String trackingLabel;

        public BannerItem(int imageResId, ActionCallback actionCallback, String label) {
            this.imageResId = imageResId;
            this.action = actionCallback;
            this.trackingLabel = label;
        }
    }

    /**
     * Several consent paths call these methods without a null check, so the listener must be set
     * when they run.
     */
    public interface BannerListener {
        void onConsentFinished(boolean result);
        void onConsentShown();
        void onConsentStarted();
        void onAdsAllowed();
        void onPremiumClicked();
        void hideLoading();
        void setLoading(boolean loading);
    }

    public interface ConsentResultListener {

        /**
         * Receives null when the form closes without error, otherwise the load, update or
         * dismissal error.
         */
        void onConsentResult(FormError error);
    }


}
