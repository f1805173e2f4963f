/*
 * Shows a non-cancelable dialog with a title, up to seven radio choices and a confirm view.
 * Chainable setters store the texts, the preselected text and two listeners. onCreate then runs
 * initView once to copy those strings into the views and tick the choice whose text equals the
 * check text. Settings made after the dialog has been created are therefore not applied. Picking a
 * choice records it as currentCheck, reports it to the OnRadioCheckListener and cancels the
 * dialog. Taps on the confirm view reach onClick, which forwards them to the confirm listener.
 */
package com.alravio.catchlog.modem;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alravio.catchlog.R;

import unnamed.DispatchClickListener;

public class RadioDialog extends Dialog implements View.OnClickListener {
    /**
     * The texts are copied into views only when non-empty. A null or empty value leaves the
     * layout's own text in place.
     */
    private String sTitle;

    private String sFirstText;
    private String sSeconText;
    private String sThirdText;
    private String sFourthText;
    private String sFifthText;
    private String sSixthText;
    private String sSeventhText;
    private String sConfirm;
    /**
     * A preselection is chosen by comparing this text with the choice texts, not by index.
     */
    private String sCheckText;
    private View.OnClickListener confirmListener;
    private OnRadioCheckListener onRadioCheckListener;
    public interface OnRadioCheckListener {
        void onClick(RadioButton radioButton);
    }
    /**
     * Set by a text match during initView or by a user pick. It stays null when neither has
     * happened.
     */
    private RadioButton currentCheck;


    private TextView mTitle;
    private RadioButton mFirstBtn;
    private RadioButton mSecondBtn;
    private RadioButton mThirdBtn;
    private RadioButton mFourthBtn;
    private RadioButton mFifthBtn;
    private RadioButton mSixthBtn;
    private RadioButton mSeventhBtn;
    private TextView mConfirmTv;
    private RadioGroup mRadioGroup;

    public RadioDialog(Context context) {
        super(context);
    }

    public RadioDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    private void initView(){
        mTitle =  findViewById(R.id.sTitle);

        mFirstBtn = findViewById(R.id.sFirstBtn);
        mSecondBtn = findViewById(R.id.sSecondBtn);
        mThirdBtn = findViewById(R.id.sThirdBtn);
        mFourthBtn = findViewById(R.id.sFourthBtn);
        mFifthBtn = findViewById(R.id.sFifthBtn);
        mSixthBtn = findViewById(R.id.sSixthBtn);
        mSeventhBtn = findViewById(R.id.sSeventhBtn);
        mConfirmTv = findViewById(R.id.sConfirmTv);

        mRadioGroup = findViewById(R.id.sRadioGroup);
        mConfirmTv.setOnClickListener(new DispatchClickListener(this));
        // Registered before the preselection code below, so the setChecked calls there also run
        // this listener.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                currentCheck = findViewById(checkedId);
                // The preselection below, made while the dialog is built, reports nothing.
                if(onRadioCheckListener!=null && isShowing()){
                    onRadioCheckListener.onClick(currentCheck);
                }
                // Any change of selection closes the dialog, so choosing a button is itself the
                // dismissal.
                cancel();

            }
        });
        // Each text setter is optional: unset fields keep whatever the layout defines.
        if(!TextUtils.isEmpty(sTitle)){
                mTitle.setText(sTitle);
        }
        if(!TextUtils.isEmpty(sFirstText)){
            mFirstBtn.setText(sFirstText);
        }
        if(!TextUtils.isEmpty(sSeconText)){
            mSecondBtn.setText(sSeconText);
        }
        if(!TextUtils.isEmpty(sThirdText)){
            mThirdBtn.setText(sThirdText);
        }
        if(!TextUtils.isEmpty(sFourthText)){
            mFourthBtn.setText(sFourthText);
        }
        if(!TextUtils.isEmpty(sFifthText)){
            mFifthBtn.setText(sFifthText);
        }
        if(!TextUtils.isEmpty(sSixthText)){
            mSixthBtn.setText(sSixthText);
        }
        if(!TextUtils.isEmpty(sSeventhText)){
            mSeventhBtn.setText(sSeventhText);
        }
        if(!TextUtils.isEmpty(sConfirm)){
            mConfirmTv.setText(sConfirm);
        }
        // Without a check text no button is ticked, and currentCheck stays null until the user
        // picks one.
        if(TextUtils.isEmpty(sCheckText)){
            return;
        }
        // The first matching non-empty choice wins. If both the first and third texts are "Auto"
        // and the check text is "Auto", only the first button is ticked.
        if(!TextUtils.isEmpty(sFirstText)&&sCheckText.equals(sFirstText)){
            mFirstBtn.setChecked(true);
            currentCheck = mFirstBtn;
        }else if(!TextUtils.isEmpty(sSeconText)&&sCheckText.equals(sSeconText)){
            mSecondBtn.setChecked(true);
            currentCheck = mSecondBtn;
        }else if(!TextUtils.isEmpty(sThirdText)&&sCheckText.equals(sThirdText)){
            mThirdBtn.setChecked(true);
            currentCheck = mThirdBtn;
        }else if(!TextUtils.isEmpty(sFourthText)&&sCheckText.equals(sFourthText)){
            mFourthBtn.setChecked(true);
            currentCheck = mFourthBtn;
        }else if(!TextUtils.isEmpty(sFifthText)&&sCheckText.equals(sFifthText)){
            mFifthBtn.setChecked(true);
            currentCheck = mFifthBtn;
        }else if(!TextUtils.isEmpty(sSixthText)&&sCheckText.equals(sSixthText)){
            mSixthBtn.setChecked(true);
            currentCheck = mSixthBtn;
        }else if(!TextUtils.isEmpty(sSeventhText)&&sCheckText.equals(sSeventhText)){
            mSeventhBtn.setChecked(true);
            currentCheck = mSeventhBtn;
        }
    }

    /**
     * Read this after a pick, or after a preselection, to learn which button is current. It may be
     * null.
     */
    public RadioButton getCurrentCheck() {
        return currentCheck;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view is handled here. Confirming does not close the dialog, so the
        // confirm listener must dismiss it if needed.
        if(v.getId()==R.id.sConfirmTv){
            if(confirmListener!=null){
                confirmListener.onClick(v);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_radio_dialog);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back presses and outside touches cannot close the dialog. Only a choice or the caller's
        // confirm handling ends it.
        setCancelable(false);
        initView();
    }

    /**
     * Sets the confirm text and its handler together. The handler receives the confirm view.
     */
    public RadioDialog setsConfirm(String sConfirm, View.OnClickListener listener) {
        this.sConfirm = sConfirm;
        this.confirmListener = listener;
        return this;
    }

    public RadioDialog setsFifthText(String sFifthText) {
        this.sFifthText = sFifthText;
        return this;
    }

    public RadioDialog setsFirstText(String sFirstText) {
        this.sFirstText = sFirstText;
        return this;
    }

    public RadioDialog setsFourthText(String sFourthText) {
        this.sFourthText = sFourthText;
        return this;
    }

    public RadioDialog setsSeconText(String sSeconText) {
        this.sSeconText = sSeconText;
        return this;
    }

    public RadioDialog setsSeventhText(String sSeventhText) {
        this.sSeventhText = sSeventhText;
        return this;
    }

    public RadioDialog setsSixthText(String sSixthText) {
        this.sSixthText = sSixthText;
        return this;
    }

    public RadioDialog setsThirdText(String sThirdText) {
        this.sThirdText = sThirdText;
        return this;
    }

    public RadioDialog setsTitle(String sTitle) {
        this.sTitle = sTitle;
        return this;
    }

    /**
     * Matched against the choice texts by equals in initView, so it must be spelled exactly like
     * one of them.
     */
    public RadioDialog setCheckBtn(String sCheckText){
        this.sCheckText = sCheckText;
        return this;
    }
    /**
     * Called only for picks made while the dialog is showing, never for the preselection.
     */
    public RadioDialog setCheckListener(OnRadioCheckListener listener){
        this.onRadioCheckListener = listener;
        return this;
    }


}
