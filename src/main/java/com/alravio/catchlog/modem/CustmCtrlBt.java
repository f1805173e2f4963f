/*
 * Compound button view built from an icon and a text label in view_switch_bt, with three states
 * that set the icon: running shows the play icon, stopped shows the stop icon and disabled hides
 * the icon. Callers read the state back with getBtnState, and the layout takes every touch itself
 * instead of passing it to the icon or label.
 */
package com.alravio.catchlog.modem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.catchlog.R;

public class CustmCtrlBt extends LinearLayout{

    private int state = 0;//0 运行中 1 停止 2 已禁用
    private ImageView imageView;
    private TextView textView;
    public CustmCtrlBt(Context context) {
        super(context);
        initView(context);
    }

    public CustmCtrlBt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustmCtrlBt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public int getBtnState(){
        return state;
    }


    /**
     * Inflated with attachToRoot true, so the icon and label become children of this layout; every
     * constructor calls this before any setter can run.
     */
    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_switch_bt, this, true);
        imageView = findViewById(R.id.iv_bt_switch);
        textView = findViewById(R.id.tv_bt_text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //拦截所有触摸事件，子控件不再接收
        return true;
    }


    public void setRunningState(){
        state = 0;
        // isShown is also false while any ancestor is hidden, so visibility is set whenever the
        // icon isn't on screen.
        if (!imageView.isShown()){
            imageView.setVisibility(VISIBLE);
        }

        imageView.setImageResource(R.mipmap.icon_play);
    }

    public void setStopState(){
        state = 1;

        if (!imageView.isShown()){
            imageView.setVisibility(VISIBLE);
        }
        imageView.setImageResource(R.drawable.modem_log_stop);
    }

    public void setDisableState(){
        // The stop icon is set before hiding, so making the view visible again without a state
        // change shows the stop icon.
        state = 2;
        imageView.setImageResource(R.drawable.modem_log_stop);
        imageView.setVisibility(GONE);
    }


    public void setTip(String str){
        textView.setText(str);
    }


}
