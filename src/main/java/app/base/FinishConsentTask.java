/*
 * A Runnable that, when run, hands its stored ConsentCallback to the static
 * ConsentCallback.callFinishConsent.
 */
package app.base;

public final class FinishConsentTask implements Runnable {
    public final BaseActivity.ConsentCallback owner;

    public FinishConsentTask(BaseActivity.ConsentCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BaseActivity.ConsentCallback.callFinishConsent(this.owner);
    }
}
