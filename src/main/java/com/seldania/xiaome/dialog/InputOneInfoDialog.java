/*
 * Shows a dialog with a title, one text field and cancel/OK buttons, pre-filled from the
 * constructor arguments, and reports the outcome through a TipInterface callback. The constructor
 * only stores the values, and onCreate applies them to the layout when the dialog is first shown.
 * OK either blocks with a toast or passes the text on and closes the dialog; cancel always
 * notifies the callback and closes.
 */
package com.seldania.xiaome.dialog;

import com.telbera.meshequ.dialog.BaseDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/**
 * 只输入一个信息的dialog
 */

public class InputOneInfoDialog extends BaseDialog {
    private TextView dialog_title_tips;
    private EditText et_info;
    private Button btn_cancel;
    private Button btn_ok;
    private Context context;
    private TipInterface mInterface;
    private String infoTitle = "";//请输入资产名称
    private String infoNullTips = "";//不能为空
    private String infoStr = "";
    /**
     * When true, OK accepts an empty field; when false, an empty field shows the hint text as a
     * toast and the dialog stays open.
     */
    private boolean canNullValue = true;

    public InputOneInfoDialog(Context context,String infoTitle,String infoNullTips,String infoStr,boolean canNullValue,TipInterface userInterface) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.mInterface = userInterface;
        this.infoTitle = infoTitle;
        this.infoNullTips = infoNullTips;
        this.infoStr = infoStr;
        this.canNullValue = canNullValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.telbera.meshequ.R.layout.cm_dialog_input_one_info_layout);
        setScreenSize(0.9f);
        dialog_title_tips = (TextView) findViewById(com.telbera.meshequ.R.id.dialog_title_tips);
        et_info = (EditText) findViewById(com.telbera.meshequ.R.id.et_info);
        dialog_title_tips.setText(infoTitle);
        // The same string serves as the hint and as the empty-value toast, so callers pass one
        // message for both.
        et_info.setHint(infoNullTips);
        et_info.setText(infoStr);
        // Places the cursor after the pre-filled text, e.g. after the 5th character for a
        // 5-character value.
        et_info.setSelection(et_info.getText().toString().length());
        btn_cancel = (Button) findViewById(com.telbera.meshequ.R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, and mInterface must be non-null or the click
                // throws.
                mInterface.cancelClick();
                dismiss();
            }
        });
        btn_ok = (Button) findViewById(com.telbera.meshequ.R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_info.getText().toString())&&!canNullValue) {
                    showToast(infoNullTips);
                } else {
                    // All spaces are removed before the callback, so "a b " arrives as "ab"; a
                    // value of only spaces passes the empty check and arrives as an empty string.
                    mInterface.okClick(et_info.getText().toString().replace(" ", ""));
                    dismiss();
                }
            }
        });
    }

    public interface TipInterface {
        void okClick(String content);
        void cancelClick();
    }

}
