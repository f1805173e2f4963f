/*
 * An entry screen with four rows: three open other stability activities, and the fourth toggles
 * the persist.sys.internal_trial_user system property. The checkbox only displays that property.
 * It is made non-clickable and non-focusable, so checkBoxChange, reached through the fourth row,
 * is its only way to change. initData loads the stored value at start, defaulting to unchecked
 * when the property is unset.
 */
package com.alravio.catchlog.stability;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

/**
 * 稳定性入口页面，同时控制内部试用用户开关
 */
public class StabilityMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = StabilityMainActivity.class.getSimpleName();

    private CheckBox mCheckBox;

    /**
     * For example, an unchecked box sets the property to "true", checks the box and shows the
     * start message. If set throws, the box is left unchanged, no toast is shown and only the
     * error message is logged.
     */
    private void checkBoxChange() {
        // 1.读取当前的 CheckBox 状态
        boolean currentValue = mCheckBox.isChecked();
        // 2.取反，保存新的状态
        boolean newValue = !currentValue;
        try {
            // 3.更新系统属性
            String property = "persist.sys.internal_trial_user";
            String setValue = String.valueOf(newValue);
            // The property is written before the box changes, so a failed write never leaves the
            // box showing a value that was not stored.
            SystemProperties.set(property, setValue);
            mCheckBox.setChecked(newValue);
            // 4.提示
            String TOAST_MESSAGE = getString(newValue ? R.string.simple_start_internal_trial_user : R.string.simple_close_internal_trial_user);
            Toast.makeText(getApplicationContext(), TOAST_MESSAGE, Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Log.e(TAG, "Error setting system property: " + e.getMessage());
        }
    }

    private void initData() {
        final String property = "persist.sys.internal_trial_user";
        boolean enabled = SystemProperties.getBoolean(property, false);
        mCheckBox.setChecked(enabled);
    }

    private void initView() {
        CommonToolbar toolbar = findViewById(R.id.toolbar_view);
        toolbar.setLeftText(R.string.native_debug_and_offline_mode);
        toolbar.setOptionMenuVisible(false);
        toolbar.setNavigationViewClickable(false);

        findViewById(R.id.main_page_1).setOnClickListener(this);
        findViewById(R.id.main_page_2).setOnClickListener(this);
        findViewById(R.id.main_page_3).setOnClickListener(this);
        findViewById(R.id.main_page_4).setOnClickListener(this);

        mCheckBox = findViewById(R.id.internal_trial_user_button);
        // 1、设置空 null 属性为监听
        mCheckBox.setOnClickListener(null);
        // 2、把按钮搞成不可聚焦、不可点击
        mCheckBox.setFocusable(false);
        mCheckBox.setClickable(false);
    }

    /**
     * This private overload builds an explicit intent for the given activity class and passes it
     * to the framework startActivity.
     */
    private void startActivity(Class<?> aClass) {
        Intent intent = new Intent(StabilityMainActivity.this, aClass);
        startActivity(intent);
    }

    @Override
    public String getClassName() {
        return "StabilityMainActivity";
    }

    @Override
    public String description() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stability_main);

        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Rows 1 to 3 open the offline log, settings and native settings screens; row 4 toggles
        // the trial-user flag, and unknown ids are ignored.
        switch (id) {
            case R.id.main_page_3: {
                startActivity(StabilityNativeSettingsActivity.class);
                break;
            }
            case R.id.main_page_1: {
                startActivity(StabilityOfflineLogActivity.class);
                break;
            }
            case R.id.main_page_2: {
                startActivity(StabilitySettingsActivity.class);
                break;
            }
            case R.id.main_page_4: {
                checkBoxChange();
                break;
            }
            default:break;
        }
    }
}
