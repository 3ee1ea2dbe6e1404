/*
 * Shows a title and HTML-formatted text passed in the intent, and copies the shown text to the
 * clipboard on long press. launche puts the two extras that initView reads.
 */
package com.telbera.meshequ.activity.other;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;

public class StringContentActivity extends SwipeBackActivity {

    private TextView tv_content;
    private String title;
    private String content;
    private ClipboardManager cmb;

    public static void launche(Context ctx, String title, String content) {
        Intent mIntent = new Intent();
        mIntent.setClass(ctx, StringContentActivity.class);
        mIntent.putExtra("title", title);
        mIntent.putExtra("content", content);
        ctx.startActivity(mIntent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_string_content);
        initSwipeBackView();

        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        titleText(title);

        tv_content = (TextView) findViewById(R.id.tv_content);
        // The content is parsed as HTML, so tags become styling; the clipboard later gets this
        // rendered text.
        tv_content.setText(Html.fromHtml(content));
        tv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clipboard(tv_content);
                // Returning true consumes the long press, so no other long-click handling follows.
                return true;
            }
        });
    }

    /**
     * Copies only when the view holds non-empty text; the clipboard service is fetched once and
     * cached in cmb, and a toast confirms the copy.
     */
    public void clipboard(TextView tv_content) {
        if ((!TextUtils.isEmpty(tv_content.getText().toString()))) {
            if (cmb == null) {
                cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            }
            if (cmb != null) {
                cmb.setText(tv_content.getText());
                showToast("复制内容成功！");
            }
        }
    }
}
