/*
 * Seek bar listener that treats progress as an index into the holder's values list, shows the
 * chosen value in valueText and forwards both index and value to the optional seekCallback.
 */
package com.alravio.catchlog.camera.ui;

import android.widget.SeekBar;

public class SeekBarLevelListener implements SeekBar.OnSeekBarChangeListener {

    public final CamLogDumpActivity.SeekItemView holder;

    public SeekBarLevelListener(CamLogDumpActivity.SeekItemView holder) {
        this.holder = holder;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress outside the list, for example 5 when there are four values, is ignored.
        if (progress < 0 || progress >= this.holder.values.size()) {
            return;
        }
        this.holder.valueText.setText(String.valueOf(this.holder.values.get(progress)));

        CamLogDumpActivity.SeekItemView.SeekCallback cb = this.holder.seekCallback;
        if (cb == null) {
            return;
        }
        cb.onChanged(progress, this.holder.values.get(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
