/*
 * Runs the app inside Robolectric as a scripted phone session driven by -D system properties.
 * run() checks PATH, applies the props, settings and apps options, and then loops over steps. In
 * each step deliver() hands over one intent (a code or broadcast, a screen, a service or job, or a
 * provider query). settle() then waits on the app's threads and forwards the app's own broadcasts,
 * after which the step's deferred printout runs and report() compares a Mark snapshot with the
 * current state. The fields mine and delivered are shared across steps so that no broadcast is
 * forwarded or reported twice. The first failing step ends the run, and its error is rethrown
 * after its report.
 */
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
import java.lang.reflect.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run: boots the app (CitApplication, through the manifest) and hands it
 * intents in steps: step 1 from -Dcode / -Dscreen / -Dservice / -Dquery / -Dbroadcast, step n from
 * the same options prefixed "n." (-D2.code=...), on the same phone. After each step it lets the
 * app's threads finish, hands the app's own broadcasts to its receivers, and prints what came back.
 * Only run as `mvn -q test -Dtest=Launch -D...` (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "unnamed.LogCollector", shadows = PhoneStorage.class)
public class Launch {
    /** The Build fields a phone's build.prop fills from these properties. */
    private static final Map<String, String> BUILD_FIELDS = Map.of("ro.build.type", "TYPE", "ro.build.id", "ID",
            "ro.product.device", "DEVICE", "ro.product.board", "BOARD", "ro.build.version.incremental", "VERSION.INCREMENTAL");
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private final Set<Integer> mine = new HashSet<>(); // indexes of the runner's broadcasts among those sent
    private int delivered; // the app's broadcasts before this index were handed on

    @Test
    public void run() throws Throwable {
        // Only the first PATH entry is checked. It must end in stubs/device/bin and hold an
        // executable sh, or the run fails before anything is set up.
        String path = System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)[0];
        if (!path.endsWith("stubs/device/bin") || !new File(path, "sh").canExecute())
            fail("launch: PATH must start with stubs/device/bin (the device shell stand-in), not " + path);
        // putIfAbsent lets a trace address given in -Dprops replace the default below.
        Map<String, String> given = pairs("props");
        given.putIfAbsent("debug.catchlog.trace_address", "127.0.0.1"); // the address traced: this machine
        given.forEach((k, v) -> {
            ShadowSystemProperties.override(k, v); // before any app class reads it
            if (BUILD_FIELDS.containsKey(k)) {
                // A mapped key also sets the Build field it names. For example,
                // ro.build.version.incremental maps to "VERSION.INCREMENTAL", which splits in two
                // and sets Build.VERSION.INCREMENTAL, while a one-part name such as "TYPE" sets
                // Build.TYPE.
                String[] f = BUILD_FIELDS.get(k).split("\\.");
                ReflectionHelpers.setStaticField(f.length == 1 ? Build.class : Build.VERSION.class, f[f.length - 1], v);
            }
            // Prints the value read back through SystemProperties, which is what the app will see.
            say("prop set: " + k + "=" + SystemProperties.get(k));
        });
        pairs("settings").forEach(this::putSetting);
        pairs("apps").forEach(this::install);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        Phone.vendorServices(); // the phone's vendor services (blackbox, misys), where the app looks them up
        Throwable error = null;
        // Step 1 always runs, and a later step runs only if some property starts with its number
        // and a dot. A gap ends the run: with 3.* given but no 2.*, step 3 never runs.
        for (int n = 1; error == null && (n == 1 || hasStep(n)); n++) {
            String step = n == 1 ? "" : n + ".";
            long later = Long.getLong(step + "after", 0);
            if (n > 1) say("launch: step " + n + (later > 0 ? ", " + later + " s later" : ""));
            // The two clocks move differently. For example, -D2.after=300 advances SystemClock by
            // 300 s but the wall clock by only 60 s of real sleep.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(later)); // the phone's SystemClock
            Thread.sleep(Math.min(later, 60) * 1000); // the app's System.currentTimeMillis() is this machine's clock
            // The snapshot is taken before delivery, so report() prints only what this step
            // changed.
            Mark mark = new Mark();
            try {
                // The printout is deferred until settle() has run, so it shows the state after the
                // background work and forwarded broadcasts. A throw is caught so that the failed
                // step is still reported.
                Runnable after = deliver(step);
                settle();
                after.run();
            } catch (Throwable t) {
                say("launch: FAILED: " + (error = t));
            }
            report(mark);
        }
        if (error != null) throw error;
    }

    /**
     * Any property name with the prefix counts, not only the intent options. So -D3.after=10 given
     * alone creates a step that then fails for lack of an intent option.
     */
    private static boolean hasStep(int n) {
        return System.getProperties().stringPropertyNames().stream().anyMatch(k -> k.startsWith(n + "."));
    }

    /** Hands the app the step's intent; returns what to print once its work has finished. */
    private Runnable deliver(String step) throws Exception {
        String code = System.getProperty(step + "code"), action = System.getProperty(step + "broadcast");
        String screen = System.getProperty(step + "screen"), service = System.getProperty(step + "service");
        String query = System.getProperty(step + "query"), data = System.getProperty(step + "data");
        if (code != null || action != null) {
            // The package restricts delivery to this app's receivers.
            Intent intent = new Intent(code != null ? "android.provider.Telephony.SECRET_CODE" : action).setPackage(pkg);
            if (code != null) data = "android_secret_code://" + code;
            if (data != null) intent.setData(Uri.parse(data));
            sendBroadcast(putExtras(intent, step));
        } else if (screen != null) {
            Class<? extends Activity> cls = find(screen).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible before any
            // action is replayed.
            ActivityController<? extends Activity> shown = Robolectric.buildActivity(cls, putExtras(new Intent(app, cls), step)).setup();
            say("launch: screen " + cls.getName());
            act(step, shown, null);
            // The dialog is printed only if the latest one is still showing once the step has
            // settled.
            return () -> {
                texts(shown.get().getWindow().getDecorView(), "screen: ");
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), "dialog: ");
            };
        } else if (service != null) {
            Class<?> cls = find(service);
            Intent intent = putExtras(new Intent(app, cls), step);
            if (data != null) intent.setData(Uri.parse(data));
            // A job's onStartJob is called directly with built parameters and the branch returns
            // before act(), so -Dclick has no effect on a job.
            if (JobService.class.isAssignableFrom(cls)) {
                JobService job = Robolectric.buildService(cls.asSubclass(JobService.class), intent).create().get();
                say("launch: job " + cls.getName() + ", onStartJob returned " + job.onStartJob(jobParameters(step)));
                return () -> say("job finished: " + shadowOf(job).getIsJobFinished()
                        + ", reschedule: " + shadowOf(job).getIsRescheduleNeeded());
            }
            // An IntentService runs onHandleIntent on its own looper, which settle() drains.
            ServiceController<? extends Service> started =
                    Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
            say("launch: service " + describe(intent));
            // No screen is passed, so only the "stop" action acts on the service itself.
            act(step, null, started);
            // Prints the class of every window view, top first.
            return () -> section("window: ", windows().stream().map(v -> v.getClass().getName()).toList());
        } else if (query != null) {
            Uri uri = Uri.parse(query);
            // The provider class comes from the manifest entry for the authority. When none is
            // found, CatchLogProvider is registered under the given authority instead.
            ProviderInfo info = app.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            String name = info != null ? info.name : "com.alravio.catchlog.provider.CatchLogProvider";
            Robolectric.setupContentProvider(find(name).asSubclass(ContentProvider.class), uri.getAuthority());
            say("launch: query " + uri);
            try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
                // A null cursor is printed instead of failing, and every column of every row is
                // printed as a string.
                say("query: columns " + (c == null ? "(null cursor)" : Arrays.toString(c.getColumnNames())));
                while (c != null && c.moveToNext()) {
                    List<String> row = new ArrayList<>();
                    for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
                    say("query: row " + row);
                }
            }
        } else {
            fail("launch: give one of -D" + step + "code=, screen=, service=, query=, broadcast=");
        }
        // The code, broadcast and query branches have nothing left to print after settling.
        return () -> { };
    }

    /**
     * A person's actions, -Dclick=a,b,... in order, the app's threads settling after each: a view by
     * id name, "text:Shown text" (the row or view showing it), "type:id=text", "pick:id=Item" (a
     * spinner), "back", "window" (the view the app shows in a window of its own: the float ball),
     * "stop" (the service). A disabled view ignores a tap.
     */
    private void act(String step, ActivityController<? extends Activity> screen, ServiceController<?> service) {
        // Settles first so that start-up work has finished before the first action looks for
        // views.
        settle();
        // Empty entries are skipped, so "a,,b" replays two actions, and no -Dclick replays none.
        for (String a : System.getProperty(step + "click", "").split(",")) {
            if (a.isEmpty()) continue;
            // The top dialog is read afresh before each action, since the previous action may have
            // opened or closed one.
            Dialog top = ShadowDialog.getLatestDialog();
            if (a.equals("stop")) {
                service.destroy();
            } else if (a.equals("back") && top != null && top.isShowing()) {
                // "back" goes to a showing dialog first. Only when no dialog shows does it reach
                // the activity.
                top.onBackPressed();
            } else if (a.equals("back")) {
                screen.get().onBackPressed();
                // A finishing activity is driven through pause, stop and destroy so that its
                // teardown code runs within the step.
                if (screen.get().isFinishing()) screen.pause().stop().destroy();
            } else {
                View v = target(a);
                // The value is the text after the first '='. "type:name=Ann" gives "Ann", and an
                // action with no '=' gives the whole action, which only type and pick use.
                String value = a.substring(a.indexOf('=') + 1);
                // The enabled check also covers type and pick, so a disabled field or spinner is
                // left unchanged.
                if (!v.isEnabled()) {
                    say("click: " + a + " (disabled: nothing happens)");
                    continue;
                } else if (a.startsWith("type:")) {
                    ((TextView) v).setText(value);
                } else if (a.startsWith("pick:")) {
                    pick((AdapterView<?>) v, value);
                } else if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
            }
            say("click: " + a);
            // Settles after each action, so the next lookup sees what this action caused.
            settle();
        }
    }

    /** The view an action names, looked up in the windows from the top: a dialog, the screen, the app's own. */
    private View target(String a) {
        List<View> windows = windows();
        // "window" returns the top window's root view. With no window shown it falls through to a
        // lookup by id.
        if (a.equals("window") && !windows.isEmpty()) return windows.get(0);
        boolean byText = a.startsWith("text:");
        // The key for each action form: "text:Save" gives "Save", "type:name=Ann" gives "name",
        // "pick:mode=Fast" gives "mode", and "ok" gives "ok".
        String key = byText ? a.substring(5) : a.replaceFirst("^(type|pick):", "").split("=", 2)[0];
        // getIdentifier returns 0 for an unknown name, and the id lookup is then skipped.
        int id = app.getResources().getIdentifier(key, "id", pkg);
        for (View w : windows) {
            View v = byText ? withText(w, key) : id == 0 ? null : w.findViewById(id);
            // Climbs from the matching text to the first clickable ancestor, stopping at a list
            // row or at the root.
            while (byText && v != null && !v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View)
                v = (View) v.getParent(); // the row or view that takes the tap
            // The first shown match in top-first order wins, so a dialog's view is found before
            // the screen's.
            if (v != null && v.isShown()) return v;
        }
        fail("launch: nothing shown " + (byText ? "with the text '" : "with the id '") + key + "'");
        return null;
    }

    /** The windows shown, the top one first. */
    private List<View> windows() {
        // The window manager shadow lists the views in the order they were added. Reversing the
        // list puts the last added, the top, first.
        List<View> windows = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews());
        Collections.reverse(windows);
        return windows;
    }

    private static View withText(View v, String text) {
        // The whole text must match exactly, and a hidden TextView never matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        View found = null;
        // Depth-first in child order, stopping at the first match.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found = withText(((ViewGroup) v).getChildAt(i), text);
        return found;
    }

    /** Chooses the spinner item that shows the text. */
    private static void pick(AdapterView<?> spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The item's string form is compared, so a null item reads as "null".
            if (item.equals("" + spinner.getItemAtPosition(i))) {
                System.setProperty("robolectric.useRealSpinnerSelection", "true"); // its listener hears once, at layout
                spinner.setSelection(i);
                return;
            }
        }
        fail("launch: no item '" + item + "' to pick");
    }

    /** Sends the runner's broadcast; the receivers of the app that take it get it as on a phone. */
    private void sendBroadcast(Intent intent) {
        // Records the list size before sending. settle() and report() skip the broadcast at that
        // index as the runner's own.
        mine.add(shadowOf(app).getBroadcastIntents().size());
        say("launch: broadcast " + describe(intent));
        // An empty set means that no receiver in the app took the intent.
        if (Phone.send(intent).isEmpty()) say("launch: no receiver in " + pkg + " takes this intent");
    }

    /** Lets the app's threads finish; hands each broadcast the app sent, in order, to the receivers Robolectric missed. */
    private void settle() {
        // Repeats until a pass forwards nothing that any receiver took, because a receiver's work
        // can send further broadcasts. -Dwait sets the wait, default 60.
        for (boolean more = true; more; ) {
            List<String> busy = Phone.settle(Long.getLong("wait", 60));
            if (!busy.isEmpty()) say("launch: stopped waiting, still busy: " + busy);
            more = false;
            // delivered survives across steps and settle() calls, so each app broadcast is
            // forwarded once. The runner's own broadcasts are skipped because sendBroadcast
            // already handed them over.
            for (List<Intent> sent = shadowOf(app).getBroadcastIntents(); delivered < sent.size(); delivered++) {
                if (mine.contains(delivered)) continue;
                Set<String> took = Phone.deliver(sent.get(delivered));
                if (!took.isEmpty()) say("delivered: " + describe(sent.get(delivered)) + " to " + took);
                more |= !took.isEmpty();
            }
        }
    }

    /** What the phone holds when a step begins, to print what the step changed. */
    private final class Mark {
        /**
         * Growing lists are marked by their length and later read from that index on. Properties
         * and settings are copied whole so that diff() can compare them.
         */
        final int toasts = Phone.toasts().size(), broadcasts = shadowOf(app).getBroadcastIntents().size();
        final int storage = PhoneStorage.made.size(), audio = DeviceAudioManager.set.size();
        final Map<String, String> props = props(), settings = settings();
        final long shell = Phone.shellMark();
    }

    private void report(Mark m) {
        List<String> activities = new ArrayList<>(), broadcasts = new ArrayList<>(), services = new ArrayList<>();
        List<String> jobs = new ArrayList<>(), toasts = Phone.toasts(), shell = Phone.shellSince(m.shell).lines().toList();
        // Polling consumes the queue of started activities, so each one is reported in only one
        // step.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) activities.add(describe(i));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = m.broadcasts; i < sent.size(); i++) if (!mine.contains(i)) broadcasts.add(describe(sent.get(i)));
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) services.add(describe(i));
        // Every job pending now is listed, including jobs scheduled in earlier steps.
        for (JobInfo j : app.getSystemService(JobScheduler.class).getAllPendingJobs())
            jobs.add("id=" + j.getId() + " service=" + j.getService().flattenToShortString()
                    + (j.isPeriodic() ? " every " + j.getIntervalMillis() + " ms" : "") + " extras=" + j.getExtras());
        section("toast: ", toasts.subList(m.toasts, toasts.size()));
        section("activity started: ", activities);
        section("broadcast: ", broadcasts);
        section("service started: ", services);
        section("prop changed: ", diff(m.props, props()));
        section("setting changed: ", diff(m.settings, settings()));
        section("audio parameter set: ", DeviceAudioManager.set.subList(m.audio, DeviceAudioManager.set.size()));
        section("job pending: ", jobs);
        section("storage: ", PhoneStorage.made.subList(m.storage, PhoneStorage.made.size()).stream().map(made -> {
            // The greedy pattern drops everything up to the last " -> ", so "a -> /tmp/x" checks
            // /tmp/x. list() is null when the path is missing or not a folder.
            String[] holds = new File(made.replaceFirst(".* -> ", "")).list(); // what the folder holds now
            return made + (holds == null ? " (not there)" : " holding " + Arrays.toString(holds));
        }).toList());
        section("shell: ", shell);
    }

    /** A class by full name, or by simple name among the manifest's components and the built classes. */
    private Class<?> find(String name) throws Exception {
        // A sorted set, so the candidates are tried in name order and the first that loads is
        // returned.
        Set<String> names = new TreeSet<>();
        if (name.contains(".")) names.add(name);
        PackageInfo p = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES
                | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        // The check against "." + name matches "Foo" to "a.b.Foo" but not to "a.b.XFoo".
        for (ComponentInfo[] kind : new ComponentInfo[][] {p.activities, p.services, p.receivers, p.providers})
            for (ComponentInfo c : kind == null ? new ComponentInfo[0] : kind)
                if (c.name.endsWith("." + name)) names.add(c.name);
        // dir is the folder of the com.alravio.catchlog package, and root is three levels up. For
        // example, root/com/alravio/catchlog/job/X.class becomes com.alravio.catchlog.job.X.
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
        // The key splits at the first ':' only, so "global:a:b" gives the table "global" and the
        // name "a:b".
        String[] k = key.split(":", 2);
        ContentResolver cr = app.getContentResolver();
        // An unknown table short-circuits to false, and the failure then names the bad key.
        boolean ok = k.length == 2 && (k[0].equals("global") ? Settings.Global.putString(cr, k[1], value)
                : k[0].equals("secure") ? Settings.Secure.putString(cr, k[1], value)
                : k[0].equals("system") && Settings.System.putString(cr, k[1], value));
        if (!ok) fail("launch: -Dsettings takes global:k=v, secure:k=v or system:k=v, not " + key);
        say("setting set: " + k[0] + " " + k[1] + "=" + value);
    }

    /** -Dapps=package=uid: an app installed on the phone under that uid. */
    private void install(String name, String uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.uid = Integer.parseInt(uid);
        shadowOf(app.getPackageManager()).installPackage(info);
        // The new package joins any already mapped to the uid. So -Dapps=a=1000,b=1000 maps 1000
        // to [a, b] instead of only b.
        String[] others = app.getPackageManager().getPackagesForUid(info.applicationInfo.uid);
        List<String> all = new ArrayList<>(others == null ? List.of() : Arrays.asList(others));
        all.add(name);
        shadowOf(app.getPackageManager()).setPackagesForUid(info.applicationInfo.uid, all.toArray(new String[0]));
        say("app installed: " + name + " uid " + uid);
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
        // System settings are kept per user, and user 0 is printed without a suffix.
        for (Table.Cell<?, ?, ?> c : ((Table<?, ?, ?>) staticField(ShadowSettings.ShadowSystem.class, "settingsByUser")).cellSet())
            m.put("system " + c.getColumnKey() + (c.getRowKey().equals(0) ? "" : " (user " + c.getRowKey() + ")"), opt(c.getValue()));
        return m;
    }

    private static Object staticField(Class<?> c, String name) {
        return ReflectionHelpers.getStaticField(c, name);
    }

    private static String opt(Object optional) {
        // Settings values are Optionals, and an empty one prints as "null".
        return "" + ((Optional<?>) optional).orElse(null);
    }

    private static List<String> diff(Map<String, String> before, Map<String, String> after) {
        List<String> out = new ArrayList<>();
        after.forEach((k, v) -> {
            // A changed key prints as "k: old -> new", and a new key shows "(unset)" as its old
            // value.
            if (!v.equals(before.get(k))) out.add(k + ": " + before.getOrDefault(k, "(unset)") + " -> " + v);
        });
        before.keySet().stream().filter(k -> !after.containsKey(k)).forEach(k -> out.add(k + ": removed"));
        return out;
    }

    /** Visible texts of a view tree: TextViews (Buttons too), [x] / [ ] for CompoundButtons. */
    private void texts(View v, String prefix) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) return;
        String check = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
        if (!check.isEmpty() || text.length() > 0) say(prefix + idName(v.getId()) + check + text);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), prefix);
    }

    private String idName(int id) {
        try {
            // A negative id, such as an unset one, gives no prefix. An id with no resource entry
            // prints in hex.
            return id > 0 ? app.getResources().getResourceEntryName(id) + ": " : "";
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(id) + ": ";
        }
    }

    /** JobParameters has no public SDK constructor: fill the hidden one (job id -Djobid, default 1). */
    private static JobParameters jobParameters(String step) throws Exception {
        Bundle e = putExtras(new Intent(), step).getExtras();
        // Extras become a PersistableBundle, and an empty one is used when the step gives no
        // extras.
        PersistableBundle b = new PersistableBundle(e == null ? new Bundle() : e);
        // Picks the public constructor with the most parameters and fills each parameter by type.
        // The first int gets -Djobid (default 1), later ints get 0, booleans false, a
        // PersistableBundle the extras, a Bundle an empty bundle, and all else null.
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

    /** -Dextras=k=v,...: "12" goes as an int, "true" / "false" as a boolean, anything else as a String; -Dstrings=k=v,... all as Strings. */
    private static Intent putExtras(Intent intent, String step) {
        pairs(step + "extras").forEach((k, v) -> {
            // Booleans are tried first, then int. "12" becomes int 12, while "1.5" and
            // "99999999999", which overflows an int, stay Strings.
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
        // -Dstrings is applied after -Dextras, so a key given in both ends up as a String.
        pairs(step + "strings").forEach((k, v) -> intent.putExtra(k, v));
        return intent;
    }

    /** -Dname=k=v,k2=v2 as an ordered map (a value may hold '=' but not ','). */
    private static Map<String, String> pairs(String property) {
        Map<String, String> m = new LinkedHashMap<>();
        // Splitting on ',' is why a value cannot hold a comma.
        for (String kv : System.getProperty(property, "").split(",")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            // Catches both a missing '=' (-1) and an empty key (0). Only the first '=' splits, so
            // "a=b=c" gives key a and value "b=c".
            if (eq < 1) fail("launch: -D" + property + " takes k=v pairs separated by commas, not '" + kv + "'");
            // A repeated key takes the later value but keeps its first position in the map.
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
        // Wrapping the value in an array lets deepToString print array contents, and the outer
        // brackets are then stripped. For example, int[]{1, 2} prints "[1, 2]" and 12 prints "12".
        if (b != null) for (String k : b.keySet()) m.put(k, Arrays.deepToString(new Object[] {b.get(k)}).replaceAll("^\\[|\\]$", ""));
        return m.isEmpty() ? s.toString() : s.append(" extras=").append(m).toString();
    }

    private static void section(String prefix, List<String> lines) {
        // Printing "(none)" keeps every heading present in each step's report.
        if (lines.isEmpty()) say(prefix + "(none)");
        lines.forEach(l -> say(prefix + l));
    }

    private static void say(String line) {
        // Standard output carries the whole report, which is read under mvn -q.
        System.out.println(line);
    }
}
