package com.alravio.catchlog.view;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens. A screen whose isNoTitle() is true gets no window title: its
 * CommonToolbar is the title bar.
 */
public abstract class BaseActivity extends FragmentActivity {

    public abstract String getClassName();

    public abstract String description();

    public boolean isNoTitle() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isNoTitle()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
    }
}
