/*
 * Holds process-wide static threads for running tasks: a scheduled pool for async work, lazily
 * started handler threads for background and file work, and a handler on the main looper.
 * initialize must run first, because executeOnAsyncThread, scheduleOnAsyncThread, getMainThreadId
 * and isUiThread read fields that are set only there. The handler getters instead build their
 * threads on their first call.
 */
package com.alravio.catchlog.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {
    private static final int ASYNCTASK_CORE_SIZE = 2;
    private static final int MAX_ASYNC_SIZE = 4;
    private static final int MAX_NETWORK_SIZE = 4;
    private static final int NETWORK_CORE_SIZE = 2;
    private static final String TAG = ThreadManager.class.getSimpleName();
    private static final int TIME_ASYNC_ALARM = 5000;
    private static final int TIME_UI_ALARM = 300;
    private static ScheduledThreadPoolExecutor sAsyncExecutor;
    private static HandlerThread sBgThread;
    private static Handler sBgThreadHandler;
    private static HandlerThread sFileThread;
    private static Handler sFileThreadHandler;
    private static ScheduledThreadPoolExecutor sNetworkExecutor;
    /**
     * Names each thread "Network #n", numbering from 1. The atomic counter gives threads created
     * at the same time distinct numbers.
     */
    private static final ThreadFactory sNetworkFactory = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override // java.util.concurrent.ThreadFactory
        public Thread newThread(Runnable r) {
            return new Thread(r, new StringBuilder()
                    .append("Network #")
                    .append(this.threadNumber.getAndIncrement())
                    .toString());
        }
    };
    private static final ThreadFactory sAsyncFactory = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override // java.util.concurrent.ThreadFactory
        public Thread newThread(Runnable r) {
            return new Thread(r, new StringBuilder()
                    .append("AsyncTask #")
                    .append(this.threadNumber.getAndIncrement())
                    .toString());
        }
    };
    private static Handler sUiHandler = null;
    private static Thread sUiThread = null;

    /**
     * Throws NullPointerException if initialize has not run, since sAsyncExecutor is still null.
     */
    public static void executeOnAsyncThread(Runnable task) {
        sAsyncExecutor.execute(task);
    }

    /**
     * The first call starts the file thread. Tasks then run one at a time, in the order they were
     * posted, on that single thread.
     */
    public static void executeOnFileThread(Runnable task) {
        getFileThreadHandler().post(task);
    }

    public static void executeOnUiThread(Runnable r) {
        getUiThreadHandler().post(r);
    }

    public static ScheduledExecutorService getAsyncExecutor() {
        return sAsyncExecutor;
    }

    /**
     * Creates and starts the handler thread on the first call and binds a Handler to its looper.
     * getLooper waits until the started thread has prepared its looper, so the handler is usable
     * on return. Later calls return the same handler.
     */
    public static Handler getBgThreadHandler() {
        if (sBgThreadHandler == null) {
            sBgThread = new HandlerThread("catchLog_bg");
            sBgThread.start();
            sBgThreadHandler = new Handler(sBgThread.getLooper());
        }
        return sBgThreadHandler;
    }

    public static Handler getFileThreadHandler() {
        if (sFileThreadHandler == null) {
            sFileThread = new HandlerThread("file_io");
            sFileThread.start();
            sFileThreadHandler = new Handler(sFileThread.getLooper());
        }
        return sFileThreadHandler;
    }

    /**
     * Depends on initialize having set sUiThread; before that, this throws NullPointerException.
     */
    public static long getMainThreadId() {
        return sUiThread.getId();
    }

    public static ScheduledExecutorService getNetworkExecutor() {
        return sNetworkExecutor;
    }

    public static Handler getUiThreadHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    /**
     * Builds a scheduled pool with coreSize threads from the given factory, a one-second
     * keep-alive, and a rejection handler that names the task in its exception.
     */
    private static ScheduledThreadPoolExecutor initThreadExecutor(int coreSize, int maximumPoolSize, ThreadFactory threadFactory) {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(coreSize, threadFactory);
        executor.setMaximumPoolSize(maximumPoolSize);
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override // java.util.concurrent.RejectedExecutionHandler
            public void rejectedExecution(Runnable r, ThreadPoolExecutor pool) {
                String taskName;
                try {
                    // Name the enclosing object of an inner-class task, if there is one
                    Field mThis = r.getClass().getDeclaredField("this$0");
                    mThis.setAccessible(true);
                    Object outer = mThis.get(r);
                    // Example: an anonymous Runnable declared inside an activity is reported under
                    // the activity's class name instead of the anonymous class name.
                    taskName = outer != null ? outer.getClass().getName() : r.getClass().getName();
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    taskName = r.getClass().getName();
                }
                throw new RejectedExecutionException(new StringBuilder()
                        .append("Task ")
                        .append(taskName)
                        .append(" rejected from ")
                        .append(pool.toString())
                        .toString());
            }
        });
        return executor;
    }

    /**
     * Must run before any async execution or main-thread check, since it creates the async pool
     * and records the main thread.
     */
    public static void initialize() {
        sAsyncExecutor = initThreadExecutor(ASYNCTASK_CORE_SIZE, MAX_ASYNC_SIZE, sAsyncFactory);
        sUiThread = Looper.getMainLooper().getThread();
    }

    /**
     * Compares thread identity, so it returns false on every thread if initialize never ran.
     */
    public static boolean isUiThread() {
        return Thread.currentThread() == sUiThread;
    }

    /**
     * Runs the task once after the delay in the given unit. The returned future is dropped, so an
     * exception thrown by the task is kept there and not reported.
     */
    public static void scheduleOnAsyncThread(Runnable task, long delay, TimeUnit unit) {
        sAsyncExecutor.schedule(task, delay, unit);
    }
}
