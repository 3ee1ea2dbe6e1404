package com.telbera.meshequ.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telbera.meshequ.activity.base.RootBaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay hands its result to this screen (it must live at <package>.wxapi.WXPayEntryActivity).
 * It tells the user how the payment went and closes. It registers with AppUtil through
 * RootBaseActivity, so JudgeGoToLiveUtil can also close it with AppUtil.finishActivity.
 */
public class WXPayEntryActivity extends RootBaseActivity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

    private IWXAPI api;

    @Override
    protected void initView() {
        // No layout: the screen only carries the result.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String text;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                text = "支付成功";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                text = "支付已取消";
            } else {
                text = "支付失败";
            }
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
