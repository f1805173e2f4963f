/*
 * These tests drive the screens that the modem settings screen opens, with the device's hardware
 * properties set to mt6789. Each test acts through the rows of rv_mobile_log_list, through the
 * dialog ShadowDialog last showed, or through results fed back with receiveResult. It then checks
 * the persist.logd.diag.* system properties and the text each row shows. The helpers join several
 * values into one space-separated string, so a single assertEquals compares them in order. Every
 * click or selection is followed by idle(), so work queued on the main looper has run before the
 * next assertion.
 */
package com.alravio.catchlog.modem;

import static com.alravio.catchlog.Phone.click;
import static com.alravio.catchlog.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.DocumentsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.R;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.QcRilHookLoader;

/** The screens the modem settings screen opens (three log settings, metro scan), on MediaTek. */
@RunWith(RobolectricTestRunner.class)
public class ModemLogSettingScreensTest {
    /**
     * The order here is the order of the rows: position i of the list is
     * persist.logd.diag.<BUFFERS[i]>. Both buffers() and checked() rely on this.
     */
    private static final String[] BUFFERS = {"main", "system", "radio", "kernel"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both hardware properties are overridden. ModemOperationTest sets the same two to qcom,
        // so each test class chooses its platform in setUp.
        ShadowSystemProperties.override("ro.boot.hardware", "mt6789");
        ShadowSystemProperties.override("ro.hardware", "mt6789");
        // The list is static and lives as long as the test JVM, so each test starts by emptying
        // it. Otherwise service starts from earlier tests would leak into its assertions.
        DeviceShadows.services.clear();
    }

    @Test
    public void mobileCheckboxesWriteTheirBufferPropertiesAndEachOpenTurnsAllOn() {
        Activity mobile = Robolectric.buildActivity(MobileLogSetActivity.class).setup().get();
        // Only opening the screen has set all four buffer properties to "true".
        assertEquals("true true true true", buffers());
        clickRow(mobile, 0);
        clickRow(mobile, 2);
        // An unchecked row leaves its property empty rather than "false". Joining "", "true", "",
        // "true" with spaces gives " true  true".
        assertEquals(" true  true", buffers());
        assertEquals("false true false true", checked(mobile));
        clickRow(mobile, 0);
        // Checking row 0 again writes "true" back for main only, so radio stays empty: "true true
        // true".
        assertEquals("true true  true", buffers());

        // A fresh instance turns every buffer on again, whatever the previous screen left.
        Activity again = Robolectric.buildActivity(MobileLogSetActivity.class).setup().get();
        assertEquals("true true true true", buffers());
        assertEquals("true true true true", checked(again));
    }

    @Test
    public void modemMaskDialogWritesTheChosenMaskFile() {
        Activity modem = Robolectric.buildActivity(ModemLogSetActivity.class).setup().get();
        assertEquals("100", SystemProperties.get("persist.logd.diag.count"));
        // buttons and files are parallel arrays. sFirstBtn comes last and maps to null, which
        // means the mask property must be empty. This checks that choosing it clears a mask the
        // earlier buttons had set.
        int[] buttons = {R.id.sSecondBtn, R.id.sThirdBtn, R.id.sFourthBtn, R.id.sFifthBtn, R.id.sSixthBtn, R.id.sSeventhBtn, R.id.sFirstBtn};
        String[] files = {"Diag_data", "Diag_ims", "Diag_global", "Diag_RF", "network_scan_config", "Diag_power", null};
        for (int i = 0; i < buttons.length; i++) {
            // The dialog is opened afresh on each pass, because picking a choice closes it, as
            // checked just after.
            clickRow(modem, 0);
            Dialog masks = ShadowDialog.getLatestDialog();
            TextView choice = masks.findViewById(buttons[i]);
            choice.performClick();
            idle();
            assertFalse(masks.isShowing());
            // For i = 0 the expected mask is "/vendor/etc/modem/Diag_data.cfg". For the null entry
            // it is the empty string.
            assertEquals(files[i] == null ? "" : "/vendor/etc/modem/" + files[i] + ".cfg", SystemProperties.get("persist.logd.diag.logmask"));
            // Row 0 shows the label of the button that was clicked, not the file path.
            assertEquals(choice.getText().toString(), rowValue(modem, 0));
        }
    }

    @Test
    public void modemSizeDialogSetsTheCountAndAnswersEmptyOrOutOfRangeSizes() {
        Activity modem = Robolectric.buildActivity(ModemLogSetActivity.class).setup().get();
        clickRow(modem, 2);
        Dialog size = ShadowDialog.getLatestDialog();
        // The four inputs run in this order. "50" is below the range and "" is empty, and both are
        // answered with a toast while the dialog stays open. "131073" is above the range. "2048"
        // is accepted and closes the dialog.
        for (String typed : new String[] {"50", "", "131073", "2048"}) {
            ((EditText) size.findViewById(R.id.et_value)).setText(typed);
            size.findViewById(R.id.tv_determine).performClick();
            idle();
        }
        assertEquals(Arrays.asList("输入值不在要求区间内，请重新输入", "输入值不能为空，请重新输入", "输入值不在要求区间内，请重新输入"), Phone.toasts());
        // After 2048 is accepted, the count property becomes "20" while the row shows the typed
        // "2048". The property and the row therefore hold different values.
        assertEquals("20", SystemProperties.get("persist.logd.diag.count"));
        assertEquals("2048", rowValue(modem, 2));
        assertFalse(size.isShowing());
    }

    @Test
    public void sizeDialogAnswersANumberTooLargeForALongAsOutOfRange() {
        Activity modem = Robolectric.buildActivity(ModemLogSetActivity.class).setup().get();
        clickRow(modem, 2);
        Dialog size = ShadowDialog.getLatestDialog();
        ((EditText) size.findViewById(R.id.et_value)).setText("99999999999999999999");
        size.findViewById(R.id.tv_determine).performClick();
        idle();
        assertEquals(Arrays.asList("输入值不在要求区间内，请重新输入"), Phone.toasts());
        assertEquals("100", SystemProperties.get("persist.logd.diag.count"));
        assertTrue(size.isShowing());
    }

    @Test
    public void pickedMaskFileIsTheMaskUntilAnotherIsChosen() {
        // Without this registered provider, the external-storage document URI built below would
        // not resolve to a file path.
        documentsProvider("com.android.externalstorage.documents", "com.android.externalstorage");
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0")); // a path only: nothing is made
        Activity modem = Robolectric.buildActivity(ModemLogSetActivity.class).setup().get();

        clickRow(modem, 1);
        // The file row launches the system document picker for a result, pinned to the documents
        // UI package.
        ShadowActivity.IntentForResult picker = shadowOf(modem).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("com.google.android.documentsui", picker.intent.getPackage());
        // The document id "primary:Download/my.cfg" is resolved against the external storage
        // directory, which gives the path asserted just below.
        Uri picked = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/my.cfg");
        shadowOf(modem).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        String path = "/storage/emulated/0/Download/my.cfg";
        assertEquals(path, SystemProperties.get("persist.logd.diag.logmask"));
        assertEquals(path, rowValue(modem, 1));

        // a document no provider resolves to a path changes nothing
        clickRow(modem, 1);
        // No provider is registered for the media documents authority, so this picked document
        // must leave both the mask property and the row unchanged.
        Uri unknown = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42");
        shadowOf(modem).receiveResult(shadowOf(modem).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(unknown));
        // opening the mask dialog and leaving it chooses nothing
        clickRow(modem, 0);
        Dialog masks = ShadowDialog.getLatestDialog();
        // Closing with the confirm button, without picking an entry, must not clear the file that
        // was picked earlier.
        masks.findViewById(R.id.sConfirmTv).performClick();
        idle();
        assertFalse(masks.isShowing());
        assertEquals(path, SystemProperties.get("persist.logd.diag.logmask"));
        assertEquals(path, rowValue(modem, 1));
    }

    @Test
    public void pickedDownloadWithANonNumericIdIsTakenByItsPathOrLeftAlone() {
        // Only the downloads authority is registered here, so the ids below are resolved by that
        // provider's rules.
        documentsProvider("com.android.providers.downloads.documents", "com.android.providers.downloads");
        Activity modem = Robolectric.buildActivity(ModemLogSetActivity.class).setup().get();
        String path = "/storage/emulated/0/Download/my.cfg";
        // The order matters. The "raw:" id carries the path after its prefix and sets the mask
        // first. "msf:12" carries no path, so it must not overwrite that mask.
        for (String id : new String[] {"raw:" + path, "msf:12"}) {
            clickRow(modem, 1);
            Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", id);
            shadowOf(modem).receiveResult(shadowOf(modem).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
            idle();
        }
        assertEquals(path, SystemProperties.get("persist.logd.diag.logmask"));
        assertEquals(path, rowValue(modem, 1));
    }

    @Test
    public void fileChosenAfterTheScreenIsRebuiltGoesToTheFileRow() {
        ActivityController<ModemLogSetActivity> modem = Robolectric.buildActivity(ModemLogSetActivity.class).setup();
        clickRow(modem.get(), 1);
        // The activity is rebuilt between launching the picker and receiving its result.
        // onActivityResult is then called on the new instance with request code 1, so the result
        // must still be routed to the file row.
        modem.recreate();
        // A file: URI needs no provider, so its path "/sdcard/my.cfg" is taken as it is.
        modem.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/my.cfg")));
        idle();
        assertEquals("/sdcard/my.cfg", SystemProperties.get("persist.logd.diag.logmask"));
        assertEquals("/sdcard/my.cfg", rowValue(modem.get(), 1));
    }

    @Test
    public void networkSizeRowTakesSizesWithinTheLimitsItsTipNames() {
        Activity network = Robolectric.buildActivity(NetworkLogSetActivity.class).setup().get();
        // The network size row starts at 1000.
        assertEquals("1000", rowValue(network, 0));
        clickRow(network, 0);
        Dialog size = ShadowDialog.getLatestDialog();
        String tip = ((TextView) size.findViewById(R.id.tv_tip)).getText().toString();
        assertTrue(tip, tip.contains("100MB-131072MB"));
        // 200000 is above the 131072 limit the tip names, so it is rejected with one toast. 4096
        // is inside the range and is shown in the row.
        for (String typed : new String[] {"200000", "4096"}) {
            ((EditText) size.findViewById(R.id.et_value)).setText(typed);
            size.findViewById(R.id.tv_determine).performClick();
            idle();
        }
        assertEquals(Arrays.asList("输入值不在要求区间内，请重新输入"), Phone.toasts());
        assertEquals("4096", rowValue(network, 0));
    }

    @Test
    public void settingsBuildNoRilHookOffQualcomm() {
        // On mt6789 the settings screen must leave the RIL hook's static agent null and not ready.
        // On qcom, ModemOperationTest expects the opposite.
        Robolectric.buildActivity(ModemOfflineLogSettingsActivity.class).setup();
        assertNull(QcRilHookLoader.mHookAgent);
        assertFalse(QcRilHookLoader.mReady);
    }

    @Test
    public void metroScanMarksTheDriveWithModemLogsAndBroadcasts() {
        // The metro count is set before the screen opens. The screen copies it into
        // persist.logd.diag.count and sets the mask to the network-scan config file.
        SystemProperties.set("persist.logd.diag.metro.count", "80");
        Activity metro = Robolectric.buildActivity(MetroScanActivity.class).setup().get();
        idle();
        assertEquals("/vendor/etc/modem/network_scan_config.cfg", SystemProperties.get("persist.logd.diag.logmask"));
        assertEquals("80", SystemProperties.get("persist.logd.diag.count"));
        // All four spinners start on their first entries: city, line, direction, and the first
        // station of that direction.
        assertEquals("北京市 1号线 苹果园--->环球度假区 苹果园", selected(metro));

        // Entering the metro makes a folder named with digits followed by the codes of the current
        // choices. The single service start is recorded with that folder as its location, which
        // shows the location was set before the start.
        click(metro, R.id.enter_mero_button);
        String folder = SystemProperties.get("persist.logd.diag.location");
        assertTrue(folder, folder.matches("/sdcard/diag_logs/\\d+_BJ_1_1_1_0"));
        assertEquals(Arrays.asList("start diag_mdlog_start @ " + folder), DeviceShadows.services);
        assertEquals("true", SystemProperties.get("debug.offline_log.enable"));
        // A station press followed by a tunnel press leaves the status showing travel from the
        // first station to the next.
        click(metro, R.id.station_button);
        click(metro, R.id.tunnel_button);
        assertEquals("行进中 苹果园 ---> 古城", text(metro, R.id.status_text) + " " + text(metro, R.id.status_detail));
        click(metro, R.id.station_button);
        assertEquals("站台 古城", text(metro, R.id.status_text) + " " + text(metro, R.id.status_detail));
        // Pausing turns off the offline log flag and leaves only the enter button enabled.
        click(metro, R.id.pause_button);
        assertEquals("false", SystemProperties.get("debug.offline_log.enable"));
        assertEquals("true false false false false", enabled(metro));
        // action (1 start, 2 stop), flag (1 station, 2 tunnel), station index
        assertEquals(Arrays.asList("1 1 0", "1 1 1", "1 2 1", "1 1 2", "2 1 2"), metroBroadcasts());

        // Entering and then exiting ends in the same state as pausing: the flag is off and only
        // enter is enabled.
        click(metro, R.id.enter_mero_button);
        click(metro, R.id.exit_metro_button);
        assertEquals("false", SystemProperties.get("debug.offline_log.enable"));
        assertEquals("true false false false false", enabled(metro));
    }

    @Test
    public void metroCityAndDirectionChoicesReachTheBroadcasts() {
        Activity metro = Robolectric.buildActivity(MetroScanActivity.class).setup().get();
        // The second city and the second direction are chosen. The line and station spinners are
        // refilled from these choices after idle().
        select(metro, R.id.citie_spinner, 1);
        select(metro, R.id.orient_spinner, 1);
        Spinner stations = metro.findViewById(R.id.station_spinner);
        String[] shown = selected(metro).split(" ");
        assertEquals("上海市", shown[0]);
        assertEquals(shown[2].split("--->")[0], shown[3]); // reversed: from the line's last station
        click(metro, R.id.enter_mero_button);
        click(metro, R.id.station_button);
        // The broadcast checked here is the last one sent, which is the one from the station
        // press.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        // In the reversed direction, the index broadcast for the first station pressed equals the
        // number of stations the spinner holds.
        assertEquals("SH 2 " + stations.getCount(), last.getStringExtra("METRO_CITY") + " "
                + last.getStringExtra("METRO_DIRECT") + " " + last.getIntExtra("METRO_INDEX", -1));
    }

    @Test
    public void metroCityWithoutLinesKeepsTheLinesShownAndTheirChoice() {
        // MetroData's arrays are static and shared, so the test saves them here and restores them
        // in finally. This keeps the swap from reaching other tests even if an assertion fails.
        String[] codes = MetroData.cityCodes, names = MetroData.cityNames;
        MetroData.cityCodes = new String[] {"BJ", "HZ"}; // a city the line table has no lines for
        MetroData.cityNames = new String[] {"北京市", "杭州市"};
        try {
            Activity metro = Robolectric.buildActivity(MetroScanActivity.class).setup().get();
            // The chosen city has no lines, so the line spinner keeps the previous city's lines.
            // Selecting position 2 then shows the third of those lines under the new city's name.
            select(metro, R.id.citie_spinner, 1);
            select(metro, R.id.metro_line_spinner, 2);
            assertTrue(selected(metro), selected(metro).startsWith("杭州市 4号线 "));
        } finally {
            MetroData.cityCodes = codes;
            MetroData.cityNames = names;
        }
    }

    @Test
    public void metroShowsThePhoneStatusUntilTheScreenCloses() {
        ActivityController<MetroScanActivity> metro = Robolectric.buildActivity(MetroScanActivity.class).setup();
        String action = "com.android.phone.intent.action.MetroScanActivity";
        // The phone's status broadcast carries the text in METRO_STATUS, and the screen shows that
        // text as it is.
        Phone.send(new Intent(action).putExtra("METRO_STATUS", "已进站"));
        idle();
        assertEquals("已进站", text(metro.get(), R.id.enter_or_out_status));
        // After the screen is destroyed, no receiver registered for the status action may remain.
        metro.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            assertFalse(w.getIntentFilter().hasAction(action));
    }

    /**
     * Only ME_DEBUG broadcasts with DEBUG_ID 8 are kept. Each becomes "action flag index", and an
     * index that is missing reads as -1.
     */
    private List<String> metroBroadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.android.phone.intent.action.ME_DEBUG".equals(i.getAction()) && i.getIntExtra("DEBUG_ID", 0) == 8)
                out.add(i.getIntExtra("METRO_ACTION", 0) + " " + i.getStringExtra("METRO_FLAG") + " " + i.getIntExtra("METRO_INDEX", -1));
        return out;
    }

    /** The phone's documents provider for this authority, so its document URIs resolve. */
    private void documentsProvider(String authority, String packageName) {
        // Registering a ResolveInfo for the documents provider interface makes package-manager
        // queries for documents providers find this authority and package.
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = authority;
        documents.providerInfo.packageName = packageName;
        documents.providerInfo.name = "DocumentsProvider";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
    }

    private static String buffers() {
        List<String> s = new ArrayList<>();
        for (String b : BUFFERS) s.add(SystemProperties.get("persist.logd.diag." + b));
        return String.join(" ", s);
    }

    private static String checked(Activity a) {
        List<String> s = new ArrayList<>();
        // This reads the checkbox inside each row's item view.
        for (int i = 0; i < BUFFERS.length; i++) s.add("" + ((CheckBox) row(a, i).findViewById(R.id.checkBox)).isChecked());
        return String.join(" ", s);
    }

    private static String selected(Activity metro) {
        List<String> s = new ArrayList<>();
        for (int id : new int[] {R.id.citie_spinner, R.id.metro_line_spinner, R.id.orient_spinner, R.id.station_spinner})
            s.add("" + ((Spinner) metro.findViewById(id)).getSelectedItem());
        return String.join(" ", s);
    }

    private static String enabled(Activity metro) {
        List<String> s = new ArrayList<>();
        for (int id : new int[] {R.id.enter_mero_button, R.id.station_button, R.id.tunnel_button, R.id.pause_button, R.id.exit_metro_button})
            s.add("" + metro.findViewById(id).isEnabled());
        return String.join(" ", s);
    }

    private static android.view.View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.rv_mobile_log_list);
        // The call returns null for a position that has no bound view holder, so the row must
        // already be laid out when this runs.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickRow(Activity a, int position) {
        // The click is followed by idle() so that any dialog, picker launch or row update it
        // queued has happened before the caller looks.
        row(a, position).performClick();
        idle();
    }

    private static String rowValue(Activity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.value)).getText().toString();
    }

    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        idle();
    }

    /** Runs the UI thread's work, layout passes (spinner selections) included. */
    private static void idle() {
        // This advances the main looper's clock by one second and runs every task that is due by
        // then, including delayed ones.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
