package com.alravio.catchlog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Delayed;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.kernel.BlackBoxUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.IBlackboxService;
import unnamed.IMiSysImpl;
import unnamed.InMemoryBlackboxService;

/**
 * The phone's part for the runner and the tests: delivers a broadcast as the phone does, lets the
 * app's threads finish, and reads what the device shell stand-in recorded.
 */
public final class Phone {
    private static final long HORIZON_MS = 30_000; // delayed work due later than this is not awaited

    private Phone() {
    }

    /** The broadcast the dialer sends for *#*#code#*#*. */
    public static Intent secretCode(String code) {
        return new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Dials the code with extras given as key, value, key, value ..., and lets the app finish. */
    public static Intent dial(String code, Object... extras) {
        Intent intent = secretCode(code);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) v);
            else if (v instanceof Boolean) intent.putExtra((String) extras[i], (boolean) (Boolean) v);
            else intent.putExtra((String) extras[i], (String) v);
        }
        send(intent);
        settle(60);
        return intent;
    }

    /**
     * Sends the broadcast. Robolectric registers the manifest's receivers with their actions only,
     * so one whose filter also names data (the secret-code scheme) misses the intent: it gets it
     * here, on the main thread, as on a phone. Returns the receivers that take it.
     */
    public static Set<String> send(Intent intent) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on the phone
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        return deliver(intent);
    }

    /** Hands a broadcast already sent to the manifest receivers Robolectric missed; returns all that take it. */
    public static Set<String> deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Set<String> reached = new HashSet<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.getIntentFilter().match(app.getContentResolver(), intent, false, "Phone") >= 0)
                reached.add(w.getBroadcastReceiver().getClass().getName());
        for (ResolveInfo ri : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (!app.getPackageName().equals(ri.activityInfo.packageName) || !reached.add(ri.activityInfo.name)) continue;
            try {
                BroadcastReceiver r = (BroadcastReceiver) Class.forName(ri.activityInfo.name).getDeclaredConstructor().newInstance();
                new Handler(Looper.getMainLooper()).post(() -> r.onReceive(app, intent));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return reached;
    }

    /**
     * Runs the main looper while background loopers, the ThreadManager executors and shell
     * children finish; moves the clock to looper work due within 30 s; stops when quiet twice.
     * Returns what was still busy when the seconds ran out, or an empty list.
     */
    public static List<String> settle(long seconds) {
        long deadline = System.currentTimeMillis() + seconds * 1000;
        long horizon = System.currentTimeMillis() + HORIZON_MS, virtualHorizon = SystemClock.uptimeMillis() + HORIZON_MS;
        for (int quiet = 0; quiet < 2; ) {
            List<CountDownLatch> markers = new ArrayList<>();
            for (Looper l : ShadowLooper.getAllLoopers()) {
                CountDownLatch m = new CountDownLatch(1);
                if (l != Looper.getMainLooper() && new Handler(l).post(m::countDown)) markers.add(m);
            }
            BooleanSupplier done = () -> markers.stream().allMatch(m -> m.getCount() == 0) && busy(horizon).isEmpty();
            while (!done.getAsBoolean()) {
                if (System.currentTimeMillis() > deadline) return busy(horizon);
                ShadowLooper.idleMainLooper(); // background work may wait for the main thread
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return busy(horizon);
                }
            }
            ShadowLooper.idleMainLooper();
            long now = SystemClock.uptimeMillis(), next = ShadowLooper.getAllLoopers().stream()
                    .mapToLong(l -> shadowOf(l).getNextScheduledTaskTime().toMillis())
                    .filter(t -> t > now).min().orElse(Long.MAX_VALUE);
            quiet = busy(horizon).isEmpty() && next > virtualHorizon ? quiet + 1 : 0;
            if (next <= virtualHorizon) ShadowLooper.idleMainLooper(next - now, TimeUnit.MILLISECONDS);
        }
        return new ArrayList<>();
    }

    /** What still has work now: loopers, ThreadManager executors (tasks due before the horizon), children. */
    private static List<String> busy(long horizon) {
        List<String> busy = new ArrayList<>();
        for (Looper l : ShadowLooper.getAllLoopers()) if (!shadowOf(l).isIdle()) busy.add(l.getThread().getName());
        for (ThreadPoolExecutor ex : executors()) {
            boolean due = ex.getQueue().stream().anyMatch(r -> !(r instanceof Future && ((Future<?>) r).isCancelled())
                    && System.currentTimeMillis() + delay(r) <= horizon);
            if (ex.getActiveCount() > 0 || due) busy.add(ex.toString());
        }
        ProcessHandle.current().descendants().filter(ProcessHandle::isAlive)
                .forEach(p -> busy.add(p.info().commandLine().orElse("pid " + p.pid())));
        return busy;
    }

    private static long delay(Runnable task) {
        return task instanceof Delayed ? ((Delayed) task).getDelay(TimeUnit.MILLISECONDS) : 0;
    }

    /** The executors held in ThreadManager's static fields. */
    private static List<ThreadPoolExecutor> executors() {
        List<ThreadPoolExecutor> out = new ArrayList<>();
        try {
            for (Field f : Class.forName("com.alravio.catchlog.manager.ThreadManager").getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && ThreadPoolExecutor.class.isAssignableFrom(f.getType())
                        && f.trySetAccessible() && f.get(null) != null) out.add((ThreadPoolExecutor) f.get(null));
        } catch (ReflectiveOperationException ignored) {
        }
        return out;
    }

    /** The device shell record (stubs/device): its size now, to read what comes after with shellSince. */
    public static long shellMark() {
        return shellLog().length();
    }

    /** What the device shell stand-in recorded since the mark. */
    public static String shellSince(long mark) {
        try {
            byte[] all = Files.readAllBytes(shellLog().toPath());
            return new String(all, (int) Math.min(mark, all.length), (int) Math.max(0, all.length - mark), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static File shellLog() {
        return new File(System.getenv("DEVICE_SHELL_LOG"));
    }

    /**
     * Registers the vendor services the phone has (stand-ins in stubs/java/unnamed), declared, with
     * its service manager where the app looks them up: the blackbox HAL, and misys holding a
     * two-line modem dump history. Returns the blackbox, whose config a test may set or read.
     */
    public static InMemoryBlackboxService vendorServices() {
        BlackBoxUtils.service = null; // a fresh process looks the service up again
        InMemoryBlackboxService blackbox = new InMemoryBlackboxService();
        String name = IBlackboxService.DESCRIPTOR + "/default";
        ShadowServiceManager.addBinderService(name, IBlackboxService.class, blackbox);
        // The shadow names the binder after the Java interface; the phone's answers to the service's name.
        ((Binder) ServiceManager.getService(name)).attachInterface(blackbox, IBlackboxService.DESCRIPTOR);
        ShadowServiceManager.setServiceDeclaredOrNot(name, true);
        name = IMiSysImpl.DESCRIPTOR + "/default";
        ShadowServiceManager.addBinderService(name, IMiSysImpl.class, new IMiSysImpl.Stub.Proxy(null));
        ShadowServiceManager.setServiceDeclaredOrNot(name, true);
        IMiSysImpl.Stub.Proxy.FILES.put("/data/vendor/diag/md_history", "md 1: modem dump, boot 3\nmd 2: modem dump, boot 7\n");
        return blackbox;
    }

    /** The texts of every toast shown so far. */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            texts.add("" + ReflectionHelpers.getField(shadowOf(t), "text"));
        return texts;
    }

    /** Broadcasts sent so far with the action, to the package (or a component in it) unless it is null. */
    public static List<Intent> broadcasts(String action, String pkg) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction()) && (pkg == null || pkg.equals(i.getPackage())
                    || i.getComponent() != null && pkg.equals(i.getComponent().getPackageName()))) out.add(i);
        return out;
    }

    /** Results reported to the bug-report app, as "code state success". */
    public static List<String> results() {
        List<String> out = new ArrayList<>();
        for (Intent i : broadcasts("com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT", null))
            out.add(i.getStringExtra("extra_secret_code") + " " + i.getStringExtra("extra_state") + " " + i.getBooleanExtra("extra_is_success", false));
        return out;
    }

    /** Bug reports asked for (the 284 secret code). */
    public static int bugreports() {
        int n = 0;
        for (Intent i : broadcasts("android.provider.Telephony.SECRET_CODE", null))
            if ("284".equals(i.getData().getHost())) n++;
        return n;
    }

    /** The commands sent to the MTK/O debug logger, as "name target". */
    public static List<String> loggerCommands() {
        List<String> out = new ArrayList<>();
        for (Intent i : broadcasts("com.debug.loggerui.ADB_CMD", null))
            out.add(i.getStringExtra("cmd_name") + " " + i.getIntExtra("cmd_target", 0));
        return out;
    }

    /** The texts handed to the toast screen since the last call; other screens by class name. */
    public static List<String> screens() {
        List<String> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            out.add(CitForToastActivity.class.getName().equals(i.getComponent().getClassName())
                    ? i.getStringExtra("extra") : i.getComponent().getClassName());
        Collections.reverse(out); // the shadow hands the latest first
        return out;
    }

    /** The text of the next toast screen (CitForToastActivity's "extra"), "" when it has none. */
    public static String toastScreen() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CitForToastActivity.class.getName(), i.getComponent().getClassName());
        return i.hasExtra("extra") ? i.getStringExtra("extra") : "";
    }

    /** The class name of the next screen started. */
    public static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** The screen, created, started and resumed. */
    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Clicks the view, then runs what is due on the app's loopers. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Runs what is due now on the UI and background loopers, without moving the clock. */
    public static void idle() {
        for (int round = 0; round < 4; round++)
            for (Looper l : ShadowLooper.getAllLoopers()) shadowOf(l).idle();
    }

    /** The text the view shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the last toast shown, or null when there was none. */
    public static String lastToast() {
        List<String> toasts = toasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    /** The system property, "" when it is not set. */
    public static String prop(String key) {
        return SystemProperties.get(key);
    }

    /**
     * Dials the code, lets the handler run, then plays the phone's logger (sets its property, as the
     * logger does once it has started or stopped) and lets the app's wait for it finish.
     */
    public static void dialThenLogger(String prop, String value, String code, Object... extras) {
        Intent intent = secretCode(code);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        send(intent);
        ShadowLooper.idleMainLooper();
        SystemProperties.set(prop, value);
        settle(60);
    }
}
