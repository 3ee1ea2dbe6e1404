/*
 * Shows a text prompt with cancel and OK buttons, calling TipInterface and then dismissing on
 * either. Its setters can be chained before or after creation: before onCreate they store values
 * in fields, which onCreate applies to the views it finds; after onCreate they write to the views
 * directly. A long press on the prompt copies its text to the system clipboard.
 */
package com.telbera.meshequ.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbera.meshequ.R;

public class TipDialog extends BaseDialog {

    private TipInterface mInterface;
    private TextView tv_tip;
    private Button btn_cancel,btn_ok;
    private String buttonCancelTxt;
    private String buttonOkTxt;
    private String tipTxt;
    /**
     * Deferred request from hideCancelBtn, read once in onCreate.
     */
    private boolean isHideButtonCancel=false;
    /**
     * Looked up lazily on the first long press and cached for later ones.
     */
    private ClipboardManager cmb;
    private Context context;

    public TipDialog(Context context,TipInterface mInterface) {
        super(context, R.style.MyDialogStyle);
        this.context=context;
        this.mInterface=mInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);

        setScreenSize();

        tv_tip=(TextView)findViewById(R.id.tv_tip);
        // A null tipTxt means setTip was not called before creation, so the layout's own text is
        // kept.
        if(tipTxt!=null){
            tv_tip.setText(tipTxt);
        }
        // Empty text copies nothing; returning true consumes the long press whether or not a copy
        // happened.
        tv_tip.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // 得到剪贴板管理器
                if(!TextUtils.isEmpty(tv_tip.getText().toString())){
                    if(cmb==null){
                        cmb=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    if(cmb!=null){
                        cmb.setText(tv_tip.getText());
                        showToast("复制成功！");
                    }
                }
                return true;
            }

        });

        btn_cancel=(Button)findViewById(R.id.btn_cancel);
        if(buttonCancelTxt!=null){
            btn_cancel.setText(buttonCancelTxt);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInterface.cancelClick();
                dismiss();
            }});

        btn_ok=(Button)findViewById(R.id.btn_ok);
        if(buttonOkTxt!=null){
            btn_ok.setText(buttonOkTxt);
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInterface.okClick();
                dismiss();
            }});

        // Applies a deferred hideCancelBtn: besides hiding the button it removes the tip_line
        // divider and gives the OK button the dlg_btn_bg4 background.
        if(isHideButtonCancel&&btn_cancel!=null){
            findViewById(R.id.tip_line).setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn_ok.setBackgroundResource(R.drawable.dlg_btn_bg4);
        }
    }

    /**
     * Before creation the text is stored for onCreate, where null leaves the layout's label; after
     * creation null clears the label.
     */
    public TipDialog setBtnCancelTxt(String txt){
        if(btn_cancel!=null){
            btn_cancel.setText(txt);
        }else{
            this.buttonCancelTxt=txt;
        }
        return this;
    }

    public TipDialog setBtnOkTxt(String txt){
        if(btn_ok!=null){
            btn_ok.setText(txt);
        }else{
            this.buttonOkTxt=txt;
        }
        return this;
    }

    public TipDialog setTip(String txt){
        if(tv_tip!=null){
            tv_tip.setText(txt);
        }else{
            this.tipTxt=txt;
        }
        return this;
    }

    /**
     * Before creation the flag also triggers the divider and background changes in onCreate; after
     * creation only the cancel button's visibility changes.
     */
    public TipDialog hideCancelBtn(){
        if(btn_cancel!=null){
            btn_cancel.setVisibility(View.GONE);
        }else{
            isHideButtonCancel=true;
        }
        return this;
    }

    public interface TipInterface {
        void cancelClick();
        void okClick();
    }
}
