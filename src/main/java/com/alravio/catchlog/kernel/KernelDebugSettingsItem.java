/*
 * A custom settings row that inflates its own child layout and shows a title and summary taken
 * from XML attributes or from setters. Clicks and value changes are passed on to registered
 * listeners. Attributes are read in the constructor, but the title and summary views exist only
 * after onFinishInflate inflates the child layout. Before that, notifyChanged finds no views, so a
 * setter only updates its field. Clicks on the row reach the listener given to setClickListener,
 * and callChangeListener lets the change listener accept or refuse a new value.
 */
package com.alravio.catchlog.kernel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.catchlog.R;

public class KernelDebugSettingsItem extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private CharSequence mSummary;
    private CharSequence mTitle;
    private OnItemChangeListener mOnChangeListener;
    private RelativeLayout mItemView;
    /**
     * When true, onFinishInflate copies this row's enabled state to every child view; when false,
     * every child is forced enabled.
     */
    private boolean mShouldDisableView;
    private View.OnClickListener mClickListener;

    @SuppressLint("RestrictedApi")
    public KernelDebugSettingsItem(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;

        TypedArray arr = context.obtainStyledAttributes(attributeSet, R.styleable.KernelDebugSettingsItem);
        // A non-null text at index 4 wins over index 1 for the summary, and index 5 likewise wins
        // over index 0 for the title.
        CharSequence summary = arr.getText(4);

        mSummary = summary == null ? arr.getText(1) : summary;
        CharSequence title = arr.getText(5);
        mTitle = title == null ? arr.getText(0) : title;
        // Uses index 3 if it is set, otherwise index 2, otherwise true.
        mShouldDisableView = arr.getBoolean(3, arr.getBoolean(2, true));
        arr.recycle();
    }

    public interface OnItemChangeListener {
        boolean onItemChange(View view, Object obj);
    }

    /**
     * Recurses through nested groups. For example, a row holding a layout with two text views
     * updates all four views.
     */
    private void setEnabledStateOnViews(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = group.getChildCount() - 1; index >= 0; index--) {
                setEnabledStateOnViews(group.getChildAt(index), enabled);
            }
        }
    }

    public KernelDebugSettingsItem(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public KernelDebugSettingsItem(Context context) {
        this(context, null);
    }

    /**
     * With no listener the change is accepted and true is returned; otherwise the listener's
     * result decides.
     */
    public boolean callChangeListener(Object obj) {
        OnItemChangeListener listener = mOnChangeListener;
        return listener == null || listener.onItemChange(this, obj);
    }

    public OnItemChangeListener getOnItemChangeListener() {
        return mOnChangeListener;
    }

    public CharSequence getSummary() {
        return mSummary;
    }

    /**
     * Refreshes both text views from the fields. Empty or null text hides a view instead of
     * leaving a blank line.
     */
    private void notifyChanged() {
        TextView summaryView = findViewById(android.R.id.summary);
        if (summaryView != null) {
            CharSequence s = getSummary();
            if (!TextUtils.isEmpty(s)) {
                summaryView.setText(s);
                summaryView.setVisibility(VISIBLE);
            } else {
                summaryView.setVisibility(GONE);
            }
        }

        TextView titleView = findViewById(android.R.id.title);
        if (titleView != null) {
            CharSequence t = getTitle();
            titleView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(t)) {
                titleView.setText(t);
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
        }
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public void onClick(View view) {
        View.OnClickListener listener = mClickListener;
        if (listener != null) {
            listener.onClick(view);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Because attachToRoot is true, inflate returns this row itself. So mItemView is this
        // view, and the click listener set next is this view's own. A later setOnClickListener
        // call from outside replaces it.
        mItemView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.kernel_debug_settings_item_layout, this, true);
        mItemView.setOnClickListener(this);

        TextView summaryView = findViewById(android.R.id.summary);
        if (summaryView != null) {
            CharSequence s = getSummary();
            if (!TextUtils.isEmpty(s)) {
                summaryView.setText(s);
                summaryView.setVisibility(VISIBLE);
            } else {
                summaryView.setVisibility(GONE);
            }
        }
        TextView titleView = findViewById(android.R.id.title);
        if (titleView != null) {
            CharSequence t = getTitle();
            titleView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(t)) {
                titleView.setText(t);
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
        }
        // isEnabled reflects any setEnabled call made before inflation finished.
        if (mShouldDisableView) {
            setEnabledStateOnViews(mItemView, isEnabled());
        } else {
            setEnabledStateOnViews(mItemView, true);
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public void setOnItemChangeListener(OnItemChangeListener onChangeListener) {
        this.mOnChangeListener = onChangeListener;
    }

    /**
     * Compares references, so passing the same CharSequence object again is ignored, while an
     * equal string in a different object still triggers a refresh.
     */
    public void setSummary(CharSequence summary) {
        if (this.mSummary != summary) {
            this.mSummary = summary;
            notifyChanged();
        }
    }

    public void setTitle(CharSequence title) {
        if (this.mTitle != title) {
            this.mTitle = title;
            notifyChanged();
        }
    }
}
