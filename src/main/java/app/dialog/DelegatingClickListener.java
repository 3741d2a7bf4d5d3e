/*
 * Forwards each view click to InfoDialogFragment.handlePermissionClick, along with the fragment
 * given at construction.
 */
package app.dialog;

import android.view.View;

public final class DelegatingClickListener implements View.OnClickListener {
    public final InfoDialogFragment target;

    public DelegatingClickListener(InfoDialogFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        InfoDialogFragment.handlePermissionClick(this.target, view);
    }
}
