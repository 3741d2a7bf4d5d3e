/*
 * Adds a bottom toolbar to the splash screen's web view, with back, forward, reload,
 * open-in-browser and close controls. Each constructor lets the superclass build webView,
 * closeButton and mainLayout, then calls init. init installs a progress-tracking WebChromeClient,
 * hides the inherited close button, builds the toolbar and attaches it with a one-unit divider to
 * mainLayout. refreshNavigationButtons runs on every progress change and every URL-loading
 * callback, so the back and forward buttons' enabled state and fade follow the WebView's history.
 */
package com.dalvavel.adsdk.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvavel.adsdk.Assets;
import com.dalvavel.adsdk.DalvavelAd;

/**
 * Class that extends {@link DalvavelSplashScreen} by adding a navigation bar with navigation
 * buttons for easier web browsing.
 */
public class DalvavelSplashScreenWithNavigationBar extends DalvavelSplashScreen {

    /**
     * Fixed id for the toolbar, so the divider's RelativeLayout.ABOVE rule in init can point at
     * it; it must not clash with any other child id inside mainLayout.
     */
    private final static int NAVIGATION_BUTTONS_LAYOUT_ID = 101010101;

    private LinearLayout navigationButtonsLayout;
    private ImageButton navBackButton;
    private ImageButton navNextButton;

    public DalvavelSplashScreenWithNavigationBar(Context context, DalvavelAd dalvavelAd,
                                                 DalvavelSplashScreenListener dalvavelSplashScreenListener,
                                                 boolean isFullscreen) {
        super(context, dalvavelAd, dalvavelSplashScreenListener, isFullscreen);
        // init must run after super, because it uses webView, closeButton and mainLayout without
        // null checks.
        init();
    }

    public DalvavelSplashScreenWithNavigationBar(Context context, String url,
                                                 DalvavelSplashScreenListener dalvavelSplashScreenListener,
                                                 boolean isFullscreen, boolean isModalModeEnabled,
                                                 boolean isAutoCacheResetEnabled) {
        super(context, url, dalvavelSplashScreenListener, isFullscreen,
                isModalModeEnabled, isAutoCacheResetEnabled);
        init();
    }

    /**
     * Method creates panel with navigation buttons.
     */
    private void createNavigationButtons() {
        // Called once from init; it also assigns the navBackButton and navNextButton fields that
        // refreshNavigationButtons reads.
        navigationButtonsLayout = new LinearLayout(context);
        navigationButtonsLayout.setId(NAVIGATION_BUTTONS_LAYOUT_ID);
        navigationButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        navigationButtonsLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams navigationButtonsLayoutParams = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, pxToDp(40)
        );
        // RelativeLayout params pin the bar to the bottom edge of mainLayout at a height of
        // pxToDp(40).
        navigationButtonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        navigationButtonsLayout.setLayoutParams(navigationButtonsLayoutParams);

        // One params object is shared by all four icon buttons, so editing it resizes all of them
        // together.
        LinearLayout.LayoutParams navButtonLayoutParams = new LinearLayout.LayoutParams(
                pxToDp(40), pxToDp(40)
        );

        // Shape for normal state
        ShapeDrawable normalStateShape = new ShapeDrawable(new RectShape());
        // The normal state is fully transparent, while the pressed state is a blue tint at alpha
        // 0x33 (about 20% opaque).
        normalStateShape.getPaint().setColor(Color.parseColor("#00000000"));

        // Shape for pressed state
        ShapeDrawable pressedStateShape = new ShapeDrawable(new RectShape());
        pressedStateShape.getPaint().setColor(Color.parseColor("#330099FF"));

        // Background drawable with all states defined
        StateListDrawable backgroundStateDrawable = new StateListDrawable();
        // Order matters: StateListDrawable uses the first entry that matches. The empty state
        // array matches everything, so it must be added after the pressed entry, or the pressed
        // tint would never show.
        backgroundStateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedStateShape);
        backgroundStateDrawable.addState(new int[] {}, normalStateShape);

        // Go back button
        navBackButton = new ImageButton(context);
        navBackButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        navBackButton.setPadding(0, 0, 0, 0);
        navBackButton.setImageBitmap(Assets.navBackButtonBitmap());
        // Each button gets its own Drawable from the shared constant state, because one Drawable
        // instance cannot carry separate bounds and pressed state for several views.
        setBackgroundToImageButton(navBackButton,
                backgroundStateDrawable.getConstantState().newDrawable());
        navBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    // The canGoBack check keeps the click a no-op at the start of history, even
                    // though refreshNavigationButtons normally disables the button there too.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        });

        // Go next button
        navNextButton = new ImageButton(context);
        navNextButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        navNextButton.setPadding(0, 0, 0, 0);
        navNextButton.setImageBitmap(Assets.navNextButtonBitmap());
        setBackgroundToImageButton(navNextButton,
                backgroundStateDrawable.getConstantState().newDrawable());
        navNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            }
        });

        // Refresh button
        ImageButton refreshButton = new ImageButton(context);
        refreshButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        refreshButton.setPadding(0, 0, 0, 0);
        refreshButton.setImageBitmap(Assets.navRefreshButtonBitmap());
        setBackgroundToImageButton(refreshButton,
                backgroundStateDrawable.getConstantState().newDrawable());
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        // Open in external browser button
        ImageButton openInExternalBrowserButton = new ImageButton(context);
        openInExternalBrowserButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        openInExternalBrowserButton.setPadding(0, 0, 0, 0);
        openInExternalBrowserButton.setImageBitmap(Assets.navOpenBrowserButtonBitmap());
        setBackgroundToImageButton(openInExternalBrowserButton,
                backgroundStateDrawable.getConstantState().newDrawable());
        openInExternalBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    Intent openInBrowserIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(webView.getUrl())
                    );
                    ((Activity) context).startActivityForResult(openInBrowserIntent, 1111);
                    close();
                }
            }
        });

        // Spacer
        View spacer = new View(context);
        spacer.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                0, pxToDp(40)
        );
        // Zero width plus weight 1 makes the spacer take all leftover width, pushing the close
        // button to the right edge.
        spacerParams.weight = 1;

        // Close button
        Button closeWebButton = new Button(context);
        closeWebButton.setText("Gotowe");
        closeWebButton.setTextColor(Color.parseColor("#303030"));
        closeWebButton.setTextSize(20.0f);
        closeWebButton.setGravity(Gravity.CENTER);
        setBackgroundToButton(closeWebButton,
                backgroundStateDrawable.getConstantState().newDrawable());
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                pxToDp(100), pxToDp(40)
        );
        // Replaces the inherited closeButton, which init hides, as the way to dismiss the screen.
        closeWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Insertion order sets the left-to-right order: back, next, refresh, browser, spacer,
        // close.
        navigationButtonsLayout.addView(navBackButton, navButtonLayoutParams);
        navigationButtonsLayout.addView(navNextButton, navButtonLayoutParams);
        navigationButtonsLayout.addView(refreshButton, navButtonLayoutParams);
        navigationButtonsLayout.addView(openInExternalBrowserButton, navButtonLayoutParams);
        navigationButtonsLayout.addView(spacer, spacerParams);
        navigationButtonsLayout.addView(closeWebButton, buttonLayoutParams);
    }

    private WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress events arrive repeatedly while a page loads, so the button state
                // catches up with history changes that are not visible when loading starts.
                refreshNavigationButtons();
                super.onProgressChanged(view, newProgress);
            }
        };
    }

    /**
     * Method initializes panel and navigation buttons.
     */
    private void init() {
        webView.setWebChromeClient(createWebChromeClient());
        // Hidden rather than removed, so superclass code that still references closeButton keeps
        // working.
        closeButton.setVisibility(View.GONE);
        createNavigationButtons();
        View backgroundViewUnderWebView = new View(context);
        backgroundViewUnderWebView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        RelativeLayout.LayoutParams backgroundViewUnderWebViewParams = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, pxToDp(1)
        );
        // A grey divider line sits directly above the toolbar, located by
        // NAVIGATION_BUTTONS_LAYOUT_ID.
        backgroundViewUnderWebViewParams.addRule(RelativeLayout.ABOVE, NAVIGATION_BUTTONS_LAYOUT_ID);
        // The bottom padding is 41, which is the 40 toolbar plus the 1 divider, so page content is
        // not covered by the bar.
        webView.setPadding(0, 0, 0, pxToDp(41));
        mainLayout.addView(backgroundViewUnderWebView, backgroundViewUnderWebViewParams);
        // Added after the web view, so RelativeLayout draws the toolbar on top of it.
        mainLayout.addView(navigationButtonsLayout);
    }

    private void refreshNavigationButtons() {
        if (webView != null) {
            // The chrome client is installed in init before createNavigationButtons runs, so a
            // progress callback can arrive while these fields are still null.
            if (navBackButton != null && navNextButton != null) {
                if (!webView.canGoBack()) {
                    // fillAfter keeps the view at 0.3 alpha after the animation ends. The fade
                    // restarts on every call, even when the state has not changed, so each
                    // progress event replays it.
                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.3f);
                    alpha.setFillAfter(true);
                    navBackButton.startAnimation(alpha);

                    // The alpha change is only visual; setEnabled(false) is what actually stops
                    // the button's clicks.
                    navBackButton.setEnabled(false);
                } else {
                    AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
                    alpha.setFillAfter(true);
                    navBackButton.startAnimation(alpha);

                    navBackButton.setEnabled(true);
                }

                if (!webView.canGoForward()) {
                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.3f);
                    alpha.setFillAfter(true);
                    navNextButton.startAnimation(alpha);

                    navNextButton.setEnabled(false);
                } else {
                    AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
                    alpha.setFillAfter(true);
                    navNextButton.startAnimation(alpha);

                    navNextButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // At this point the history still reflects the page being left; later onProgressChanged
        // calls bring the buttons up to date. Returning false leaves the URL unhandled here.
        refreshNavigationButtons();
        return false;
    }

}
