package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.dranotia.barometer.R;

/**
 * The house dialog shown in place of an ad: the developer's promotion with an exit and a back
 * button. Exit calls onExitConfirmed; every way of closing it calls onDismissed.
 */
public class RewardDialog extends Dialog {

    public RewardDialog(Activity activity) {
        super(activity);
        // Set in the constructor so that onDismissed runs however the dialog closes: either
        // button, back, or cancel.
        setOnDismissListener(dialog -> onDismissed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reward_dialog);
        findViewById(R.id.rewardExitButton).setOnClickListener(v -> {
            // Runs before dismiss, so onExitConfirmed always precedes onDismissed.
            onExitConfirmed();
            dismiss();
        });
        findViewById(R.id.rewardBackButton).setOnClickListener(v -> dismiss());
    }

    public void onExitConfirmed() {
    }

    public void onDismissed() {
    }
}
