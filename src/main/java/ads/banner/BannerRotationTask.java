/*
 * Rotates promotional images in a view it adds to the activity's root container, as the timer task
 * that ConsentBannerController schedules. Each tick runs on the timer thread and posts the drawing
 * to the UI thread, reading and writing the controller's timer, banner view, timing fields and the
 * static banner index.
 */
package ads.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.R;

class BannerRotationTask extends ConsentBannerController.RotationTask {

    final ConsentBannerController controller;

    /**
     * RotationTask is an inner class of the controller, so the enclosing controller must be passed
     * explicitly to its constructor.
     */
    BannerRotationTask(ConsentBannerController controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void run() {
        // Once the activity is gone or the task is cancelled, the tick cancels the controller's
        // timer itself so no further ticks fire.
        if (controller.activity != null && !isCancelled()) {
            controller.activity.runOnUiThread(this::showNextBanner);
        } else if (controller.timer != null) {
            try {
                controller.timer.cancel();
                controller.timer.purge();
                controller.timer = null;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void showNextBanner() {
        if (controller.activity == null) { return; }
        RelativeLayout root = controller.activity.findViewById(R.id.rootContainer);
        if (root == null) { return; }

        if (controller.bannerView == null) {
            controller.bannerView = new ImageView(controller.activity);
            controller.bannerView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(controller.bannerView);
            controller.bannerView.setVisibility(View.VISIBLE);
        }

        try {
            // The first tick (index -1 or start time -1) moves the index to the next item. Later
            // ticks advance only once 27 s have passed, including time saved by pauseRotation:
            // after a 10 s pause and a 20 s resume delay, elapsed is 20000 + 10000 = 30000, so the
            // next image shows.
            if (ConsentBannerController.currentBannerIndex < 0 || controller.rotationStartTime < 0) {
                ConsentBannerController.currentBannerIndex++;
                controller.rotationStartTime = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                long elapsed = now - controller.rotationStartTime + controller.elapsedBeforePause;
                if (elapsed >= 27000L) {
                    ConsentBannerController.currentBannerIndex++;
                    controller.rotationStartTime = System.currentTimeMillis();
                }
            }
            controller.elapsedBeforePause = 0;

            // The index grows without bound and the modulo picks the item, e.g. 5 % 4 = 1; the
            // click listener captures this index.
            int index = ConsentBannerController.currentBannerIndex % controller.items.size();
            controller.bannerView.setImageResource(controller.items.get(index).imageResId);
            controller.bannerView.setOnClickListener(v -> {
                controller.items.get(index).action.run();
                if (controller.analytics != null) {
                    controller.analytics.logEvent("NimbusAds", "BannerClick", controller.items.get(index).trackingLabel, 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
