package com.alravio.catchlog.handlers1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What this area's tests look at: broadcasts sent, results reported, screens started. */
final class Seen {
    private Seen() {
    }

    /** Broadcasts sent so far with the action, to the package (or a component in it) unless it is null. */
    static List<Intent> broadcasts(String action, String pkg) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction()) && (pkg == null || pkg.equals(i.getPackage())
                    || i.getComponent() != null && pkg.equals(i.getComponent().getPackageName()))) out.add(i);
        return out;
    }

    /** The results reported to the bug-report app for the code, as "state=success" in order. */
    static List<String> results(String code) {
        List<String> out = new ArrayList<>();
        for (Intent i : broadcasts("com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT", "com.miui.bugreport"))
            if (code.equals(i.getStringExtra("extra_secret_code")))
                out.add(i.getStringExtra("extra_state") + "=" + i.getBooleanExtra("extra_is_success", false));
        return out;
    }

    /** How many 284 (bug report) secret codes were sent. */
    static int bugreports() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (i.getData() != null && "android_secret_code://284".equals(i.getDataString())) n++;
        return n;
    }

    /** The next screen started, as "SimpleName: extra text" ("" when none), or null. */
    static String screen() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null) return null;
        String name = i.getComponent().getShortClassName();
        return name.substring(name.lastIndexOf('.') + 1) + ": " + (i.hasExtra("extra") ? i.getStringExtra("extra") : "");
    }
}
