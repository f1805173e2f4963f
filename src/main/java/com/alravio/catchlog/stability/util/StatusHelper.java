/*
 * Turns a StatusType into a localized, coloured text on one TextView: RUNNING picks the running
 * string and colour, and any other value picks the idle pair.
 */
package com.alravio.catchlog.stability.util;

import android.content.Context;
import android.widget.TextView;

import com.alravio.catchlog.R;

import unnamed.TextStyles;

/**
 * Shows whether the offline log recorders run, as a coloured status line. Does nothing once
 * statusView is cleared.
 */
public class StatusHelper {
    public TextView statusView;

    public StatusHelper(TextView statusView) {
        this.statusView = statusView;
    }

    public void setStatus(StatusType status) {
        if (statusView == null) {
            return;
        }
        // The context comes from the view itself, so the string and colour resolve against the
        // view's own resources.
        Context context = statusView.getContext();
        // A null status counts as idle, since only RUNNING compares equal here.
        boolean running = status == StatusType.RUNNING;
        statusView.setText(TextStyles.colorize(
                context.getString(running ? R.string.offline_log_status_running : R.string.offline_log_status_idle),
                context.getColor(running ? R.color.offline_log_status_running : R.color.offline_log_status_idle)));
    }

    public enum StatusType {
        RUNNING, IDLE
    }
}
