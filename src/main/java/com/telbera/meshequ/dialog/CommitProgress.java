/*
 * Builds a progress box in code inside the constructor, a spinner above a message, and shows it
 * straight away unless the owning Activity is finishing. Touches outside do not cancel it; the
 * no-argument setOnKeyListener() installs a back-key handler that hides the box instead of
 * dismissing it.
 */
package com.telbera.meshequ.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbera.meshequ.R;

/**
 * 提交/加载中的进度框. It shows itself when created; callers hide it when the work is done.
 */
public class CommitProgress extends BaseDialog {

    public CommitProgress(Context context, String message) {
        super(context, R.style.MyDialogStyle);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(context.getResources().getColor(R.color.dialog_bg));
        // 20 dp converted to pixels; for example, density 2.0 gives 40 px.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setTextColor(context.getResources().getColor(R.color.white));
        layout.addView(tv);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
        // Showing is skipped only for an Activity that is finishing; any other context shows the
        // box at once.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            show();
        }
    }

    /** 返回键关闭进度框 */
    public void setOnKeyListener() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The down event returns false, and returning true on the up event consumes it, so
                // the default cancel on back never runs; hide() keeps the dialog object so it can
                // be shown again.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hide();
                    return true;
                }
                return false;
            }
        });
    }
}
