/*
 * Dialog with a title, a hint message, one text field and cancel and confirm buttons, configured
 * through chained setters before it is shown. The setters only store values. onCreate runs when
 * the dialog is first shown: it inflates the layout and copies each non-empty value into its view,
 * so setters called after that no longer reach the views. Button taps reach the caller's listeners
 * through onClick, and the caller reads the field back with getmInputEt.
 */
package com.alravio.catchlog.modem;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alravio.catchlog.R;

public class EditTextDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    /**设置的内容**/
    private String sTitle;
    private String sMessage;
    private String sConfirm;
    private String sCancel;

    private String sCapacity;

    /**控件**/
    private TextView mTitle;
    private TextView mTip;
    private EditText mInputEt;
    private TextView mCancleTv;
    private TextView mDetermineTv;

    public EditTextDialog(Context context) {
        super(context);
    }

    public EditTextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v) {
        // Routes by the tapped view's id: confirm goes to confirmListener and cancel to
        // cancelListener; without a listener the tap does nothing here.
        int id = v.getId();
        if (id == R.id.tv_determine) {
            if (confirmListener != null)confirmListener.onClick(v);
        } else if (id == R.id.tv_cancle) {
            if (cancelListener != null)cancelListener.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mmw_edit_text);

        // Color 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(
                new ColorDrawable(0));

        // The back key and outside taps don't close the dialog; only the buttons do.
        setCancelable(false);
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mTip = findViewById(R.id.tv_tip);
        mInputEt = findViewById(R.id.et_value);
        mCancleTv = findViewById(R.id.tv_cancle);
        mDetermineTv = findViewById(R.id.tv_determine);

        // Cancel always closes the dialog after its listener runs, while confirm leaves closing to
        // its listener, so a caller can keep the dialog open after rejecting input.
        mCancleTv.setOnClickListener(v->{
            onClick(v);
            cancel();
        });
        mDetermineTv.setOnClickListener(v -> {
            onClick(v);
        });


        if (!TextUtils.isEmpty(sTitle)){
            mTitle.setText(sTitle);
        }
        if (!TextUtils.isEmpty(sMessage)){
            mTip.setText(sMessage);
        }
        if (!TextUtils.isEmpty(sCancel)){
            mCancleTv.setText(sCancel);
        }
        if (!TextUtils.isEmpty(sConfirm)){
            mDetermineTv.setText(sConfirm);
        }
        // A null or empty value leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(sCapacity)){
            mInputEt.setText(sCapacity);
        }
    }

    public EditTextDialog setsTitle(String sTitle) {
        this.sTitle = sTitle;
        return this;
    }

    public EditTextDialog setsMessage(String sMessage) {
        this.sMessage = sMessage;
        return this;
    }

    public EditTextDialog setsConfirm(String sConfirm,View.OnClickListener confirmListener) {
        this.sConfirm = sConfirm;
        this.confirmListener = confirmListener;
        return this;
    }

    public EditTextDialog setsCancel(String sCancel,View.OnClickListener cancelListener) {
        this.sCancel = sCancel;
        this.cancelListener = cancelListener;
        return this;
    }

    public EditTextDialog setsCapacity(String capacity){
        this.sCapacity = capacity;
        return this;
    }

    /**
     * Null until the dialog has been shown once, since initView assigns it during onCreate.
     */
    public EditText getmInputEt() {
        return mInputEt;
    }
}
