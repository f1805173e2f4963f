/*
 * A title-less activity that shows the "extra" string from its launch intent as a long toast and
 * finishes as soon as it has resumed; if the extra is absent or empty, nothing is shown.
 */
package com.alravio.catchlog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.alravio.catchlog.view.BaseActivity;

@Deprecated
public class CitForToastActivity extends BaseActivity {
    private static final String TAG = "CatForToastActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, since window features must be set before any content
        // the base class may add.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String description() {
        return CitForToastActivity.class.getName();
    }

    @Override
    public void onResume() {
        Intent intent = getIntent();
        String extra = intent.getStringExtra("extra");
        if (!TextUtils.isEmpty(extra)) {
            Toast.makeText(this, extra, Toast.LENGTH_LONG).show();
        }

        super.onResume();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The toast was already shown in onResume, so the activity can close at once without
        // cutting it off.
        finish();
    }

    @Override
    public String getClassName() {
        return CitForToastActivity.class.getName();
    }
}
