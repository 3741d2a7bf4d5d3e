/*
 * Runnable wrapping a Context so that ElevationManager.initialize(context) can be queued on any
 * executor or thread and run later.
 */
package app.location;

import android.content.Context;

public final class ContextTask implements Runnable {
    public final Context context;

    public ContextTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        ElevationManager.initialize(this.context);
    }
}
