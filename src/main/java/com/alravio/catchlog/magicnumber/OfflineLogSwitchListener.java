/*
 * Reacts to the offline-log switch. Turning it on checks the size text held in the config and
 * clamps it into the config's min–max range, then writes or deletes a keyword filter file from the
 * activity's filter field. Both directions then store the enabled flag, log it and show a toast
 * with the log name. The config is state read and written here, and the size is settled before
 * setEnabled runs, so the "Open" toast shows the stored, clamped size.
 */
package com.alravio.catchlog.magicnumber;

import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import unnamed.ToastUtils;
import unnamed.OfflineLogConfig;

public class OfflineLogSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final KernelLogActivity.LogAdapter host;
    public final OfflineLogConfig config;

    public OfflineLogSwitchListener(KernelLogActivity.LogAdapter logAdapter, OfflineLogConfig config) {
        this.host = logAdapter;
        this.config = config;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Fails with NullPointerException before any use of host if no adapter was given.
            Objects.requireNonNull(host);
            String sizeText = config.sizeText;
            // Empty or missing text only shows a toast; the size already stored in the config is
            // left as is.
            if (sizeText == null || sizeText.isEmpty()) {
                ToastUtils.showToast(R.string.toast_input_correct_size,
                        host.activity.getApplicationContext(), Toast.LENGTH_SHORT);
            } else {
                // Text that is no int (too many digits) is asked for again, as an empty one is, and
                // the stored size stays.
                int size;
                try {
                    size = Integer.parseInt(sizeText);
                } catch (NumberFormatException e) {
                    ToastUtils.showToast(R.string.toast_input_correct_size,
                            host.activity.getApplicationContext(), Toast.LENGTH_SHORT);
                    // Falling back to the stored size means the range checks below still run, so
                    // an out-of-range stored size is clamped as well.
                    size = config.getSize();
                }
                // Example: with a maximum of 100 and the text "250", the maximum toast shows and
                // 100 is stored; with a minimum of 1 and the text "0", 1 is stored.
                if (size > config.getMaxSize()) {
                    Toast.makeText(host.activity.getApplicationContext(),
                            CitApplication.getApp().getString(R.string.toast_maximum_size),
                            Toast.LENGTH_SHORT).show();
                    config.setSize(config.getMaxSize());
                } else if (size < config.getMinSize()) {
                    Toast.makeText(host.activity.getApplicationContext(),
                            CitApplication.getApp().getString(R.string.toast_minimum_size),
                            Toast.LENGTH_SHORT).show();
                    config.setSize(config.getMinSize());
                } else {
                    config.setSize(size);
                }
            }
            // An empty filter deletes the keyword file. Any other text replaces the file's content
            // with the text's bytes in the platform default charset, because getBytes takes no
            // argument.
            if (host.activity.mEtFilter.getText().toString() == null
                    || host.activity.mEtFilter.getText().toString().isEmpty()) {
                try {
                    new File("/data/local/log/keyword_logcat.cfg").delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    FileOutputStream outputStream = new FileOutputStream("/data/local/log/keyword_logcat.cfg");
                    // The stream is closed on both paths. A write failure is rethrown after
                    // closing and ends in the IOException handler, so the switch still turns on.
                    try {
                        outputStream.write(host.activity.mEtFilter.getText().toString().getBytes());
                        outputStream.close();
                    } catch (Throwable th) {
                        outputStream.close();
                        throw th;
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // Runs for both states after any size change, so turning the switch off leaves the size
        // and the keyword file untouched.
        this.config.setEnabled(isChecked);
        Log.i(KernelLogActivity.TAG, "Offline log: " + isChecked);
        if (isChecked) {
            Toast.makeText(this.host.activity.getApplicationContext(),
                    new StringBuilder().append("Open ")
                            .append(this.config.getLogName())
                            .append(", size: ")
                            .append(this.config.getSize())
                            .toString(),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.host.activity.getApplicationContext(),
                    "Close " + this.config.getLogName(), Toast.LENGTH_SHORT).show();
        }
    }
}
