/*
 * Top-level menu with two lists: one switch row bound to a persistent boolean system property, and
 * a plain list of two entries that open other screens. initUI fills both lists and gives each an
 * empty header and footer. onCreate then attaches the click listener for the second list, whose
 * positions count the header as 0. The switch row reads its property when built, and when flipped
 * it writes "true" or "false" and shows a toast, using parallel arrays indexed by adapter
 * position.
 */
package com.alravio.catchlog.miuiofflinelog;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class StabilityMainMenuActivity extends BaseActivity {
    private CommonToolbar mCommonBar;
    private ListView mListViewUserTrial;
    private ListView mListViewServiceMenu;
    /**
     * Single property toggled by the trial switch; index 0 lines up with index 0 of the title,
     * description and toast arrays.
     */
    private String[] mFuncPropertyArr = {"persist.sys.internal_trial_user"};
    private String[] mSelectorSwitchArr = {CitApplication.getApp().getString(R.string.miui_os_btmenu_trial_switch)};
    private String[] mDescription = {CitApplication.getApp().getString(R.string.miui_os_btmenu_trial_description)};
    private String[] mFuncToastOn = {CitApplication.getApp().getString(R.string.miui_os_btmenu_function_on_toast_on)};
    private String[] mFuncToastOff = {CitApplication.getApp().getString(R.string.miui_os_btmenu_function_on_toast_off)};
    private static final String TAG = StabilityMainMenuActivity.class.getSimpleName();
    /**
     * Entries of the navigation list; their order fixes the click positions 1 and 2 handled in
     * onCreate.
     */
    private String[] mSelectorArr = {CitApplication.getApp().getString(R.string.miui_offline_log),
            CitApplication.getApp().getString(R.string.stability_function_settings)};
    
    private void initUI() {

        mCommonBar = findViewById(R.id.common_bar);
        mCommonBar.setLeftText(R.string.stability_main_menu);
        mCommonBar.setOptionMenuVisible(false);
        mCommonBar.setNavigationViewClickable(false);
        mListViewUserTrial = findViewById(R.id.lv_bootmainmenu_trial);
        mListViewServiceMenu = findViewById(R.id.lv_bootmainmenu_service);
        // The switch list uses the custom adapter; the header added next does not shift the
        // positions getView receives, since the list maps its own positions past the header before
        // calling the adapter.
        mListViewUserTrial.setAdapter(new MainMenuSwitchAdapter(mSelectorSwitchArr, mDescription));
        ViewStub trialHeaderStub = new ViewStub(this);
        mListViewUserTrial.addHeaderView(trialHeaderStub);
        ViewStub trialFooterStub = new ViewStub(this);
        mListViewUserTrial.addFooterView(trialFooterStub);
        // ArrayAdapter places each string into the tv_mainmenu_selector_title view of the given
        // row layout.
        ArrayAdapter<String> serviceAdapter = new ArrayAdapter<>(StabilityMainMenuActivity.this,
                R.layout.item_miui_offline_log_main_menu, R.id.tv_mainmenu_selector_title, mSelectorArr);
        mListViewServiceMenu.setAdapter(serviceAdapter);
        ViewStub serviceHeaderStub = new ViewStub(this);
        // This header takes position 0 in click callbacks, which is why the two entries are
        // reached at 1 and 2.
        mListViewServiceMenu.addHeaderView(serviceHeaderStub);
        ViewStub serviceFooterStub = new ViewStub(this);
        mListViewServiceMenu.addFooterView(serviceFooterStub);
    }

    @Override
    public void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);
        setContentView(R.layout.activity_miui_offline_log_main_menu_list);

        Log.d(TAG, "** onCreate **");

        initUI();

        // Set after initUI, which must already have assigned mListViewServiceMenu.
        mListViewServiceMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                switch (position) {
                    // Example: tapping the second string reports position 2 and opens
                    // StabilityFunctionSettingsActivity; taps on the header (0) or the footer (3)
                    // match no case and do nothing.
                    case 1:
                        Intent intentOfflineLog = new Intent(StabilityMainMenuActivity.this, OfflineLogActivity.class);
                        startActivity(intentOfflineLog);
                        break;
                    case 2:
                        Intent intentFunctionSettings = new Intent(StabilityMainMenuActivity.this, StabilityFunctionSettingsActivity.class);
                        startActivity(intentFunctionSettings);
                        break;
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "** onDestroy **");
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
     * Same row behavior as the settings screen's adapter, but it reads property names and toast
     * texts from this activity's one-element arrays.
     */
    public class MainMenuSwitchAdapter extends BaseAdapter {

        public String[] titles;
        public String[] descriptions;

        public MainMenuSwitchAdapter(String[] title, String[] description) {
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
            // Inflated anew on every call, ignoring convertView, so the switch always shows the
            // property's current value.
            View view = View.inflate(StabilityMainMenuActivity.this, R.layout.item_miui_offline_log_function_switch, null);
            TextView title = view.findViewById(R.id.tv_mainmenu_switch_title);
            TextView description = view.findViewById(R.id.tv_mainmenu_switch_description);
            Switch switchItem = view.findViewById(R.id.swt_mainmenu_selector);
            title.setText(titles[position]);
            description.setText(descriptions[position]);

            // An unset property reads as false, leaving the switch off.
            boolean switchvalue = SystemProperties.getBoolean(mFuncPropertyArr[position],false);
            // The checked state is applied before the listener exists, so building the row never
            // writes the property.
            switchItem.setChecked(switchvalue);

            switchItem.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: switching on writes "true" to persist.sys.internal_trial_user and
                    // shows mFuncToastOn[0]; switching off writes "false" and shows
                    // mFuncToastOff[0].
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
