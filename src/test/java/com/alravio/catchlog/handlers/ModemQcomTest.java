/*
 * Checks the modem codes on qcom hardware with diag logs in the new location. The 995995 handler
 * comes from the shared AppConfig handler map, so its lastRequestTime outlives a test and is reset
 * in setUp and between dials; a repeat within 3 s is ignored. Code 9959951 uses FEATURE_TYPE 1 to
 * 5 to start or stop the diag log, create a named log folder, pack a folder into a tgz, or make a
 * folder with a bug report, and falls back to the modem data toggle for other types. The
 * PhoneStorage shadow's made list is compared with the folders expected.
 */
package com.alravio.catchlog.handlers;

import static com.alravio.catchlog.Phone.prop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.PhoneStorage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.AppConfig;
import unnamed.ModemLogHandler;

/** The modem codes on a Qualcomm phone that keeps its diag logs in the new location. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "unnamed.LogCollector", shadows = PhoneStorage.class)
public class ModemQcomTest {
    /**
     * Same instance the app dispatches 995995 to, so writing its lastRequestTime changes how the
     * next dial is treated.
     */
    private ModemLogHandler handler;

    @Before
    public void qualcommNewLocation() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        ShadowSystemProperties.override("persist.logd.diag.newlocation", "1");
        handler = (ModemLogHandler) AppConfig.Holder.INSTANCE.handlers.get("995995");
        handler.lastRequestTime = 0; // the last test's 995995 was longer ago than 3 s on a phone
        // The made list is shared across tests, so it is cleared to hold only this test's folders.
        PhoneStorage.made.clear();
    }

    @Test
    public void modemStartWithMaskThenStopFromBugReport() {
        // extra_flag 2 adds the diag mask file, the test marker and the tcpdump property on top of
        // the offline log start.
        Phone.dial("995995", "extra_action", "start", "extra_caller", "miuibugreport", "extra_flag", 2);
        assertEquals("test", prop("persist.logd.diag.test"));
        assertEquals("/vendor/etc/modem/Diag_data.cfg", prop("persist.logd.diag.logmask"));
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals("modem", prop("debug.offline_log.module"));
        assertEquals("true", prop("persist.logd.diag.tcpdump"));
        assertEquals("diag_mdlog_start", prop("ctl.start"));
        assertEquals(Arrays.asList("Modem log started"), Phone.screens());

        // Cleared again so the stop is not taken as a repeat within 3 s of the start.
        handler.lastRequestTime = 0;
        long mark = Phone.shellMark();
        Phone.dial("995995", "extra_action", "stop", "extra_caller", "miuibugreport", "extra_flag", 2);
        // Stop copies tcpdump files from the vendor modem diag logs to the shared diag_logs
        // folder, clears the level, test and tcpdump properties, and names the new log location in
        // its toast.
        assertTrue(Phone.shellSince(mark), Phone.shellSince(mark).contains("/data/vendor/modem/diag_logs/tcpdump* /sdcard/Acme/diag_logs/"));
        assertEquals("false", prop("debug.offline_log.enable"));
        assertEquals("null", prop("debug.offline_log.modem_level"));
        assertEquals("", prop("persist.logd.diag.test"));
        assertEquals("false", prop("persist.logd.diag.tcpdump"));
        assertEquals("diag_mdlog_stop", prop("ctl.start"));
        assertEquals(Arrays.asList("995995 start true", "995995 stop true"), Phone.results());
        assertEquals(Arrays.asList("Modem log stopped and saved (new log location)"), Phone.screens());
        assertEquals(1, Phone.bugreports());
    }

    @Test
    public void modemCodeRepeatedWithinThreeSecondsIsSkipped() {
        // The second dial comes within 3 s of the first, so the log stays on and no text is shown.
        Phone.dial("995995");
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals(Arrays.asList("Modem log started"), Phone.screens());
        Phone.dial("995995");
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals(Collections.emptyList(), Phone.screens());
    }

    @Test
    public void featureTypesDriveTheControllerAndPackTheFolderItLoggedIn() {
        // Types 1 and 2 only start and stop the diag service.
        Phone.dial("9959951", "FEATURE_TYPE", 1);
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals("diag_mdlog_start", prop("ctl.start"));
        Phone.dial("9959951", "FEATURE_TYPE", 2);
        assertEquals("false", prop("debug.offline_log.enable"));
        assertEquals("diag_mdlog_stop", prop("ctl.start"));

        // Type 3 points persist.logd.diag.location at a folder ending in diag_logs/run1 and
        // creates it; type 4 with the same name tars that folder into ramdump_modem_run1.tgz and
        // deletes it.
        Phone.dial("9959951", "FEATURE_TYPE", 3, "LOG_LOCATION", "run1");
        String folder = prop("persist.logd.diag.location");
        assertTrue(folder, folder.endsWith("/diag_logs/run1"));
        assertEquals(Arrays.asList(folder), PhoneStorage.made);
        long mark = Phone.shellMark();
        Phone.dial("9959951", "FEATURE_TYPE", 4, "LOG_LOCATION", "run1", "TEST_TYPE", "crash");
        String shell = Phone.shellSince(mark);
        assertTrue(shell, shell.contains("tar -czvf '/sdcard/Acme/ramdump/ramdump_modem_run1.tgz' '" + folder + "'"));
        assertTrue(shell, shell.contains("rm -rf '" + folder + "'"));

        mark = Phone.shellMark();
        // Type 5 creates the run2 folder, runs bugreportz -s and sends the ap log off broadcast
        // carrying TEST_TYPE.
        Phone.dial("9959951", "FEATURE_TYPE", 5, "LOG_LOCATION", "run2", "TEST_TYPE", "crash");
        assertTrue(PhoneStorage.made.toString(), PhoneStorage.made.contains(folder.replace("run1", "run2")));
        assertTrue(Phone.shellSince(mark).contains("bugreportz -s"));
        Intent apLogOff = Phone.broadcasts("com.android.phone.intent.action.receive_ap_log_off", null).get(0);
        assertEquals("crash", apLogOff.getStringExtra("TEST_TYPE"));
    }

    @Test
    public void featureTypeFiveKeepsItsReportFromOtherApps() throws IOException {
        // The bugreport.zip written into the type 5 folder must not be readable by others.
        Phone.dial("9959951", "FEATURE_TYPE", 5, "LOG_LOCATION", "run2", "TEST_TYPE", "crash");
        assertFalse(Files.getPosixFilePermissions(Paths.get(PhoneStorage.made.get(0), "bugreport.zip"))
                .contains(PosixFilePermission.OTHERS_READ));
    }

    @Test
    public void unknownFeatureTypeFallsBackToTheModemDataToggle() {
        // Type 9 is unknown, so CTRL start sets the modem_data level and broadcasts status 1; CTRL
        // stop broadcasts status 0, and neither shows any text.
        Phone.dial("9959951", "FEATURE_TYPE", 9, "CTRL", "start");
        assertEquals("modem_data", prop("debug.offline_log.modem_level"));
        assertEquals("true", prop("debug.offline_log.enable"));
        assertEquals(1, Phone.broadcasts("miui.intent.action.ACTION_MLOG_STATUS_CHANGED", null).get(0).getIntExtra("status", -1));

        Phone.dial("9959951", "FEATURE_TYPE", 9, "CTRL", "stop"); // the panic it posts needs root: refused
        assertEquals("false", prop("debug.offline_log.enable"));
        assertEquals(0, Phone.broadcasts("miui.intent.action.ACTION_MLOG_STATUS_CHANGED", null).get(1).getIntExtra("status", -1));
        assertEquals(Collections.emptyList(), Phone.screens());
    }

    @Test
    public void diagUsbCheckNeedsTheUrlCheckPackage() {
        // Without UrlSign.xml the handler only logs, leaving sys.usb.config empty and showing no
        // toast.
        Phone.dial("717717");
        assertTrue(ShadowLog.getLogsForTag("ModemCodeHandler").stream().anyMatch(l -> l.msg.equals("Please push UrlSign.xml!")));
        assertEquals("", prop("sys.usb.config"));
        assertEquals(Collections.emptyList(), Phone.toasts());
    }

    @Test
    public void panicCodeWarnsAndIsRefusedWithoutRoot() {
        // The panic code shows its warning, but without root no qmi command reaches the shell.
        long mark = Phone.shellMark();
        Phone.dial("27284");
        assertEquals(Arrays.asList("It will trigger modem panic. find ramdump from /sdcard/ramdump!!!"), Phone.screens());
        assertFalse(Phone.shellSince(mark).contains("qmi"));
    }

    @Test
    public void labtestCodeTogglesTheFlagUnlessStableBuild() {
        // Each dial flips persist.sys.labtest_flag, and disabling it also sets the radio mbn to
        // auto and starts mmbn-daemon; on a stable build the dial leaves the flag false and adds
        // no toast.
        Phone.dial("5228378");
        assertEquals("true", prop("persist.sys.labtest_flag"));
        Phone.dial("5228378");
        assertEquals("false", prop("persist.sys.labtest_flag"));
        assertEquals("auto", prop("persist.vendor.radio.mbn"));
        assertEquals("mmbn-daemon", prop("ctl.start"));
        assertEquals(Arrays.asList("labtest_flag is enabled now!", "labtest_flag is disabled now!"), Phone.toasts());

        ShadowSystemProperties.override("ro.cit.stablebuild", "true");
        ShadowSystemProperties.override("persist.sys.labtest_flag", "true");
        Phone.dial("5228378");
        assertEquals("false", prop("persist.sys.labtest_flag"));
        assertEquals(2, Phone.toasts().size());
    }
}
