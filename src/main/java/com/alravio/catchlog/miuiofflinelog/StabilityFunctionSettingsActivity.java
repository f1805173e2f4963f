/*
 * Shows a list of four switch rows, each tied to a persistent boolean system property, and writes
 * that property whenever a switch is flipped. The four string arrays (titles, descriptions, on and
 * off toast texts) and the property names are parallel and indexed by the same row position, so
 * they must keep the same length and order. initUI runs from onCreate after the layout is set and
 * hands the titles and descriptions to the inner adapter. The adapter reads the property names and
 * toast texts straight from the enclosing activity. Each switch starts from its property's current
 * value, which is false when the property is unset.
 */
package com.alravio.catchlog.miuiofflinelog;

import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

public class StabilityFunctionSettingsActivity extends BaseActivity {
    /**
     * Labels are resolved from the application's resources when the activity object is
     * constructed, so the application instance must already exist; entry i here pairs with entry i
     * of every other array.
     */
    private String[] mSelectorSwitchArr = {CitApplication.getApp().getString(R.string.miui_os_offline_log_item_o),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_crash_on_watchdog),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_panic_on_watchdog),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_panic_on_anr)};
    private String[] mDescription = {CitApplication.getApp().getString(R.string.miui_os_offline_log_item_o_description),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_crash_on_watchdog_description),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_panic_on_watchdog_description),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_panic_on_anr_description)};
    private String[] mFuncToastOn = {CitApplication.getApp().getString(R.string.miui_os_offline_log_item_o_toast_on),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_crash_on_watchdog_toast_on),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_panic_on_watchdog_toast_on),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_panic_on_anr_toast_on)};
    private String[] mFuncToastOff = {CitApplication.getApp().getString(R.string.miui_os_offline_log_item_o_toast_off),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_crash_on_watchdog_toast_off),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_panic_on_watchdog_toast_off),
            CitApplication.getApp().getString(R.string.miui_os_func_set_stability_panic_on_anr_toast_off)};
    /**
     * Property names written by the switches, one per row in the same order as the labels above.
     */
    private String[] mFuncPropertyArr = {"persist.sys.miui_scout_enable", "persist.sys.crashOnWatchdog", "persist.sys.panicOnWatchdog_D_state", "persist.sys.panicOnAnr_D_state"};
    private CommonToolbar mCommonBar;
    private ListView mListView;
    private static final String TAG = StabilityFunctionSettingsActivity.class.getSimpleName();

    private void initUI() {
        mCommonBar = findViewById(R.id.common_bar);
        mCommonBar.setLeftText(R.string.stability_function_settings);
        mCommonBar.setOptionMenuVisible(false);
        mCommonBar.setNavigationViewClickable(false);
        mListView = findViewById(R.id.lv_function_switch);
        // The adapter's row count comes from the titles array, so every other array needs at least
        // as many entries.
        mListView.setAdapter(new FunctionSwitchAdapter(mSelectorSwitchArr, mDescription));
        // An empty ViewStub is invisible and zero-sized, so this footer adds a row that draws
        // nothing after the last switch.
        ViewStub viewStub = new ViewStub(this);
        mListView.addFooterView(viewStub);
    }

    @Override
    public void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);

        // The layout must be set before initUI, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.activity_miui_offline_log_function_settings_list);

        Log.d(TAG, "** onCreate **");

        initUI();
    }

    @Override
    public String getClassName() {
        return TAG;
    }

    @Override
    public String description() {
        return null;
    }

    /**
     * Binds the title, description and switch for each position; all of a row's state comes from
     * the arrays and the system properties rather than from the adapter.
     */
    public class FunctionSwitchAdapter extends BaseAdapter {

        public String[] titles;
        public String[] descriptions;

        public FunctionSwitchAdapter(String[] title, String[] description) {
            this.titles = title;
            this.descriptions = description;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each rebuilt row
            // re-reads its property instead of carrying an old switch's state.
            View view = View.inflate(StabilityFunctionSettingsActivity.this, R.layout.item_miui_offline_log_function_switch, null);
            TextView title = view.findViewById(R.id.tv_mainmenu_switch_title);
            TextView description = view.findViewById(R.id.tv_mainmenu_switch_description);
            Switch switchItem = view.findViewById(R.id.swt_mainmenu_selector);

            title.setText(titles[position]);
            description.setText(descriptions[position]);

            // An unset or non-boolean property value reads as false, so the switch starts off.
            boolean switchvalue = SystemProperties.getBoolean(mFuncPropertyArr[position],false);
            // The checked state is set before the listener is attached; in the reverse order this
            // initial setChecked would write the property back and show a toast.
            switchItem.setChecked(switchvalue);

            switchItem.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: turning row 1 on writes "true" to persist.sys.crashOnWatchdog and
                    // toasts mFuncToastOn[1]; turning it off writes "false" and toasts
                    // mFuncToastOff[1].
                    if(isChecked){
                        Log.i(TAG, "Already set system property " + mFuncPropertyArr[position] + "true");
                        SystemProperties.set(mFuncPropertyArr[position], "true");
                        Toast.makeText(getApplicationContext(), mFuncToastOn[position], Toast.LENGTH_SHORT).show();
                    }else{
                        Log.i(TAG, "Already set system property " + mFuncPropertyArr[position] + "false");
                        SystemProperties.set(mFuncPropertyArr[position], "false");
                        Toast.makeText(getApplicationContext(), mFuncToastOff[position], Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return view;
        }
    }
}
