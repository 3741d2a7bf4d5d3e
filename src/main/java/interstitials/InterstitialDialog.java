/*
 * Shows one promoted app as a full-screen dialog built from the ad's bitmap and link. A tap on the
 * image tries to open the link with ACTION_VIEW and closes the dialog whether or not any app
 * handled it. The close button only dismisses.
 */
package interstitials;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import ads.FrontApp4YouAd;
import com.dranotia.barometer.R;

/**
 * A full-screen promotion of one of the developer's apps; a tap on it opens the app's store page.
 */
public class InterstitialDialog extends Dialog {
    private final FrontApp4YouAd ad;

    public InterstitialDialog(Activity activity, FrontApp4YouAd ad) {
        // The fullscreen no-title theme makes the dialog cover the whole screen.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.ad = ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interstitial_dialog);
        ImageView image = findViewById(R.id.interstitialImage);
        image.setImageBitmap(ad.icon);
        image.setOnClickListener(v -> {
            try {
                // With no app able to view the link, the exception is swallowed and the dialog
                // still closes.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.link)));
            } catch (ActivityNotFoundException ignored) {
            }
            dismiss();
        });
        findViewById(R.id.interstitialClose).setOnClickListener(v -> dismiss());
    }
}
