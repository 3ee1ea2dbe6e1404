/*
 * Shows a report form for one target. launche puts the target's type and id into the intent, and
 * initView reads them back and builds one radio button per reason, giving each an id equal to its
 * position plus one. onClick maps the checked id back to a reason and posts type, id, reason and
 * note to the server's saveReport action. The screen closes only when the server reports success;
 * otherwise it stays open so the user can send again.
 */
package com.telbera.meshequ.activity.campaign;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

/**
 * 举报. The caller passes what is reported: type 0 campaign, 1 order (the campaign or service of
 * the order), 2 group, 3 mood share, 4 live, 5 talent or shop user, and its id. The user picks a
 * reason, may add a note, and the report is sent to the server.
 */
public class ReportActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Order matters: a reason's index plus one is its radio button id, and onClick maps the
     * checked id back into this array.
     */
    private static final String[] REASONS = {"色情低俗", "违法违规", "虚假欺诈", "骚扰谩骂", "侵犯权益", "其他"};

    private RadioGroup rg_reason;
    private EditText et_content;

    private int type = 0;
    private String id;

    /**
     * The type should be 0 to 5 as in getTitleByType; the id is sent to the server as given.
     */
    public static void launche(Context ctx, int type, String id) {
        Intent intent = new Intent();
        intent.setClass(ctx, ReportActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_report);
        initSwipeBackView();

        // With no type extra this falls back to 0, so the title reads as a campaign report.
        type = getIntent().getIntExtra("type", 0);
        id = getIntent().getStringExtra("id");
        titleText(getTitleByType(type));

        rg_reason = (RadioGroup) findViewById(R.id.rg_reason);
        et_content = (EditText) findViewById(R.id.et_content);
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton rb = new RadioButton(this);
            // Ids start at 1 because getCheckedRadioButtonId returns -1 when nothing is checked;
            // for example, the fourth reason gets id 4 and maps back to REASONS[3].
            rb.setId(i + 1);
            rb.setText(REASONS[i]);
            rg_reason.addView(rb);
        }
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private static String getTitleByType(int type) {
        switch (type) {
            case 0:
                return "举报活动";
            case 1:
                return "举报订单";
            case 2:
                return "举报群组";
            case 3:
                return "举报动态";
            case 4:
                return "举报直播";
            case 5:
                return "举报用户";
            default:
                return "举报";
        }
    }

    @Override
    public void onClick(View v) {
        // Only a signed-in user gets as far as the reason check.
        if (v.getId() == R.id.btn_submit && checkLogin(true)) {
            int checked = rg_reason.getCheckedRadioButtonId();
            // Rejects -1 (nothing checked) and any id outside 1..REASONS.length.
            if (checked < 1 || checked > REASONS.length) {
                showToast("请选择举报原因");
            } else {
                toSubmit(REASONS[checked - 1], et_content.getText().toString().trim());
            }
        }
    }

    private void toSubmit(final String reason, final String content) {
        final CommitProgress cp = new CommitProgress(this, "正在连接");
        // No reference to the request is kept; both callbacks below hide the progress dialog.
        new MyHttpRequest(MyUrl.IP + "reportController.do?saveReport") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // The server's message is shown whatever the outcome, but only a successful result
                // closes the screen.
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("type", type + "");
                addParam("id", "" + id);
                addParam("reason", reason);
                // The note passes through EmojiUtil.str2Unicode before it is sent.
                addParam("content", EmojiUtil.str2Unicode(content));
            }
        };
    }
}
