/*
 * Thread-safe SimplePool. acquire and release run the inherited logic while holding a private
 * lock, so concurrent callers are serialized and outside code cannot take that lock.
 */
package pool;

public class SynchronizedPool extends SimplePool {
    private final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(Object instance) {
        boolean released;
        synchronized (this.lock) {
            released = super.release(instance);
        }
        return released;
    }

    @Override
    public Object acquire() {
        Object instance;
        synchronized (this.lock) {
            instance = super.acquire();
        }
        return instance;
    }
}
