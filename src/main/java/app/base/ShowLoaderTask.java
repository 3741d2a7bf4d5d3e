/*
 * A Runnable that, when run, hands its stored ConsentCallback to the static
 * ConsentCallback.callShowLoader.
 */
package app.base;

public final class ShowLoaderTask implements Runnable {
    public final BaseActivity.ConsentCallback owner;

    public ShowLoaderTask(BaseActivity.ConsentCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BaseActivity.ConsentCallback.callShowLoader(this.owner);
    }
}
