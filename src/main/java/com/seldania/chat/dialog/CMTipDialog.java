/*
 * A confirm dialog that shows a tip text with an OK button and a Cancel button. It reports clicks
 * through TipInterface and can close itself after a delay. Before onCreate, the chained setters
 * store text and flags in fields, which onCreate then applies to the inflated views; after
 * onCreate, the setters change the views directly. Each button calls its callback first and then
 * dismisses the dialog.
 */
package com.seldania.chat.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/**
 * 提示用户的tip dialog
 */
public class CMTipDialog extends CMBaseDialog {
    private String        buttonOkTxt,         buttonCancelTxt ,        tipTxt;
    private TextView      tv_tip;
    private Button        btn_cancel , btn_ok ;
    /**
     * Must be non-null: both click handlers call it without a check.
     */
    private TipInterface  mInterface;
    private boolean       isHideButtonCancel = false;
    /**
     * Zero or negative means no timer; a positive value arms a one-shot dismiss in onCreate.
     */
    private int           milliSecondDissMiss = 0 ; // 可以设置自动销毁时间，单位毫秒

    public CMTipDialog(Context context, TipInterface mInterface)
    {
        super(context, R.style.MyDialogStyle);
        this.mInterface = mInterface;
    }

    public CMTipDialog(Context context,int milliSecondDissMiss, TipInterface mInterface)
    {
        super(context, R.style.MyDialogStyle);
        this.milliSecondDissMiss = milliSecondDissMiss;
        this.mInterface = mInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.telbera.meshequ.R.layout.cm_dialog_tip);
        // Width is 80% of the screen width: 864 pixels on a 1080-pixel-wide screen.
        setScreenSizeVertical(0.8f);
        tv_tip = (TextView)findViewById(com.telbera.meshequ.R.id.tv_tip);
        // When no tip was set before creation, the layout's own text stays.
        if( tipTxt != null ){
            tv_tip.setText(tipTxt);
        }
        btn_cancel = (Button)findViewById(com.telbera.meshequ.R.id.btn_cancel);
        if(buttonCancelTxt != null){
            btn_cancel.setText(buttonCancelTxt);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the dialog is still showing while it runs.
                mInterface.cancelClick();
                dismiss();
            }
        });

        btn_ok = (Button)findViewById(com.telbera.meshequ.R.id.btn_ok);
        if(buttonOkTxt != null){
            btn_ok.setText(buttonOkTxt);
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInterface.okClick();
                dismiss();
            }
        });

        // Applies a hideCancelBtn call made before creation: it hides the divider and the Cancel
        // button and gives OK a different background.
        if(isHideButtonCancel && btn_cancel != null){
            findViewById(com.telbera.meshequ.R.id.tip_line).setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn_ok.setBackgroundResource(com.telbera.meshequ.R.drawable.cm_dialog_btn_bg4);
        }

        if(milliSecondDissMiss > 0 ){
            // The Handler is bound to the looper of the thread running onCreate. The timer
            // dismisses without calling okClick or cancelClick.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the dismiss when a button click has already closed the dialog.
                    if(isShowing()){
                        dismiss();
                    }
                }
            } , milliSecondDissMiss);
        }
    }

    public interface TipInterface{
        public void okClick();
        public void cancelClick();
    }

    /**
     * 设置取消button的text
     * @param text
     */
    public  CMTipDialog setBtnCancelTxt(String text){
        // Before onCreate the view is null, so the text is kept for onCreate to apply; returning
        // this allows chained calls.
        if(btn_cancel != null)
        {
            btn_cancel.setText(text);
        }else{
            this.buttonCancelTxt = text;
        }
        return this;
    }

    /**
     * 设置确定button的text
     * @param text
     */
    public CMTipDialog setBtnOkTxt(String text){
        if(btn_ok != null) {
            btn_ok.setText(text);
        }else{
            this.buttonOkTxt = text;
        }
        return this;
    }

    /**
     * 设置显示内容
     * @param text
     */
    public CMTipDialog setTip(String text){
        // Same deferral as the button setters: the text is stored until onCreate, and is set on
        // the view directly afterwards.
        if(tv_tip != null) {
            tv_tip.setText(text);
        }else{
            this.tipTxt = text;
        }
        return this;
    }

    /**
     * 隐藏cancel btn
     */
    public CMTipDialog hideCancelBtn(){
        // Once the dialog is created, this hides only the button; the tip_line divider and the OK
        // background that onCreate changes stay as they are.
        if(btn_cancel != null){
            btn_cancel.setVisibility(View.GONE);
        }else{
            isHideButtonCancel = true;
        }
        return this;
    }
}
