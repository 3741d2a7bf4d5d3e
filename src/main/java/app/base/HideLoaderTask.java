/*
 * A Runnable that, when run, hands its stored ConsentCallback to the static
 * ConsentCallback.callHideLoader.
 */
package app.base;

public final class HideLoaderTask implements Runnable {
    public final BaseActivity.ConsentCallback owner;

    public HideLoaderTask(BaseActivity.ConsentCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BaseActivity.ConsentCallback.callHideLoader(this.owner);
    }
}
