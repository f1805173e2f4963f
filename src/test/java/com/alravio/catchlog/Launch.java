package com.alravio.catchlog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;
import com.google.common.collect.Table;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run: boots the app (CitApplication, through the manifest), hands it ONE
 * intent chosen by -Dcode / -Dscreen / -Dservice / -Dquery / -Dbroadcast, lets its threads finish
 * and prints what came back. Only run as `mvn -q test -Dtest=Launch -D...` (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "unnamed.LogCollector", shadows = PhoneStorage.class)
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private int ownBroadcast = -1;

    @Test
    public void run() throws Throwable {
        String shellLog = System.getenv("DEVICE_SHELL_LOG");
        long shellStart = shellLog == null ? 0 : new File(shellLog).length();
        String path = System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)[0];
        if (!path.endsWith("stubs/device/bin") || !new File(path, "sh").canExecute())
            fail("launch: PATH must start with stubs/device/bin (the device shell stand-in), not " + path);
        pairs("props").forEach((k, v) -> {
            ShadowSystemProperties.override(k, v); // before any app class reads it
            say("prop set: " + k + "=" + SystemProperties.get(k));
        });
        pairs("settings").forEach(this::putSetting);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        Phone.vendorServices(); // the phone's vendor services (blackbox, misys), where the app looks them up
        Map<String, String> props = props(), settings = settings();
        Throwable error = null;
        try {
            Runnable after = deliver();
            settle();
            after.run();
        } catch (Throwable t) {
            say("launch: FAILED: " + (error = t));
        }
        report(props, settings, shellLog, shellStart);
        if (error != null) throw error;
    }

    /** Hands the app its one intent; returns what to print once its work has finished. */
    private Runnable deliver() throws Exception {
        Map<String, String> extras = pairs("extras");
        String code = System.getProperty("code"), action = System.getProperty("broadcast");
        String screen = System.getProperty("screen"), service = System.getProperty("service");
        String query = System.getProperty("query"), data = System.getProperty("data");
        if (code != null || action != null) {
            Intent intent = new Intent(code != null ? "android.provider.Telephony.SECRET_CODE" : action).setPackage(pkg);
            if (code != null) data = "android_secret_code://" + code;
            if (data != null) intent.setData(Uri.parse(data));
            sendBroadcast(putExtras(intent, extras));
        } else if (screen != null) {
            Class<? extends Activity> cls = find(screen).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, putExtras(new Intent(app, cls), extras)).setup().get();
            say("launch: screen " + cls.getName());
            for (String id : System.getProperty("click", "").split(",")) {
                if (id.isEmpty()) continue;
                View v = activity.findViewById(app.getResources().getIdentifier(id, "id", pkg));
                Dialog shown = ShadowDialog.getLatestDialog(); // else a view of the dialog on top (android:id/button1 ...)
                if (v == null && shown != null && shown.isShowing()) v = shown.findViewById(app.getResources().getIdentifier(id, "id", pkg));
                if (v == null) fail("launch: no view with id '" + id + "' on " + cls.getSimpleName());
                v.performClick();
                say("click: " + id);
                ShadowLooper.idleMainLooper();
            }
            return () -> {
                texts(activity.getWindow().getDecorView(), "screen: ");
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), "dialog: ");
            };
        } else if (service != null) {
            Class<?> cls = find(service);
            Intent intent = putExtras(new Intent(app, cls), extras);
            if (data != null) intent.setData(Uri.parse(data));
            if (JobService.class.isAssignableFrom(cls)) {
                JobService job = Robolectric.buildService(cls.asSubclass(JobService.class), intent).create().get();
                say("launch: job " + cls.getName() + ", onStartJob returned " + job.onStartJob(jobParameters(extras)));
                return () -> say("job finished: " + shadowOf(job).getIsJobFinished()
                        + ", reschedule: " + shadowOf(job).getIsRescheduleNeeded());
            }
            // An IntentService runs onHandleIntent on its own looper, which settle() drains.
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
            say("launch: service " + describe(intent));
        } else if (query != null) {
            Uri uri = Uri.parse(query);
            ProviderInfo info = app.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            String name = info != null ? info.name : "com.alravio.catchlog.provider.CatchLogProvider";
            Robolectric.setupContentProvider(find(name).asSubclass(ContentProvider.class), uri.getAuthority());
            say("launch: query " + uri);
            try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
                say("query: columns " + (c == null ? "(null cursor)" : Arrays.toString(c.getColumnNames())));
                while (c != null && c.moveToNext()) {
                    List<String> row = new ArrayList<>();
                    for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
                    say("query: row " + row);
                }
            }
        } else {
            fail("launch: give one of -Dcode=, -Dscreen=, -Dservice=, -Dquery=, -Dbroadcast=");
        }
        return () -> { };
    }

    private void sendBroadcast(Intent intent) {
        ownBroadcast = shadowOf(app).getBroadcastIntents().size();
        say("launch: broadcast " + describe(intent));
        if (Phone.send(intent).isEmpty()) say("launch: no receiver in " + pkg + " takes this intent");
    }

    private void settle() {
        List<String> busy = Phone.settle(Long.getLong("wait", 60));
        if (!busy.isEmpty()) say("launch: stopped waiting, still busy: " + busy);
    }

    private void report(Map<String, String> props, Map<String, String> settings, String shellLog, long shellStart)
            throws Exception {
        List<String> toasts = new ArrayList<>(), activities = new ArrayList<>(), broadcasts = new ArrayList<>();
        List<String> services = new ArrayList<>(), jobs = new ArrayList<>(), shell = new ArrayList<>();
        toasts.addAll(Phone.toasts());
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) activities.add(describe(i));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < sent.size(); i++) if (i != ownBroadcast) broadcasts.add(describe(sent.get(i)));
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) services.add(describe(i));
        for (JobInfo j : app.getSystemService(JobScheduler.class).getAllPendingJobs())
            jobs.add("id=" + j.getId() + " service=" + j.getService().flattenToShortString()
                    + (j.isPeriodic() ? " every " + j.getIntervalMillis() + " ms" : "") + " extras=" + j.getExtras());
        if (shellLog != null && new File(shellLog).exists()) try (RandomAccessFile f = new RandomAccessFile(shellLog, "r")) {
            byte[] b = new byte[(int) Math.max(0, f.length() - shellStart)];
            f.seek(shellStart);
            f.readFully(b);
            if (b.length > 0) shell.addAll(Arrays.asList(new String(b).split("\n")));
        }
        section("toast: ", toasts);
        section("activity started: ", activities);
        section("broadcast: ", broadcasts);
        section("service started: ", services);
        section("prop changed: ", diff(props, props()));
        section("setting changed: ", diff(settings, settings()));
        section("job pending: ", jobs);
        section("storage: ", PhoneStorage.made);
        section("shell: ", shellLog == null ? List.of("(DEVICE_SHELL_LOG is not set)") : shell);
    }

    /** A class by full name, or by simple name among the manifest's components and the built classes. */
    private Class<?> find(String name) throws Exception {
        Set<String> names = new TreeSet<>();
        if (name.contains(".")) names.add(name);
        PackageInfo p = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES
                | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        for (ComponentInfo[] kind : new ComponentInfo[][] {p.activities, p.services, p.receivers, p.providers})
            for (ComponentInfo c : kind == null ? new ComponentInfo[0] : kind)
                if (c.name.endsWith("." + name)) names.add(c.name);
        Path dir = Path.of(CitApplication.class.getResource("CitApplication.class").toURI()).getParent();
        Path root = dir.getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(f -> f.getFileName().toString().equals(name + ".class")).map(f -> root.relativize(f).toString())
                 .forEach(f -> names.add(f.replace(".class", "").replace(File.separatorChar, '.')));
        }
        for (String n : names) try { return Class.forName(n); } catch (ClassNotFoundException ignored) { }
        fail("launch: no class '" + name + "' in the manifest or among the built classes (still excluded from the build?)");
        return null;
    }

    /** -Dsettings=global:k=v,secure:k=v,system:k=v */
    private void putSetting(String key, String value) {
        String[] k = key.split(":", 2);
        ContentResolver cr = app.getContentResolver();
        boolean ok = k.length == 2 && (k[0].equals("global") ? Settings.Global.putString(cr, k[1], value)
                : k[0].equals("secure") ? Settings.Secure.putString(cr, k[1], value)
                : k[0].equals("system") && Settings.System.putString(cr, k[1], value));
        if (!ok) fail("launch: -Dsettings takes global:k=v, secure:k=v or system:k=v, not " + key);
        say("setting set: " + k[0] + " " + k[1] + "=" + value);
    }

    /** Robolectric keeps the system properties in ShadowSystemProperties.buildProperties. */
    private static Map<String, String> props() {
        SystemProperties.get("ro.build.version.sdk"); // loads the table
        Map<String, String> m = new TreeMap<>();
        ((Properties) staticField(ShadowSystemProperties.class, "buildProperties")).forEach((k, v) -> m.put("" + k, "" + v));
        return m;
    }

    /** Robolectric keeps Settings in ShadowGlobal.settings, ShadowSecure.dataMap and ShadowSystem.settingsByUser. */
    private static Map<String, String> settings() {
        Map<String, String> m = new TreeMap<>();
        ((Map<?, ?>) staticField(ShadowSettings.ShadowGlobal.class, "settings")).forEach((k, v) -> m.put("global " + k, opt(v)));
        ((Map<?, ?>) staticField(ShadowSettings.ShadowSecure.class, "dataMap")).forEach((k, v) -> m.put("secure " + k, opt(v)));
        for (Table.Cell<?, ?, ?> c : ((Table<?, ?, ?>) staticField(ShadowSettings.ShadowSystem.class, "settingsByUser")).cellSet())
            m.put("system " + c.getColumnKey() + (c.getRowKey().equals(0) ? "" : " (user " + c.getRowKey() + ")"), opt(c.getValue()));
        return m;
    }

    private static Object staticField(Class<?> c, String name) {
        return ReflectionHelpers.getStaticField(c, name);
    }

    private static String opt(Object optional) {
        return "" + ((Optional<?>) optional).orElse(null);
    }

    private static List<String> diff(Map<String, String> before, Map<String, String> after) {
        List<String> out = new ArrayList<>();
        after.forEach((k, v) -> {
            if (!v.equals(before.get(k))) out.add(k + ": " + before.getOrDefault(k, "(unset)") + " -> " + v);
        });
        before.keySet().stream().filter(k -> !after.containsKey(k)).forEach(k -> out.add(k + ": removed"));
        return out;
    }

    /** Visible texts of a view tree: TextViews (Buttons too), [x] / [ ] for CompoundButtons. */
    private void texts(View v, String prefix) {
        if (!v.isShown()) return;
        String check = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
        if (!check.isEmpty() || text.length() > 0) say(prefix + idName(v.getId()) + check + text);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), prefix);
    }

    private String idName(int id) {
        try {
            return id > 0 ? app.getResources().getResourceEntryName(id) + ": " : "";
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(id) + ": ";
        }
    }

    /** JobParameters has no public SDK constructor: fill the hidden one (job id -Djobid, default 1). */
    private static JobParameters jobParameters(Map<String, String> extras) throws Exception {
        Bundle e = putExtras(new Intent(), extras).getExtras();
        PersistableBundle b = new PersistableBundle(e == null ? new Bundle() : e);
        Constructor<?> c = Arrays.stream(JobParameters.class.getConstructors())
                .max(Comparator.comparingInt(Constructor::getParameterCount)).get();
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0, ints = 0; i < args.length; i++) {
            Class<?> t = c.getParameterTypes()[i];
            args[i] = t == int.class ? (ints++ == 0 ? Integer.getInteger("jobid", 1) : 0) : t == boolean.class ? false
                    : t == PersistableBundle.class ? b : t == Bundle.class ? new Bundle() : null;
        }
        return (JobParameters) c.newInstance(args);
    }

    private static Intent putExtras(Intent intent, Map<String, String> extras) {
        extras.forEach((k, v) -> { // "12" -> int, "true" / "false" -> boolean, anything else a String
            if (v.equals("true") || v.equals("false")) {
                intent.putExtra(k, Boolean.parseBoolean(v));
                return;
            }
            try {
                intent.putExtra(k, Integer.parseInt(v));
            } catch (NumberFormatException e) {
                intent.putExtra(k, v);
            }
        });
        return intent;
    }

    /** -Dname=k=v,k2=v2 as an ordered map (a value may hold '=' but not ','). */
    private static Map<String, String> pairs(String property) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : System.getProperty(property, "").split(",")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            if (eq < 1) fail("launch: -D" + property + " takes k=v pairs separated by commas, not '" + kv + "'");
            m.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        return m;
    }

    private static String describe(Intent i) {
        StringBuilder s = new StringBuilder(i.getAction() == null ? "(no action)" : i.getAction());
        if (i.getData() != null) s.append(" data=").append(i.getData());
        if (i.getComponent() != null) s.append(" component=").append(i.getComponent().flattenToShortString());
        if (i.getPackage() != null) s.append(" package=").append(i.getPackage());
        Bundle b = i.getExtras();
        Map<String, Object> m = new TreeMap<>();
        if (b != null) for (String k : b.keySet()) m.put(k, b.get(k));
        return m.isEmpty() ? s.toString() : s.append(" extras=").append(m).toString();
    }

    private static void section(String prefix, List<String> lines) {
        if (lines.isEmpty()) say(prefix + "(none)");
        lines.forEach(l -> say(prefix + l));
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
