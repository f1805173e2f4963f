/*
 * A screen that turns heap tracking on or off for one program through two system properties:
 * persist.sys.track.malloc.enable, set to "track-heap", and persist.sys.track.malloc.program, set
 * to the entered program name. This activity is the checkbox's change listener. It reads the edit
 * text with spaces removed, then either writes or clears both properties, or reverts the checkbox
 * and shows a toast. At start, initData shows the stored program and checks the box only when both
 * properties are set.
 */
package com.alravio.catchlog.stability;

import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

/**
 * Native 开关
 */
public class StabilityNativeSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mCheckStack;
    private EditText mEtStack;
    private final static String PROPERTY_STACK_ENABLE = "persist.sys.track.malloc.enable";
    private final static String PROPERTY_STACK_PROGRAM = "persist.sys.track.malloc.program";
    private final static String TRACK_HEAP_ENABLE_VALUE = "track-heap";

    private void initData() {
        String property_stack_enable = SystemProperties.get(PROPERTY_STACK_ENABLE);
        String property_stack_program = SystemProperties.get(PROPERTY_STACK_PROGRAM);
        // Both conditions must hold. Otherwise the box keeps its layout default and the edit text
        // stays empty.
        if (TRACK_HEAP_ENABLE_VALUE.equals(property_stack_enable) && !TextUtils.isEmpty(property_stack_program)) {
            mEtStack.setText(property_stack_program);
            mCheckStack.setOnCheckedChangeListener(null);
            mCheckStack.setChecked(true);
            mCheckStack.setOnCheckedChangeListener(this);
        }
    }

    private void initView() {
        CommonToolbar toolbar = findViewById(R.id.toolbar_view);
        toolbar.setLeftText(R.string.native_title);
        toolbar.setOptionMenuVisible(false);
        toolbar.setNavigationViewClickable(false);

        mCheckStack = findViewById(R.id.track_stack_checkbox);
        mEtStack = findViewById(R.id.track_stack_et);
        mCheckStack.setOnCheckedChangeListener(this);

        String track_heap_desc = getString(R.string.track_heap_desc);
        TextView tv_track_stack_desc = findViewById(R.id.track_stack_desc);
        // String.format ignores any of these arguments that track_heap_desc has no placeholder
        // for.
        tv_track_stack_desc.setText(String.format(track_heap_desc, 1, 2, 3));
    }

    @Override
    public String getClassName() {
        return "StabilityNativeSettingsActivity";
    }

    @Override
    public String description() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stability_native);

        initView();
        // The listener is already attached in initView; initData detaches it around its
        // setChecked(true), so showing the stored state writes nothing and shows no toast.
        initData();
    }

    private void setProperty(boolean enable, String program) {
        // Disabling writes empty strings to both properties, which initData then reads as off.
        // Both paths show the restart toast.
        if (enable) {
            SystemProperties.set(PROPERTY_STACK_ENABLE, TRACK_HEAP_ENABLE_VALUE);
            SystemProperties.set(PROPERTY_STACK_PROGRAM, program);
        } else {
            SystemProperties.set(PROPERTY_STACK_ENABLE, "");
            SystemProperties.set(PROPERTY_STACK_PROGRAM, "");
        }
        Toast.makeText(StabilityNativeSettingsActivity.this, getString(R.string.restart_app), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the space character is removed, so "com. foo" becomes "com.foo"; tabs and other
        // whitespace stay.
        String track_program = mEtStack.getText().toString().replace(" ", "");
        if (isChecked) {
            if (track_program.isEmpty()) {
                // setChecked(false) re-enters this listener synchronously with an empty name, so
                // setProperty(false, "") also runs: both properties are cleared and the restart
                // toast appears before the not-empty toast.
                mCheckStack.setChecked(false);
                Toast.makeText(StabilityNativeSettingsActivity.this, getString(R.string.program_not_empty), Toast.LENGTH_SHORT).show();
            } else {
                setProperty(true, track_program);
            }
        } else {
            if (!track_program.isEmpty()) {
                // setChecked(true) re-enters this listener with the current non-empty name, so
                // setProperty(true, name) rewrites both properties with it. The box can only be
                // cleared after the field is emptied.
                mCheckStack.setChecked(true);
                Toast.makeText(StabilityNativeSettingsActivity.this, getString(R.string.program_can_not_change) , Toast.LENGTH_SHORT).show();
            } else {
                setProperty(false, "");
            }
        }
    }
}
