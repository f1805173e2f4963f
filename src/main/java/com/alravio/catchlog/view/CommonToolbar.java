/*
 * Inflates the toolbar layout into itself and keeps its three child views. The back view is wired
 * once in the constructor, while callers set the title text, the option icon, its visibility and
 * its click listener through the setters afterwards.
 */
package com.alravio.catchlog.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.catchlog.R;

/**
 * The screens' title bar: a back view on the left, the title, and an option icon on the right.
 */
public class CommonToolbar extends LinearLayout {
    private final TextView mNavigationView;
    private final TextView mTitleView;
    private final ImageView mOptionView;

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views go under this LinearLayout, so the
        // findViewById calls below find them in it.
        LayoutInflater.from(context).inflate(R.layout.common_toolbar, this, true);
        mNavigationView = findViewById(R.id.toolbar_navigation);
        mTitleView = findViewById(R.id.toolbar_title);
        mOptionView = findViewById(R.id.toolbar_option);
        mNavigationView.setOnClickListener(v -> {
            // The back view calls onBackPressed only when the context is itself an Activity; in
            // any other context a tap does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * Sets the title view's text, not the back view's.
     */
    public void setLeftText(int resId) {
        mTitleView.setText(resId);
    }

    public void setLeftText(CharSequence text) {
        mTitleView.setText(text);
    }

    /**
     * A disabled back view no longer fires the click listener set in the constructor.
     */
    public void setNavigationViewClickable(boolean clickable) {
        mNavigationView.setEnabled(clickable);
    }

    public void setOptionMenuVisible(boolean visible) {
        // GONE also removes the icon's space from the layout, unlike INVISIBLE.
        mOptionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOptionMenuResource(int drawableRes) {
        mOptionView.setImageResource(drawableRes);
    }

    public void setOptionClickListener(View.OnClickListener listener) {
        mOptionView.setOnClickListener(listener);
    }
}
