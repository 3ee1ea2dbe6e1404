// Stand-in for the WeChat OpenSDK's WXAPIFactory: no WeChat app is reached, so a pay request comes
// back to <package>.wxapi.WXPayEntryActivity as "user cancelled" unless a test set it to answer paid.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_COMMAND = "wxapi_standin_command";
    private static final String EXTRA_ERR_CODE = "wxapi_standin_err_code";
    private static final String EXTRA_PREPAY_ID = "wxapi_standin_prepay_id";

    private static volatile boolean answerPaid;
    private static volatile PayReq lastPayReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The appId is not kept; the real factory ties the API it returns to that id.
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** For tests only: make later pay requests answer paid (true) or cancelled (false, the default). */
    public static void setAnswerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    /** For tests only: the last pay request that was sent, or null. */
    public static PayReq getLastPayReqForTests() {
        return lastPayReq;
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Any non-empty id counts as registered; the real call fails when WeChat is not
            // installed.
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only a PayReq that passes checkArgs is accepted; the real API also sends login,
            // share and other request types.
            if (!(req instanceof PayReq) || !req.checkArgs()) {
                return false;
            }
            final PayReq pay = (PayReq) req;
            lastPayReq = pay;
            // The outcome is fixed by the test flag as read at send time, not by a user acting in
            // WeChat.
            final int errCode = answerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String pkg = context.getPackageName();
                    Intent intent = new Intent();
                    intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
                    intent.putExtra(EXTRA_ERR_CODE, errCode);
                    intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No entry activity declared: the answer has nowhere to go, as with the real app.
                    }
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null
                    || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "用户取消" : null;
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
