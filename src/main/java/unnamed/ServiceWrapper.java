/*
 * Reports whether a held service is running and stops it, reading the holder's service field on
 * each call rather than caching it.
 */
package unnamed;

public class ServiceWrapper {
    public final ServiceHolder<?> holder;

    public ServiceWrapper(ServiceHolder<?> holder) {
        this.holder = holder;
    }

    public boolean isActive() {
        return this.holder.service.isRunning();
    }

    public void stop() {
        this.holder.service.stopService();
    }
}
