/*
 * Wraps the inherited pool's offer and poll in one shared lock, so concurrent callers cannot
 * interleave inside either operation; the results pass through unchanged.
 */
package unnamed;

public class SynchronizedPool<T> extends SimplePool<T> {
    public final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean offer(T instance) {
        boolean offer;
        synchronized (this.lock) {
            offer = super.offer(instance);
        }
        return offer;
    }

    @Override
    public T poll() {
        T poll;
        synchronized (this.lock) {
            poll = super.poll();
        }
        return poll;
    }
}
