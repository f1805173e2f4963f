package com.alravio.catchlog.magicnumber;

import android.text.Editable;
import android.text.TextWatcher;

import unnamed.OfflineLogConfig;

/**
 * Keeps the size typed in a row on the row's item (the position is the size field's tag), where
 * OfflineLogSwitchListener reads it.
 */
public class SizeTextWatcher implements TextWatcher {
    public final KernelLogActivity.LogAdapter adapter;
    public final KernelLogActivity.LogAdapter.ViewHolder holder;

    public SizeTextWatcher(KernelLogActivity.LogAdapter adapter, KernelLogActivity.LogAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ((OfflineLogConfig) adapter.getItem((Integer) holder.valueEdit.getTag())).sizeText = s.toString();
    }
}
