/*
 * A settings item that adds a switch to the base item's widget frame and shows a summary text
 * chosen by the checked state. The state lives in mChecked, and setChecked and onFinishInflate
 * push it into the switch and the summary view while the switch listener is muted. A user toggle,
 * from a tap on the switch or a click on the item, reaches CheckedChangeListener. That listener
 * asks callChangeListener, then either keeps the new state or sets the switch back.
 */
package com.alravio.catchlog.kernel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alravio.catchlog.R;

public class KernelDebugSettingsSwitchItem extends KernelDebugSettingsItem{

    private final Context mContext;

    private boolean mChecked;
    private CharSequence mSummaryOn;
    private CharSequence mSummaryOff;

    private final CheckedChangeListener mListener = new CheckedChangeListener();

    /**
     * Runs only for changes made on the widget itself, because syncSwitchView detaches it around
     * its own setChecked. On a false result the switch is set back to its old state, and this call
     * leaves mChecked untouched.
     */
    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            boolean result = callChangeListener(isChecked);
            if (!result){
                buttonView.setChecked(!isChecked);
                return;
            }else{
                // setChecked also resyncs the summary. The switch already shows this state, so its
                // resync changes nothing there.
                setChecked(isChecked);
                View view = findViewById(android.R.id.summary);
                syncSummaryView(view);
            }
        }
    }

    public KernelDebugSettingsSwitchItem(Context context) {
        this(context, null);
    }

    public KernelDebugSettingsSwitchItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public KernelDebugSettingsSwitchItem(Context context, AttributeSet attrs, int defstyle){
        super(context, attrs, defstyle);
        mContext = context;
        // Reads android:summaryOn and android:summaryOff from the XML attributes. Absent ones come
        // back null, which syncSummaryView treats as empty.
        TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.KernelDebugSettingsSwitchItem, defstyle, 0);
        setSummaryOn(a.getString(R.styleable.KernelDebugSettingsSwitchItem_android_summaryOn));
        setSummaryOff(a.getString(R.styleable.KernelDebugSettingsSwitchItem_android_summaryOff));
        a.recycle();
    }

    public void setSummaryOn(CharSequence summaryOn) {
        this.mSummaryOn = summaryOn;
    }

    public CharSequence getSummaryOn() {
        return mSummaryOn;
    }

    public void setSummaryOff(CharSequence summaryOff) {
        this.mSummaryOff = summaryOff;
    }

    public CharSequence getSummaryOff() {
        return mSummaryOff;
    }

    public void setChecked(boolean checked) {
        // Only a real change touches the views. A lookup that finds nothing returns null, and null
        // fails the instanceof checks in both sync methods, so a call before onFinishInflate only
        // updates mChecked.
        if (mChecked != checked) {
            mChecked = checked;
            SwitchCompat switchWidget = findViewById(R.id.support_pref);
            // The listener is detached: setting a state is not a change to apply.
            syncSwitchView(switchWidget);
            syncSummaryView(findViewById(android.R.id.summary));
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout layout = findViewById(android.R.id.widget_frame);
        // The switch layout is attached into the base item's widget frame and then set to mChecked
        // with the listener attached. Until this runs there is no switch to sync.
        View switchView = LayoutInflater.from(mContext).inflate(
                R.layout.item_misc_switch_layout, layout, true);
        syncSwitchView(switchView
                .findViewById(R.id.support_pref));
        View summary = findViewById(android.R.id.summary);
        syncSummaryView(summary);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final SwitchCompat checkableView = findViewById(R.id.support_pref);
        // The widget is toggled instead of calling setChecked. That sends the item click through
        // CheckedChangeListener, so it is subject to callChangeListener just like a tap on the
        // switch.
        checkableView.setChecked(!isChecked());
    }

    /**
     * Picks the text by priority: first the on or off summary for the current state, then
     * getSummary(), and if all are empty the view is hidden. For example, with mChecked true,
     * mSummaryOn empty and a non-empty getSummary(), that summary is shown.
     */
    public void syncSummaryView(View view) {
        if (!(view instanceof android.widget.TextView)) {
            return;
        }
        TextView summaryView = (TextView)view;
        int vis = View.GONE;
        if (mChecked && !TextUtils.isEmpty(mSummaryOn)) {
            summaryView.setText(mSummaryOn);
            vis = View.VISIBLE;
        } else if (!mChecked && !TextUtils.isEmpty(mSummaryOff)) {
            summaryView.setText(mSummaryOff);
            vis = View.VISIBLE;
        }
        if (vis == View.GONE) {
            CharSequence s = getSummary();
            if (!TextUtils.isEmpty(s)) {
                summaryView.setText(s);
                vis = View.VISIBLE;
            }
        }
        if (vis != summaryView.getVisibility()) {
            summaryView.setVisibility(vis);
        }
    }

    private void syncSwitchView(View view) {
        // A Checkable that is not a SwitchCompat has no listener to mute here, so it is only set.
        final boolean needUpdate = view instanceof SwitchCompat;
        if (needUpdate) {
            ((SwitchCompat)view).setOnCheckedChangeListener(null);
        }
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(mChecked);
        }
        if (needUpdate) {
            ((SwitchCompat)view).setOnCheckedChangeListener(mListener);
        }
    }
}
