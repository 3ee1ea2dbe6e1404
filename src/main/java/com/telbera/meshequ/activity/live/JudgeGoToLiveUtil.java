/*
 * Decides how the current user enters a live room or a replay and, when the item is private and
 * unpaid, runs the payment flow first. GoToLive and GoToReplay check login and URLs and send the
 * owner straight in; everyone else goes through judge, which asks the server whether entry is
 * granted, the stream is disconnected, or an amount is owed. When money is owed, judge registers a
 * one-shot local broadcast receiver, then submit, submitSelectPayType and submitPay obtain an
 * order that toAlipay or toWeixinpay hands to the payment SDK. The static receiver fields hold at
 * most one pending entry, which a success broadcast opens.
 */
package com.telbera.meshequ.activity.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.apliay.PayResult;
import com.easemob.livedemo.activity.LiveDetailsActivity;
import com.easemob.livedemo.activity.StartLiveActivity;
import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.FriendSqlBean;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.FriendDetailBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.SelectThirdPayDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgeGoToLiveUtil {

    /**
     * Tag on the message the Alipay worker thread posts, so handleMessage can recognise a pay
     * result.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Receiver waiting for a pending payment's outcome; non-null only between
     * registerBroadcastReceiver and the first matching broadcast, a cancel in the confirm dialog,
     * or a failed order request.
     */
    private static BroadcastReceiver broadcastReceiver;
    /**
     * Manager the receiver was registered with, kept so that the same instance unregisters it;
     * always set and cleared together with broadcastReceiver.
     */
    private static LocalBroadcastManager broadcastManager;

    /**
     * Static handler created on the thread that initialises this class; it turns the Alipay result
     * string posted by toAlipay into a toast and only reports the outcome, while entering the room
     * is left to the broadcast receiver.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string returned by PayTask.pay; the branches below
                    // depend only on its status code.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The application context is used because the handler is static and
                        // outlives the Activity that started the payment.
                        Toast.makeText(MyApplication.applicationContext, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(MyApplication.applicationContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(MyApplication.applicationContext, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * 注册本地广播接收者
     */
    public static void registerBroadcastReceiver(final Activity aty, final String liveId, final String streamId, final String groupId, final String ownerId, final String groupName, final String rtmpPublishUrl, final String rtmpLiveUrls, final String replayUrl) {
        // Drops any receiver left from an earlier payment first, so only this room's ids are
        // waited on and an older receiver cannot open a stale room.
        unregisterBroadcastReceiver();
        // LocalBroadcastManager delivers only broadcasts sent through the same manager inside this
        // process.
        broadcastManager = LocalBroadcastManager.getInstance(aty);
        IntentFilter intentFilter = new IntentFilter();
        // Four actions, a success and a fail for a live room and for a replay; the live pair and
        // the replay pair are handled by separate checks in onReceive.
        intentFilter.addAction("action_live_success");
        intentFilter.addAction("action_replay_live_success");
        intentFilter.addAction("action_live_fail");
        intentFilter.addAction("action_replay_live_fail");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The two if chains are independent, so each broadcast is tested against both the
                // live and the replay actions; any one action matches at most one branch.
                if (intent.getAction().equals("action_live_success")) {
                    // Closes the WeChat pay result screen before opening the room, so the user
                    // lands in the live view and not on that screen.
                    AppUtil.finishActivity(WXPayEntryActivity.class);
                    JudgeGoToLiveUtil.createLiveDetailsIntent(aty, liveId, streamId, groupId, ownerId, rtmpLiveUrls, false);
                } else if (intent.getAction().equals("action_live_fail")) {
                    Toast.makeText(aty, "不好意思哦，进入直播室失败！", Toast.LENGTH_SHORT).show();
                }
                // A replay success opens the replay with the captured groupName and replayUrl
                // rather than the live URLs.
                if (intent.getAction().equals("action_replay_live_success")) {
                    AppUtil.finishActivity(WXPayEntryActivity.class);
                    JudgeOpenOnlineVideoUtil.openReplay(aty, liveId, groupId, ownerId, groupName, replayUrl);
                } else if (intent.getAction().equals("action_replay_live_fail")) {
                    Toast.makeText(aty, "不好意思哦，观看回放失败！", Toast.LENGTH_SHORT).show();
                }
                //注销广播接收者
                broadcastManager.unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
                broadcastManager = null;
            }
        };
        //注册广播接收者
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 注销本地广播接收者
     */
    private static void unregisterBroadcastReceiver() {
        // Calling this with nothing registered just clears the fields; both end up null either
        // way.
        if (broadcastManager != null && broadcastReceiver != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = null;
        broadcastManager = null;
    }
    /**
     * Routes a tap on a live room: a user who is not logged in goes to login, a missing publish or
     * play URL stops with a toast, the owner goes to the push screen with rtmpPublishUrl, and any
     * other user is checked by judge, after the owner's profile is fetched and cached when the
     * local friend table has no name for ownerId.
     */
    public static void GoToLive(final Activity aty,final String liveId,final String streamId,final String groupId, final String ownerId, String rtmpPublishUrl, String rtmpLiveUrls){
        if (Tools.isUnLogin()) {
            Toast.makeText(aty, "进入直播室需要登录哦！", Toast.LENGTH_SHORT).show();
            AppUtil.toLogin();
        } else if(TextUtils.isEmpty(rtmpPublishUrl)||TextUtils.isEmpty(rtmpLiveUrls)){
            Toast.makeText(aty, "数据异常，请稍后重试！", Toast.LENGTH_SHORT).show();
        } else {
            // Compares the stored user id with ownerId; the owner never goes through judge or
            // payment.
            if (PrefereUtil.getString(PrefereUtil.USERID).equals(ownerId)) {
                createStartLiveIntent(aty, liveId, streamId, groupId, ownerId, rtmpPublishUrl);
            } else {
                // A cached friend row with a non-empty user name is enough to skip the profile
                // request; a missing row or an empty name triggers it.
                FriendSqlBean mFriendSqlBean = FriendProvider.findById(ownerId);
                if (mFriendSqlBean == null||TextUtils.isEmpty(mFriendSqlBean.getUserName())) {
                    final CommitProgress cp = new CommitProgress(aty, "正在连接");
                    // The profile request is built after a 1000 ms delay on the calling thread's
                    // looper; the progress dialog cp is hidden in both callbacks.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            MyHttpRequest myHttpRequest = new MyHttpRequest(MyUrl.IP + "friendController.do?getFriendInfo") {
                                @Override
                                public void onSuccess(String resultStr) {
                                    cp.hide();
                                    // A failed result shows the server message unless it is empty
                                    // or the text "null"; a successful result with an empty obj or
                                    // no user shows nothing and does not call judge.
                                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                                    if (result != null) {
                                        if (!result.success) {
                                            if (!TextUtils.isEmpty(result.msg) && !result.msg.equals("null")) {
                                                Toast.makeText(aty, result.msg, Toast.LENGTH_SHORT).show();
                                            } else
                                                Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                                        } else if (!TextUtils.isEmpty(result.obj)) {
                                            FriendDetailBean mFriendDetailBean = MyFunc.jsonParce(result.obj, FriendDetailBean.class);
                                            if (mFriendDetailBean != null && mFriendDetailBean.user != null) {
                                                // Caches the owner's id, name, avatar and type so
                                                // later taps on this owner's rooms skip the request
                                                // and go straight to judge.
                                                FriendSqlBean mFriendSqlBean = new FriendSqlBean();
                                                mFriendSqlBean.setUserId(mFriendDetailBean.user.id);
                                                mFriendSqlBean.setUserName(mFriendDetailBean.user.userName);
                                                mFriendSqlBean.setAvatarUrl(mFriendDetailBean.user.avatarUrl);
                                                mFriendSqlBean.setUserType(mFriendDetailBean.user.userType);
                                                FriendProvider.saveOrUpdate(mFriendSqlBean);
                                                // Empty groupName and replayUrl with isReplay false
                                                // select the live path in judge.
                                                judge(aty, liveId, streamId, groupId, ownerId, "", rtmpPublishUrl, rtmpLiveUrls, "", false);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    cp.hide();
                                    Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                                }

                                /**
                                 * 添加参数
                                 */
                                @Override
                                public void buildParams() {
                                    // Only the owner's id is sent as friendId.
                                    addParam("friendId", ownerId);
                                }
                            };
                        }
                    }, 1000);
                } else {
                    //判断是否私密直播
                    judge(aty, liveId, streamId, groupId, ownerId, "", rtmpPublishUrl, rtmpLiveUrls, "", false);
                }
            }
        }
    }

    /**
     * Same routing for a replay: login is checked first, then a non-empty replayUrl; the owner
     * opens the replay directly, others go through judge with empty live URLs and isReplay true,
     * and no owner profile is fetched.
     */
    public static void GoToReplay(final Activity aty,final String liveId,final String streamId,final String groupId, final String ownerId, String groupName, String replayUrl){
        if (Tools.isUnLogin()) {
            Toast.makeText(aty, "观看直播回放需要登录哦！", Toast.LENGTH_SHORT).show();
            AppUtil.toLogin();
        } else if (TextUtils.isEmpty(replayUrl)) {
            Toast.makeText(aty, "数据异常，请稍后重试！", Toast.LENGTH_SHORT).show();
        } else {
            // Owners open their own replay without judge, so they are never asked to pay.
            if (PrefereUtil.getString(PrefereUtil.USERID).equals(ownerId)) {
                JudgeOpenOnlineVideoUtil.openReplay(aty, liveId, groupId, ownerId, groupName, replayUrl);
            } else {
                judge(aty, liveId, streamId, groupId, ownerId, groupName, "", "", replayUrl, true);
            }
        }
    }

    /**
     * 判断是否私密直播
     */
    public static void judge(final Activity aty, final String liveId, final String streamId, final String groupId, final String ownerId, final String groupName, final String rtmpPublishUrl, final String rtmpLiveUrls, final String replayUrl, final boolean isReplay) {
        // After a 1000 ms delay, asks getZhiboRechargeInfo about this item. Checks run in order:
        // for a live room, a streamStatus of "disconnected" in obj opens the room in disconnected
        // mode whatever success says; then success opens the room or replay; else status "2" shows
        // the full-room toast; else an amount in obj starts payment; anything else shows the
        // connect-fail toast. Example: success false, no status, obj {"amount":5} registers the
        // receiver and asks to pay 5.0.
        final CommitProgress cp = new CommitProgress(aty, "正在连接");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MyHttpRequest myHttpRequest = new MyHttpRequest(MyUrl.IP + "chatRoomController.do?getZhiboRechargeInfo") {
                    @Override
                    public void onSuccess(String resultStr) {
                        cp.hide();
                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        if (result != null) {
                            // isReplay skips the stream check, so a replay never opens in
                            // disconnected mode; an obj equal to the text "null" counts as
                            // missing.
                            if (!isReplay && result.obj != null && !result.obj.equals("null")) {
                                try {
                                    JSONObject temp = new JSONObject(result.obj);
                                    if (!temp.isNull("streamStatus") && !TextUtils.isEmpty(temp.getString("streamStatus")) && temp.getString("streamStatus").equals("disconnected")) {
                                        JudgeGoToLiveUtil.createLiveDetailsIntent(aty, liveId, streamId, groupId, ownerId, rtmpLiveUrls, true);
                                        // The return skips the success handling, so the user
                                        // enters the disconnected room even when success is false.
                                        return;
                                    }
                                } catch (JSONException e) {
                                    // A malformed obj here is only logged, and the flow falls
                                    // through to the success check.
                                    e.printStackTrace();
                                }
                            }
                            if (result.success) {
                                if (isReplay) {
                                    JudgeOpenOnlineVideoUtil.openReplay(aty, liveId, groupId, ownerId, groupName, replayUrl);
                                } else {
                                    JudgeGoToLiveUtil.createLiveDetailsIntent(aty, liveId, streamId, groupId, ownerId, rtmpLiveUrls, false);
                                }
                            } else {
                                //2表示已经达到直播间观众人数上限
                                if (!TextUtils.isEmpty(result.status) && result.status.equals("2")) {
                                    if (!TextUtils.isEmpty(result.msg) && !result.msg.equals("null"))
                                        Toast.makeText(aty, result.msg, Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(aty, "该直播室观众已达上限了哦，稍后再来吧！", Toast.LENGTH_SHORT).show();
                                } else if (result.obj != null && !result.obj.equals("null")) {
                                    try {
                                        JSONObject temp = new JSONObject(result.obj);
                                        // If obj has no amount key, nothing more happens once the
                                        // progress dialog is hidden.
                                        if (!temp.isNull("amount")) {
                                            // The receiver is registered before the confirm dialog
                                            // so it already holds this item's ids when the pay
                                            // result broadcast arrives; a cancel or a failed order
                                            // request removes it again.
                                            JudgeGoToLiveUtil.registerBroadcastReceiver(aty, liveId, streamId, groupId, ownerId, groupName, rtmpPublishUrl, rtmpLiveUrls, replayUrl);
                                            // getDouble accepts a number or a numeric string; a
                                            // non-numeric amount throws JSONException and reaches
                                            // the catch below with the receiver already
                                            // registered.
                                            submit(aty, liveId, temp.getDouble("amount"), isReplay);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }


                    }

                    @Override
                    public void onFailure(String msg) {
                        cp.hide();
                        Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                    }


                    /**
                     * 添加参数
                     */
                    @Override
                    public void buildParams() {
                        // type is "history" for a replay and "zhibo" for a live room; submitPay
                        // sends the same pair, so both requests name the same item.
                        if (isReplay)
                            addParam("type", "history");
                        else
                            addParam("type", "zhibo");
                        addParam("zhiboId", liveId);
                    }
                };
            }
        }, 1000);

    }

    /**
     * 确定支付
     */
    private static void submit(final Activity aty, final String liveId, final Double amount, final boolean isReplay) {
        // The amount is joined through Double.toString, so a server value of 5 appears as "5.0" in
        // the prompt.
        String message;
        if (isReplay)
            message = "该回放为私密直播回放，需要付费才能观看。确定支付 " + amount + "元 观看回放吗？";
        else
            message = "该直播为私密直播，需要付费才能观看。确定支付 " + amount + "元 观看直播吗？";
        // No dialog is shown for a null or finishing Activity, so a late server reply after the
        // user left shows nothing.
        if (aty != null && !aty.isFinishing()) {
            new TipDialog(aty, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    // Confirming moves on to the pay channel choice; the receiver stays
                    // registered.
                    submitSelectPayType(aty, liveId, amount, isReplay);
                }

                @Override
                public void cancelClick() {
                    // Cancelling drops the pending receiver, so no later broadcast can open this
                    // room.
                    unregisterBroadcastReceiver();
                }
            }).setTip(message)
                    .show();
        }
    }

    /**
     * 选好付款方式
     **/
    private static void submitSelectPayType(final Activity aty, final String liveId, final Double amount, final boolean isReplay) {
        // The codes 0 for Alipay and 1 for WeChat are what submitPay and its buildParams branch
        // on.
        SelectThirdPayDialog sdialog = new SelectThirdPayDialog(aty, new SelectThirdPayDialog.WayInterface() {
            @Override
            public void alipaySelect() {
                submitPay(aty, liveId, amount, isReplay, 0);
            }

            @Override
            public void weixinPaySelect() {
                submitPay(aty, liveId, amount, isReplay, 1);
            }
        });
        sdialog.show();
    }

    /**
     * 提交付费完成的请求
     */
    public static void submitPay(final Activity aty, final String liveId, final Double amount, final boolean isReplay, final int payType) {
        // Asks saveRecharge to create an order for this item; a successful reply's obj is the
        // payment order, used as a raw order string for Alipay and parsed as a JSON object of pay
        // fields for WeChat. A reply with success false or an empty obj only hides the dialog and
        // leaves the receiver registered.
        final CommitProgress cp = new CommitProgress(aty, "正在连接");
        MyHttpRequest myHttpRequest = new MyHttpRequest(MyUrl.IP + "rechargeController.do?saveRecharge") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (result != null && result.obj != null && !result.obj.equals("null")) {
                    if (result.success) {
                        // A payType other than 0 or 1 starts no payment.
                        if (payType == 0)
                            toAlipay(aty, result.obj);
                        else if (payType == 1)
                            toWeixinpay(aty, result.obj);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                // A failed request cannot produce a pay result, so the pending receiver is
                // dropped.
                unregisterBroadcastReceiver();
                Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
            }


            /**
             * 添加参数
             */
            @Override
            public void buildParams() {
                // purpose, type and zhiboId tie the order to this item; payType names the channel
                // as "alipay" or "weichat".
                addParam("purpose", "guankanzhibobi");
                if (isReplay)
                    addParam("type", "history");
                else
                    addParam("type", "zhibo");
                // Concatenation turns a null liveId into the text "null" rather than throwing.
                addParam("zhiboId", "" + liveId);
                if (payType == 0)
                    addParam("payType", "alipay");
                else if (payType == 1)
                    addParam("payType", "weichat");
            }
        };
    }

    /**
     * Runs PayTask.pay on a new thread because the SDK call blocks until the user leaves the
     * Alipay screen; the result string returns through mHandler tagged with SDK_PAY_FLAG.
     */
    public static void toAlipay(final Activity aty, String obj) {
        final String orderInfo = obj;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(aty);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static void toWeixinpay(final Activity aty, String obj) {

        // Creates the WeChat API object and registers the app id before any request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(aty, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        try {
            // The request goes out only if all seven keys are present in obj; a missing key throws
            // JSONException, which is only logged, and the receiver stays registered.
            PayReq req = new PayReq();
            JSONObject json = new JSONObject(obj);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            // sendReq hands the order to the WeChat app; its outcome comes back in
            // WXPayEntryActivity, which the receiver closes on success.
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开推流界面
     */
    public static void createStartLiveIntent(final Activity aty, final String liveId, final String streamId, final String groupId, final String ownerId, String rtmpPublishUrl) {
        Intent intentTemp = new Intent();
        intentTemp.setClass(aty, StartLiveActivity.class);
        intentTemp.putExtra("liveId", liveId);
        intentTemp.putExtra("streamId", streamId);
        intentTemp.putExtra("userId", ownerId);
        intentTemp.putExtra("liveRoomId", groupId);
        intentTemp.putExtra("pub_url", "URL:" + rtmpPublishUrl);
        aty.startActivity(intentTemp);
    }

    /**
     * 打开直播界面
     */
    public static void createLiveDetailsIntent(final Activity aty, final String liveId, final String streamId, final String groupId, final String ownerId, String rtmpLiveUrls, final boolean isDisConnect) {
        // Opens the viewer screen with the play URL under videoPath; disconnect is true only from
        // judge's streamStatus branch and false on every success path.
        Intent intentTemp = new Intent();
        intentTemp.setClass(aty, LiveDetailsActivity.class);
        intentTemp.putExtra("liveId", liveId);
        intentTemp.putExtra("streamId", streamId);
        intentTemp.putExtra("userId", ownerId);
        intentTemp.putExtra("liveRoomId", groupId);
        intentTemp.putExtra("videoPath", rtmpLiveUrls);
        intentTemp.putExtra("disconnect", isDisConnect);
        aty.startActivity(intentTemp);
    }
}
