package com.dranotia.barometer.activities;

import android.os.Bundle;

import ads.banner.ConsentBannerController;
import app.base.BaseActivity;
import com.dranotia.barometer.R;

/**
 * The launcher screen: the barometer, altimeter and weather tabs under BaseActivity's start-up,
 * ads, consent, side menu and billing.
 */
public class MainActivity extends BaseActivity {

    /**
     * AdMob (1), billing (4), exit dialog (32), A4U download (64), recommendations (128), launcher
     * splash (256) with interstitial (512), side menu (1024), UMP consent with the own banner
     * (4096) and the in-app update check (32768).
     */
    static final int FLAGS = 1 | 4 | 32 | 64 | 128 | 256 | 512 | 1024 | 4096 | 32768;

    /**
     * Recommendations (1), exit dialog (2), banner and splash interstitial (4), launcher splash (8).
     */
    static final int DEFAULT_FEATURES = 1 | 2 | 4 | 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupActivity(savedInstanceState, FLAGS, 0, DEFAULT_FEATURES);
        setContentView(R.layout.activity_main);
    }

    public ConsentBannerController getConsentController() {
        return getConsentManager2();
    }

    @Override
    protected boolean shouldConfirmExit() {
        return true;
    }
}
