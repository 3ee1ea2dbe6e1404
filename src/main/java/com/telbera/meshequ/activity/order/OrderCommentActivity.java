/*
 * Collects a buyer's review of a campaign order: four star bars and a required text, sent with the
 * order and campaign ids to saveCampaignComment. initView reads the order from the intent and
 * closes at once if it is absent. onClick refuses an empty text before toSubmit runs, and star
 * turns each bar into a whole-number string. Success broadcasts BroadcastConstant.Update_Order and
 * finishes; any failure keeps the form filled so it can be sent again.
 */
package com.telbera.meshequ.activity.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.CampaignOrder;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

/**
 * 活动订单评价. The buyer of a campaign order gives stars for the campaign and for the shop's
 * service, fun and description (the marks CampaignDetailActivity shows) and writes a comment.
 * On success the order lists are told to reload.
 */
public class OrderCommentActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView tv_campaign_name;
    private RatingBar rb_campaign_star;
    private RatingBar rb_service_star;
    private RatingBar rb_fun_star;
    private RatingBar rb_desc_star;
    private EditText et_content;

    private CampaignOrder mCampaignOrder;
    private CommitProgress cp;

    /**
     * The order goes as a Serializable extra under "mCampaignOrder", the same key initView reads
     * it back from.
     */
    public static void launche(Context ctx, CampaignOrder mCampaignOrder) {
        Intent intent = new Intent();
        intent.setClass(ctx, OrderCommentActivity.class);
        intent.putExtra("mCampaignOrder", mCampaignOrder);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_comment);
        initSwipeBackView();
        titleText("订单评价");

        mCampaignOrder = (CampaignOrder) getIntent().getSerializableExtra("mCampaignOrder");
        tv_campaign_name = (TextView) findViewById(R.id.tv_campaign_name);
        rb_campaign_star = (RatingBar) findViewById(R.id.rb_campaign_star);
        rb_service_star = (RatingBar) findViewById(R.id.rb_service_star);
        rb_fun_star = (RatingBar) findViewById(R.id.rb_fun_star);
        rb_desc_star = (RatingBar) findViewById(R.id.rb_desc_star);
        et_content = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // Views and the submit listener are set up before this check, so even the early exit
        // leaves a consistent screen; finish runs before campaignName is read.
        if (mCampaignOrder == null) {
            showToast(R.string.toast_connect_fail);
            finish();
            return;
        }
        tv_campaign_name.setText(mCampaignOrder.campaignName == null ? "" : mCampaignOrder.campaignName);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit && checkLogin(true)) {
            // Emptiness is judged on the trimmed text, so a comment of only spaces gets a toast
            // and no request is made.
            if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                showToast("请输入评价内容");
            } else {
                toSubmit();
            }
        }
    }

    /** Stars 1 to 5; an untouched bar keeps its 5. */
    private static String star(RatingBar bar) {
        // getRating is a float; Math.round makes it an int and max raises anything below 1 to 1.
        // Example: 3.5 rounds to 4, and 0.0 rounds to 0 and becomes 1.
        return Math.max(1, Math.round(bar.getRating())) + "";
    }

    private void toSubmit() {
        // A fresh progress dialog is made per submit, and both callbacks hide it first.
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "campaignCommentController.do?saveCampaignComment") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                // The reply's message is shown whatever its outcome. Only on success are the order
                // lists told to reload and the screen closed, so a rejected review can be edited
                // and resent.
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Update_Order);
                    sendBroadcast(intent);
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
                addParam("orderId", "" + mCampaignOrder.id);
                addParam("campaignId", "" + mCampaignOrder.campaignId);
                // The text is sent trimmed and converted by EmojiUtil.str2Unicode. The four marks
                // follow as strings from star, each at least 1.
                addParam("content", EmojiUtil.str2Unicode(et_content.getText().toString().trim()));
                addParam("campaignStar", star(rb_campaign_star));
                addParam("serviceStar", star(rb_service_star));
                addParam("funStar", star(rb_fun_star));
                addParam("descStar", star(rb_desc_star));
            }
        };
    }
}
