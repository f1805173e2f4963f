/*
 * Supplies a task executor whose disk work runs on a fixed pool of two threads, and whose
 * main-thread check compares the calling thread with the thread of the Android main looper.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ArchDiskIoExecutor extends BaseTaskExecutor {
    public final Object lock = new Object();
    public final ExecutorService diskIoExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        public final AtomicInteger threadCounter = new AtomicInteger(0);

        @Override // java.util.concurrent.ThreadFactory
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // The counter starts at 0 and is atomic, so threads are named arch_disk_io_0,
            // arch_disk_io_1 and so on with no duplicates.
            thread.setName(String.format("arch_disk_io_%d", Integer.valueOf(this.threadCounter.getAndIncrement())));
            return thread;
        }
    });

    public ArchDiskIoExecutor() {
        super(0);
    }

    @Override
    public boolean isMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return true;
        }
        return false;
    }

}
