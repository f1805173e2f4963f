/*
 * Runs one of three deferred jobs, chosen by the kind its constructor sets: passing an intent to
 * the handler registered for a code (0), gathering GPS, connectivity and mobile logs into one
 * folder and reporting back (1), or saving a bug report and broadcasting that it is done (2). The
 * meaning of name and extra changes with kind, and run casts owner and extra back to the types the
 * matching constructor stored. Any kind other than 0 or 1 takes the bug-report branch.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Objects;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final String name;
    public final Context context;
    public final Object extra;

    public DeferredTask(AppConfig cfg, String code, Context ctx, Intent state) {
        this.kind = 0;
        this.owner = cfg;
        this.name = code;
        this.context = ctx;
        this.extra = state;
    }
    public DeferredTask(ModemLogController ctrl, String zipPath, Context ctx, Intent state) {
        this.kind = 2;
        this.owner = ctrl;
        this.name = zipPath;
        this.context = ctx;
        this.extra = state;
    }
    /**
     * The action is stored in name and the code in extra.
     */
    public DeferredTask(GpsCatchLogHandler handler, Context ctx, String action, String code) {
        this.kind = 1;
        this.owner = handler;
        this.context = ctx;
        this.name = action;
        this.extra = code;
    }
    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                AppConfig cfg = (AppConfig)this.owner;
                String code = this.name;
                Context ctx = this.context;
                Intent extra = (Intent)this.extra;
                // code must be a key of cfg.handlers, or the lookup returns null.
                cfg.handlers.get(code).handle(ctx, extra);
                return;
            }
            case 1: {
                GpsCatchLogHandler handler = (GpsCatchLogHandler)this.owner;
                Context ctx = this.context;
                String action = this.name;
                String code = (String)this.extra;
                Objects.requireNonNull(handler);
                boolean ready = BugreportHelper.waitForProperty("vendor.gpsdbglog.enable", "0");
                // The target folder name is built once, so all three copies below land in the same
                // timestamped folder.
                String target = "/sdcard/Xiaomi/diag_logs/" + "/gps_log" + BugreportHelper.getTimestamp() + "/";
                // The GPS and connectivity logs depend on the first wait and the mobile log on the
                // second, so either group can be copied without the other.
                if (ready) {
                    BugreportHelper.copyLatestLogTo(handler.getLogDirectory(), target);
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getConnsysLogDir(), target);
                }
                boolean mob = BugreportHelper.waitForProperty("vendor.MB.running", "0");
                if (mob) {
                    BugreportHelper.copyLatestLogTo(BugreportHelper.getMobileLogDir(), target);
                }
                // The result is sent with true whether or not any copy ran.
                BugreportHelper.sendResultToBugReport(ctx, true, action, code);
                return;
            }
            default: {
                ModemLogController ctrl = (ModemLogController)this.owner;
                String zip = this.name;
                Context ctx = this.context;
                Intent bcast = (Intent)this.extra;
                Objects.requireNonNull(ctrl);
                // The report is saved first so the chmod has a file to act on. It is kept to its
                // owner and group before the broadcast goes out.
                LogCollector.saveBugReport(zip);
                LogCollector.keepToOwnerAndGroup(zip);
                ctx.sendBroadcast(bcast);
                Log.d(ctrl.tag, "finish bugreport catch");
            }
        }
    }
}
