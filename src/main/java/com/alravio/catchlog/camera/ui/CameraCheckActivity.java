/*
 * Gates entry to CamLogDumpActivity behind a typed code. Tapping the start button runs checkCode,
 * which validates the text on a background thread and launches the dump screen when it passes.
 * Validation decodes the code to a number with getDecryptString, and verify accepts it only when
 * it falls within ten minutes before a seconds clock taken modulo 4*1024*1024. onCreate also calls
 * offlineLogDisable each time the activity is created.
 */
package com.alravio.catchlog.camera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.alravio.catchlog.R;

import unnamed.ModuleManager;
import unnamed.SysPropAccess;

public class CameraCheckActivity extends AppCompatActivity {
    private static final String TAG = CameraCheckActivity.class.getSimpleName();

    public static final int LOC_LOC = 2;
    public static final int LOC_LEN = 4;
    public static final int MM_LEN = 4;
    public static final int TIME_OUT = 10;
    public static final int LEN = 22;
    public static final String FORMAT = "yyMMddHHmm";
    public static final String PROP = "ro.product.device";

    private EditText mEditText;
    private Button mSubmit;
    /**
     * Set before the worker starts and cleared when it ends, so taps during a running check are
     * ignored.
     */
    public boolean mIsChecking = false;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int i = v.getId();
            switch (i) {
                case R.id.start_camera:
                    checkCode();
                    break;
            }
        }
    };

    /**
     * Empty input, or any exception while reading or verifying, yields false rather than
     * propagating.
     */
    private boolean check() {
        try {
            String code = mEditText.getText().toString().trim().toLowerCase();
            if (TextUtils.isEmpty(code))
                return false;
            return verify(code);
        } catch (Exception e) {
            Log.e(TAG, "ex=" + e);
        }
        return false;
    }

    private void checkCode() {
        if (!mIsChecking) {
            mIsChecking = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isPass = check();
                    if (isPass) {
                        Intent intent = new Intent(CameraCheckActivity.this, CamLogDumpActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("timeout", 60);
                        startActivity(intent);
                    }
                    mIsChecking = false;
                }
            }).start();

        }
    }

    private boolean verify(String codeMixed) {
        try {
            long r = getDecryptString(codeMixed);
            if (r < 0)
                return false;

            long ts = System.currentTimeMillis() / 1000;
            // Keeps only the low 22 bits of the seconds count (4*1024*1024 = 4194304).
            ts %= 4 * 1024 * 1024;

            // Passes when r is at or before ts and less than 600 seconds behind it. The second
            // clause, considered only while ts is under 600, compares against ts + 8*1024*1024
            // instead. Example: ts = 1000 with r = 500 gives a gap of 500 and passes, while r =
            // 300 gives a gap of 700 and fails.
            if (!(r <= ts && ts - r < 10 * 60) && !(ts < 10 * 60 && (8 * 1024 * 1024 - r > 0) && (ts + 8 * 1024 * 1024 - r < 10 * 60))) {
                // 10 * 60 = 600

                return false;
            }
            return true;

        } catch (Exception e) {
            Log.e(TAG, "ex=" + e);
        }
        return false;
    }

    /**
     * Returns -1 when the leading check digit fails, otherwise the decoded value. The characters
     * after the first are parsed as a long, which stays 0 if unparsable. Bits 2-5 give a shift m
     * and are removed, then the four bits at position m become key k and are removed too, and k is
     * XORed in at bit offsets 0, 4, 8, 12 and 16.
     */
    private long getDecryptString(String codeMixed) {
        int r = 0;
        long s, m;
        for (int i = 1; i < codeMixed.length(); ++i) {
            r ^= codeMixed.charAt(i) - '0';
        }
        // The check digit is the XOR of (char - '0') over the remaining characters, mod 10: for
        // "312", 1 ^ 2 = 3, which matches the leading 3.
        if (r % 10 != ((codeMixed.charAt(0)) - '0'))
            return -1;
        s = 0;
        try {
            s = Long.parseLong(codeMixed.substring(1));
        } catch (NumberFormatException e) {
            Log.e(TAG, "ex=" + e);
        }
        m = (s >> 2) % 16;
        s = (s % 4) ^ ((s >> 6) << 2);
        long k = (s >> m) % 16;
        s = (s % (1L << m)) ^ ((s >> (m + 4)) << m);
        // fold the 4-bit key into every nibble
        for (int i = 0; i < 17; i += 4) {
            s ^= k << i;
        }
        return s;
    }

    /**
     * Skipped on debug builds as reported by SysPropAccess; otherwise sets log status 1 on the
     * module returned by getLastModule.
     */
    private void offlineLogDisable() {
        if (SysPropAccess.isDebugBuild()) {
            return;
        }
        ModuleManager.getInstance().getLastModule().setLogStatus(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "** onCreate event **");
        setContentView(R.layout.camera_check_activity);
        mEditText = findViewById(R.id.edittext);
        mSubmit = findViewById(R.id.start_camera);
        mSubmit.setOnClickListener(mOnClickListener);
        offlineLogDisable();
    }

}
