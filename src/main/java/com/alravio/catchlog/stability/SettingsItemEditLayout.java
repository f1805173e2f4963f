/*
 * A LinearLayout that reads a title string and a limit string from its XML attributes when
 * constructed, then inflates its own child layout once inflation finishes and copies those strings
 * into the title and limit text views. setLimitText shows a value with an "MB" suffix.
 * getLimitText reads the text back, trims whitespace and passes it through DigitsOnlyFunction.
 * Clicks are routed to the inner edit layout rather than to the whole view. The constructor must
 * run before onFinishInflate, because the strings it stores are only applied there.
 */
package com.alravio.catchlog.stability;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.catchlog.R;

import java.util.Optional;

import unnamed.DigitsOnlyFunction;

public class SettingsItemEditLayout extends LinearLayout {

    private TextView mLimitTv;
    private TextView mTitleTv;
    private String mTitleText;
    private String mLimitText;
    private LinearLayout mEditLayout;

    private final Context mContext;
    private static final String TAG = SettingsItemEditLayout.class.getSimpleName();

    @SuppressLint("CustomViewStyleable")
    public SettingsItemEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray typedArray = null;
        try {
            // If reading the attributes fails, the error is logged and both strings stay null, so
            // onFinishInflate leaves those text views as the inflated layout defines them.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleDescriptionEditSwitchView);
            mTitleText = typedArray.getString(R.styleable.TitleDescriptionEditSwitchView_title_name);
            mLimitText = typedArray.getString(R.styleable.TitleDescriptionEditSwitchView_title_limit);
        } catch (Exception e) {
            Log.e(TAG, "Error while initializing setup item layout:", e);
        } finally {
            // Recycling sits in finally so the TypedArray is released on the failure path too.
            if (typedArray != null) typedArray.recycle();
        }
    }

    /**
     * Call only after onFinishInflate has set mLimitTv, since it is dereferenced here without a
     * null check.
     */
    public String getLimitText() {
        String text = mLimitTv.getText().toString();
        int start = 0;
        int end = text.length();
        // 按码点去掉首尾的空白字符
        while (start < end) {
            // Stepping by code point with Character.charCount keeps a supplementary character
            // whole instead of splitting its surrogate pair. For example, "  12MB " gives start 2
            // and end 6, so the substring is "12MB".
            int codePoint = text.codePointAt(start);
            if (!Character.isWhitespace(codePoint)) {
                break;
            }
            start += Character.charCount(codePoint);
        }
        while (end > start) {
            int codePoint = text.codePointBefore(end);
            if (!Character.isWhitespace(codePoint)) {
                break;
            }
            end -= Character.charCount(codePoint);
        }
        // substring never returns null, so the Optional is always present; "" comes back only if
        // the mapping itself yields null.
        return (String) Optional.ofNullable(text.substring(start, end))
                .map(DigitsOnlyFunction.instance)
                .orElse("");
    }

    public void setLimitText(CharSequence text) {
        if (mLimitTv != null && text != null){
            // For example, "50" is shown as "50MB". A call made before inflation or with null text
            // is ignored.
            mLimitTv.setText(String.format("%sMB", text));
        }
    }

    public SettingsItemEditLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Inflating here rather than in the constructor attaches the child layout under this view
        // only after the XML parsing has finished.
        inflate(mContext, R.layout.view_input_switch_setting_item, this);
        mTitleTv = findViewById(R.id.title_tv);
        mLimitTv = findViewById(R.id.limit_tv);
        mEditLayout = findViewById(R.id.edit_layout);
        if (mTitleTv != null && mTitleText != null) {
            mTitleTv.setText(mTitleText);
        }

        if (mLimitTv != null && mLimitText != null) {
            mLimitTv.setText(mLimitText);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes on the inner edit layout, not on this view. A null listener is
        // ignored, so an existing listener cannot be cleared through this method.
        if (mEditLayout != null && listener != null) {
            mEditLayout.setOnClickListener(listener);
        }
    }
    public void setTitle(CharSequence text) {
        // If called before onFinishInflate, the title is silently dropped.
        if (mTitleTv != null) {
            mTitleTv.setText(text);
        }
    }
}
