package app.base;

/**
 * Runnable that defers callHideLoader on the given callback.
 */
public final class ConsentLoadTask implements Runnable {
    public final BaseActivity.ConsentCallback owner;

    public ConsentLoadTask(BaseActivity.ConsentCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BaseActivity.ConsentCallback.callHideLoader(this.owner);
    }
}
