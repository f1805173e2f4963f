package com.alravio.catchlog.handlers3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.activity.CitForToastActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the area's jobs leave for the caller and the user to see. */
final class Seen {
    private Seen() {
    }

    /** Results reported to the bug-report app, as "code state success". */
    static List<String> results() {
        List<String> out = new ArrayList<>();
        for (Intent i : sent("com.miui.core.intent.ACTION_CATCH_FULL_LOG_RESULT"))
            out.add(i.getStringExtra("extra_secret_code") + " " + i.getStringExtra("extra_state") + " " + i.getBooleanExtra("extra_is_success", false));
        return out;
    }

    static List<Intent> sent(String action) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction())) out.add(i);
        return out;
    }

    /** The logger commands sent to the MTK/O debug logger, as "name target". */
    static List<String> loggerCommands() {
        List<String> out = new ArrayList<>();
        for (Intent i : sent("com.debug.loggerui.ADB_CMD"))
            out.add(i.getStringExtra("cmd_name") + " " + i.getIntExtra("cmd_target", 0));
        return out;
    }

    /** Bug reports asked for (the 284 secret code). */
    static int bugreports() {
        int n = 0;
        for (Intent i : sent("android.provider.Telephony.SECRET_CODE"))
            if ("284".equals(i.getData().getHost())) n++;
        return n;
    }

    /** The texts handed to the toast screen since the last call; other screens by class name. */
    static List<String> screens() {
        List<String> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            out.add(CitForToastActivity.class.getName().equals(i.getComponent().getClassName())
                    ? i.getStringExtra("extra") : i.getComponent().getClassName());
        Collections.reverse(out); // the shadow hands the latest first
        return out;
    }

    static String prop(String key) {
        return SystemProperties.get(key);
    }

    /**
     * Dials the code, lets the handler run, then plays the phone's logger (sets its property, as the
     * logger does once it has started or stopped) and lets the app's wait for it finish.
     */
    static void dialThenLogger(String prop, String value, String code, Object... extras) {
        Intent intent = Phone.secretCode(code);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        Phone.send(intent);
        ShadowLooper.idleMainLooper();
        SystemProperties.set(prop, value);
        Phone.settle(60);
    }
}
