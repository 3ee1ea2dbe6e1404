/*
 * Displays one campaign order and lets either the buyer or the shop act on it. launche passes the
 * order id and an isShop flag as extras. initView reads them, binds every view and then calls
 * loadData, which fetches the order into mOrderDetailBean and hands it to initData. initData fills
 * the campaign, code, refund, order and seller sections and sets which buttons are visible from
 * the order status and isShop. Clicks go through one onClick switch. Calling the seller passes
 * through a permission check, and shop decisions go through toProcessOrder, which posts a new
 * status and then reloads the screen.
 */
package com.telbera.meshequ.activity.order;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.campaign.CampaignPayActivity;
import com.telbera.meshequ.activity.campaign.ReportActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.ImageHorizontalAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.OrderDetailBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

/**
 * The activity registers itself as the click listener for the campaign card, the action texts, the
 * shop buttons and the seller row, so the switch in onClick tells them apart by view id.
 */
public class OrderDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions in openCallDialog and matched again in
     * onRequestPermissionsResult; both sides read this one field, so changing it keeps them in
     * step.
     */
    public static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 100;
    /**
     * Callers must supply the order id; isShop true opens the seller's view, with refund and
     * complaint decision buttons and without the buyer's pay, comment and help actions.
     */
    public static void launche(Context ctx, String orderId, boolean isShop) {
        Intent intent = new Intent();
        intent.setClass(ctx, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId) ;
        intent.putExtra("isShop", isShop);
        ctx.startActivity(intent);
    }

    private LinearLayout campaign_layout;
    private ImageView  iv_campaign ;
    private TextView tv_campaign_name , tv_campaign_des , tv_campaign_price ;
    private LinearLayout code_layout ;
    /**
     * Built the first time showCallDialog runs and kept, so later calls reuse the same dialog
     * instead of creating a new one.
     */
    private TipDialog callDlg ;
    private TextView tv_code ;
    private ImageView iv_code ;

    private TextView tv_pay,tv_comment,tv_camplain , tv_need_help ;
    private LinearLayout order_refund_layout ;
    private TextView tv_refund_amount , tv_refund_reason ;
    private RecyclerView horizon_listview ;
    private LinearLayout refuse_refund_reason_layout ;
    private TextView tv_refuse_refund_reason ;
    private LinearLayout camplain_reason_layout ;
    private TextView tv_camplain_reason ;
    private LinearLayout refuse_camplain_reason_layout ;
    private TextView tv_refuse_camplain_reason ;
    private LinearLayout option_refund_layout  ;
    private Button btn_agree_refund , btn_refuse_refund ;
    private LinearLayout option_camplain_layout ;
    private Button btn_agree_camplain ;

    private TextView tv_order_no, tv_order_time, tv_order_count, tv_order_amount, tv_order_status;

    private LinearLayout shop_info_layout;
    private ImageView iv_seller;
    private TextView tv_seller_name, tv_seller_mobile;

    /**
     * Read from the intent in initView with a default of false, so a launch without the extra is
     * treated as the buyer's view.
     */
    private boolean isShop = false ;

    /**
     * The empty default is replaced in initView by the intent extra, which is null if the caller
     * left it out; loadData sends it as the id parameter and toProcessOrder sends it as orderId.
     */
    private String orderId = "" ;
    /**
     * Null until loadData succeeds, and set again (possibly to null) on each later successful
     * response; every click path checks it and shows the connect-fail toast when it is missing.
     */
    private OrderDetailBean mOrderDetailBean ;

    /**
     * Fetched from the system service the first time any of the three long-press copy handlers
     * fires, then shared by all of them.
     */
    private ClipboardManager cmb ;

    /**
     * The extras must be read before loadData runs because buildParams reads orderId; loadData is
     * called last because initData writes to every view found here.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_detail);
        initSwipeBackView();
        orderId = getIntent().getStringExtra("orderId") ;
        isShop = getIntent().getBooleanExtra("isShop" , false);
        titleText("订单详情");
        // The report button needs a logged-in user and a loaded campaignOrder; it opens
        // ReportActivity with type 1 and the campaign id.
        setRightBtnImg01(R.drawable.icon_top_right_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkLogin(true)){
                    return;
                }
                if(mOrderDetailBean != null && mOrderDetailBean.campaignOrder != null){
                    ReportActivity.launche(OrderDetailActivity.this ,  1 ,
                            mOrderDetailBean.campaignOrder.campaignId);
                }else{
                    showToast(R.string.toast_connect_fail);
                }
            }
        });
        // The button starts hidden; initData shows it only once the order status is known.
        setRightBtnImg01(R.drawable.icon_top_right_report).setVisibility(View.GONE);

        campaign_layout = (LinearLayout) findViewById(R.id.campaign_layout);
        campaign_layout.setOnClickListener(this);
        iv_campaign = (ImageView) findViewById(R.id.iv_campaign);
        tv_campaign_name = (TextView) findViewById(R.id.tv_campaign_name);
        tv_campaign_des = (TextView) findViewById(R.id.tv_campaign_des);
        tv_campaign_price = (TextView) findViewById(R.id.tv_campaign_price);

        code_layout = (LinearLayout) findViewById(R.id.code_layout);
        tv_code = (TextView) findViewById(R.id.tv_code);
        iv_code = (ImageView) findViewById(R.id.iv_code);

        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_camplain = (TextView) findViewById(R.id.tv_camplain);
        tv_need_help = (TextView) findViewById(R.id.tv_need_help);
        tv_pay.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
        tv_camplain.setOnClickListener(this);
        tv_need_help.setOnClickListener(this);

        order_refund_layout = (LinearLayout) findViewById(R.id.order_refund_layout);
        tv_refund_amount = (TextView) findViewById(R.id.tv_refund_amount);
        tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason);
        horizon_listview = (RecyclerView) findViewById(R.id.horizon_listview);
        // Refund attachments scroll in a single horizontal row; setHasFixedSize tells the
        // RecyclerView that item changes will not change its own size.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizon_listview.setLayoutManager(mLayoutManager);
        horizon_listview.setHasFixedSize(true);

        refuse_refund_reason_layout = (LinearLayout) findViewById(R.id.refuse_refund_reason_layout);
        tv_refuse_refund_reason = (TextView) findViewById(R.id.tv_refuse_refund_reason);
        camplain_reason_layout = (LinearLayout) findViewById(R.id.camplain_reason_layout);
        tv_camplain_reason = (TextView) findViewById(R.id.tv_camplain_reason);
        refuse_camplain_reason_layout = (LinearLayout) findViewById(R.id.refuse_camplain_reason_layout);
        tv_refuse_camplain_reason = (TextView) findViewById(R.id.tv_refuse_camplain_reason);

        option_refund_layout = (LinearLayout) findViewById(R.id.option_refund_layout);
        btn_agree_refund = (Button) findViewById(R.id.btn_agree_refund);
        btn_refuse_refund = (Button) findViewById(R.id.btn_refuse_refund);
        option_camplain_layout = (LinearLayout) findViewById(R.id.option_camplain_layout);
        btn_agree_camplain = (Button) findViewById(R.id.btn_agree_camplain);
        btn_agree_refund.setOnClickListener(this);
        btn_refuse_refund.setOnClickListener(this);
        btn_agree_camplain.setOnClickListener(this);

        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_order_count = (TextView) findViewById(R.id.tv_order_count);
        tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);

        shop_info_layout = (LinearLayout) findViewById(R.id.shop_info_layout);
        iv_seller = (ImageView) findViewById(R.id.iv_seller);
        tv_seller_name = (TextView) findViewById(R.id.tv_seller_name);
        tv_seller_mobile = (TextView) findViewById(R.id.tv_seller_mobile);
        shop_info_layout.setOnClickListener(this);

        loadData();
    }

    /**
     * No method is called on the MyHttpRequest instance after it is created, so the request is
     * triggered by constructing it, with buildParams supplying the single id parameter.
     */
    private void loadData(){
        new MyHttpRequest(MyUrl.IP + "campaignOrderController.do?getOrderInfo"){

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                // A response that arrives after the activity began finishing is dropped, so views
                // of a closing screen are not filled. A successful reply whose obj fails to parse
                // sets mOrderDetailBean to null and skips initData, which leaves the old views in
                // place while clicks show the connect-fail toast.
                if (jsonIsSuccess(result) && !isFinishing() &&  jsonObjNotNull(result)) {
                    mOrderDetailBean = MyFunc.jsonParce(result.obj, OrderDetailBean.class);
                    if(mOrderDetailBean != null){
                        initData();
                    }
                }
            }

            // Network failure is silent here: the screen keeps whatever an earlier load displayed.
            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void buildParams() {
                addParam("id", orderId);
            }
        };
    }

    /**
     * Runs after every successful load, including the reload that follows toProcessOrder. Most
     * sections therefore set both VISIBLE and GONE so that a status change is reflected on screen.
     */
    private void initData(){
        if(mOrderDetailBean.campaign != null){
            MyFunc.displayImage("http://203.0.113.10:8080/" +  mOrderDetailBean.campaign.attachUrl1,
                    iv_campaign, R.drawable.default_loading_square_img);
            // Sizes the campaign picture as a square whose side is MyConstant.squareOneThirdWidth.
            iv_campaign.setLayoutParams(new LinearLayout.LayoutParams(MyConstant.squareOneThirdWidth, MyConstant.squareOneThirdWidth));

            tv_campaign_name.setText(mOrderDetailBean.campaign.name);
            tv_campaign_des.setText(mOrderDetailBean.campaign.content);
            tv_campaign_price.setText("￥"+mOrderDetailBean.campaign.campaignCost);
        }
        // Buyer-only branch. Example by status: 1 shows only pay, 4 only comment, and 8 only
        // complaint, while 0, 3, 6, 7, 9, 10 and 11 hide all three. Any other status, such as 2 or
        // 5, leaves the three views as they were before this call.
        if(mOrderDetailBean.campaignOrder != null && !isShop){
            tv_need_help.setVisibility(View.VISIBLE);
            if(mOrderDetailBean.campaignOrder.status == 0){
                 tv_pay.setVisibility(View.GONE);
                 tv_comment.setVisibility(View.GONE);
                 tv_camplain.setVisibility(View.GONE);
            }else if(mOrderDetailBean.campaignOrder.status == 1){
                tv_pay.setVisibility(View.VISIBLE);
                tv_comment.setVisibility(View.GONE);
                tv_camplain.setVisibility(View.GONE);
            }else if(mOrderDetailBean.campaignOrder.status == 3){
                tv_pay.setVisibility(View.GONE);
                tv_comment.setVisibility(View.GONE);
                tv_camplain.setVisibility(View.GONE);
            }else if(mOrderDetailBean.campaignOrder.status == 4){
                tv_pay.setVisibility(View.GONE);
                tv_comment.setVisibility(View.VISIBLE);
                tv_camplain.setVisibility(View.GONE);
            }else if(mOrderDetailBean.campaignOrder.status >= 6 && mOrderDetailBean.campaignOrder.status <= 11){
                if(mOrderDetailBean.campaignOrder.status == 8) {
                    tv_pay.setVisibility(View.GONE);
                    tv_comment.setVisibility(View.GONE);
                    tv_camplain.setVisibility(View.VISIBLE);
                }else {
                    tv_pay.setVisibility(View.GONE);
                    tv_comment.setVisibility(View.GONE);
                    tv_camplain.setVisibility(View.GONE);
                }
            }
        }
        // The code section appears only when the order carries a non-empty confirmCode; otherwise
        // the whole layout is hidden.
        if(mOrderDetailBean.campaignOrder != null && !TextUtils.isEmpty(mOrderDetailBean.campaignOrder.confirmCode)){
            code_layout.setVisibility(View.VISIBLE);
            tv_code.setText("验证码："+mOrderDetailBean.campaignOrder.confirmCode);
            // Returning true consumes the long press, whether or not anything was copied.
            tv_code.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!TextUtils.isEmpty(mOrderDetailBean.campaignOrder.confirmCode)){
                        if(cmb == null)
                        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if(cmb != null){
                            cmb.setText(mOrderDetailBean.campaignOrder.confirmCode);
                            showToast("复制验证码成功！");
                        }
                    }
                    return true;
                }
            });
            // The QR image encodes the server's consumer-code confirmation URL with confirmCode
            // appended. If encoding throws, only the image is hidden and the text code stays
            // visible.
            try {
                    Bitmap bm = BitmapUtils.createQRCode(MyUrl.IP +  "campaignOrderController.do?confirmConsumerCode" +
                            "&confirmCode=" + mOrderDetailBean.campaignOrder.confirmCode, BarcodeFormat.QR_CODE);
                    iv_code.setVisibility(View.VISIBLE);
                    iv_code.setImageBitmap(bm);

                } catch (WriterException e) {
                    e.printStackTrace();
                    iv_code.setVisibility(View.GONE);
                }
        }else{
            code_layout.setVisibility(View.GONE);
        }

        // Each of the three reason rows below is shown only when its string is non-empty, so a
        // refund with no rejection or complaint shows just the amount and reason.
        if(mOrderDetailBean.orderRefund != null){
            order_refund_layout.setVisibility(View.VISIBLE);

            tv_refund_amount.setText(mOrderDetailBean.orderRefund.amount);
            tv_refund_reason.setText(mOrderDetailBean.orderRefund.reason);

            if (!TextUtils.isEmpty(mOrderDetailBean.orderRefund.rejecteReason)){
                refuse_refund_reason_layout.setVisibility(View.VISIBLE) ;
                tv_refuse_refund_reason.setText(mOrderDetailBean.orderRefund.rejecteReason);
            }else{
                refuse_refund_reason_layout.setVisibility(View.GONE) ;
            }
            if (!TextUtils.isEmpty(mOrderDetailBean.orderRefund.complainReason)){
                camplain_reason_layout.setVisibility(View.VISIBLE) ;
                tv_camplain_reason.setText(mOrderDetailBean.orderRefund.complainReason);
            }else{
                camplain_reason_layout.setVisibility(View.GONE) ;
            }
            if (!TextUtils.isEmpty(mOrderDetailBean.orderRefund.rejecteComplainReasonreason)){
                refuse_camplain_reason_layout.setVisibility(View.VISIBLE) ;
                tv_refuse_camplain_reason.setText(mOrderDetailBean.orderRefund.rejecteComplainReasonreason);
            }else{
                refuse_camplain_reason_layout.setVisibility(View.GONE) ;
            }
            // Shop-only decision rows. At status 6 the shop sees the agree and refuse refund
            // buttons, and at status 9 the agree-complaint button; any other status hides both
            // rows.
            if(isShop && mOrderDetailBean.campaignOrder.status == 6){
                option_refund_layout.setVisibility(View.VISIBLE);
            }else{
                option_refund_layout.setVisibility(View.GONE);
            }
            if(isShop && mOrderDetailBean.campaignOrder.status == 9){
                option_camplain_layout.setVisibility(View.VISIBLE);
            }else{
                option_camplain_layout.setVisibility(View.GONE);
            }
            // The thumbnail row is hidden for a null or empty attachment list; otherwise it gets a
            // fresh adapter and a height equal to one third-width square.
            if(mOrderDetailBean.orderRefund.attachs != null && mOrderDetailBean.orderRefund.attachs.size() > 0) {
                horizon_listview.setVisibility(View.VISIBLE) ;
                // 创建Adapter，并指定布局
                ImageHorizontalAdapter mImageHorizontalAdapter = new ImageHorizontalAdapter(
                        OrderDetailActivity.this, mOrderDetailBean.orderRefund.attachs, R.drawable.default_loading_square_img);
                horizon_listview.setAdapter(mImageHorizontalAdapter);
                horizon_listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyConstant.squareOneThirdWidth));

            }else{
                horizon_listview.setVisibility(View.GONE) ;
            }
        }else{
            order_refund_layout.setVisibility(View.GONE);
        }

        // The report button is hidden in the shop's view and for statuses 0, 1 and 3. For example,
        // a buyer looking at a status 4 order sees it.
        if(mOrderDetailBean.campaignOrder != null){
            if((mOrderDetailBean.campaignOrder.status == 0 || mOrderDetailBean.campaignOrder.status == 1
                    || mOrderDetailBean.campaignOrder.status == 3 ||isShop  )){
                setRightBtnImg01(R.drawable.icon_top_right_report).setVisibility(View.GONE);
            }else{
                setRightBtnImg01(R.drawable.icon_top_right_report).setVisibility(View.VISIBLE);
            }
            tv_order_no.setText(mOrderDetailBean.campaignOrder.code);
            // Long-pressing the order number copies it, using the same lazily created clipboard as
            // the other copy handlers.
            tv_order_no.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!TextUtils.isEmpty(mOrderDetailBean.campaignOrder.code)){
                        if(cmb == null)
                            cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if(cmb != null){
                            cmb.setText(mOrderDetailBean.campaignOrder.code);
                            showToast("复制订单号成功！");
                        }
                    }
                    return true;
                }
            });
            // addTime is parsed with the given pattern, and the empty-string prefix turns whatever
            // FormatUtil.StringToDate returns into text through string concatenation.
            tv_order_time.setText(""+FormatUtil.StringToDate(mOrderDetailBean.campaignOrder.addTime,
                    "yyyy-MM-dd HH:mm:ss"));
            tv_order_count.setText(mOrderDetailBean.campaignOrder.campaignCount);
            tv_order_amount.setText("￥"+mOrderDetailBean.campaignOrder.amount);
            // OrderStatusUtil maps the numeric status to its display label.
            tv_order_status.setText(OrderStatusUtil.getStatus(mOrderDetailBean.campaignOrder.status));
        }

        // A long press on the seller row copies the mobile number, while a plain click is handled
        // in onClick and leads to a phone call.
        if(mOrderDetailBean.seller != null){
            MyFunc.displayImage("http://203.0.113.10:8080/" +  mOrderDetailBean.seller.avatarUrl,
                   iv_seller, R.drawable.default_user_bg_img);
            tv_seller_name.setText(mOrderDetailBean.seller.userName);
            tv_seller_mobile.setText(mOrderDetailBean.seller.mobile);
            shop_info_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!TextUtils.isEmpty(mOrderDetailBean.seller.mobile)){
                        if(cmb == null)
                            cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if(cmb != null){
                            cmb.setText(mOrderDetailBean.seller.mobile);
                            showToast("复制手机号码成功！");
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Checks shared by most branches: a login check where one exists, where a false result from
     * checkLogin(true) ends the click, and then a null check on the loaded bean, which falls back
     * to the connect-fail toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A loaded seller with an empty mobile does nothing and shows no toast; only a missing
            // bean or seller shows the toast.
            case R.id.shop_info_layout:
                if(mOrderDetailBean != null && mOrderDetailBean.seller != null){
                    if(!TextUtils.isEmpty(mOrderDetailBean.seller.mobile)){
                        openCallDialog();
                    }
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.tv_pay:
                if (!checkLogin(true)) {
                    return;
                }
                if(mOrderDetailBean != null && mOrderDetailBean.campaignOrder != null){
                    CampaignPayActivity.launche(this, mOrderDetailBean.campaignOrder);
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.tv_comment:
                if (!checkLogin(true)) {
                    return;
                }
                if(mOrderDetailBean != null && mOrderDetailBean.campaignOrder != null){
                    OrderCommentActivity.launche(this, mOrderDetailBean.campaignOrder);
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            // Opens the reply screen with type 1 and the order's own id from campaignOrder; unlike
            // pay and comment, no login check runs first.
            case R.id.tv_camplain:
                if(mOrderDetailBean != null && mOrderDetailBean.campaignOrder != null){
                    OrderReplyActivity.launche(this, 1, mOrderDetailBean.campaignOrder.id);
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            // The status change is sent only after the user confirms the dialog: agreeing to a
            // refund posts status 7 for this orderId.
            case R.id.btn_agree_refund:
                if (!checkLogin(true)) {
                    return;
                }
                if(mOrderDetailBean != null && mOrderDetailBean.campaignOrder != null){
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            toProcessOrder(orderId , 7);
                        }

                        @Override
                        public void cancelClick() {

                        }
                    }) .setTip("确定同意退款吗？") .show();
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            // Confirming the complaint dialog posts status 11 through the same toProcessOrder
            // path.
            case R.id.btn_agree_camplain:
                if (!checkLogin(true)) {
                    return;
                }
                if(mOrderDetailBean != null && mOrderDetailBean.campaignOrder != null){
                    new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            toProcessOrder(orderId , 11);
                        }

                        @Override
                        public void cancelClick() {

                        }
                    }) .setTip("确定同意该用户的申诉吗？") .show();
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            // Builds a FriendBean from the seller's id, name, avatar and user type and opens a
            // chat with it; a seller without an id gets the toast instead.
            case R.id.tv_need_help:
                if(mOrderDetailBean != null && mOrderDetailBean.seller != null){
                    if(!TextUtils.isEmpty(mOrderDetailBean.seller.id)){
                       FriendBean mFriendBean = new FriendBean();
                        mFriendBean.id = mOrderDetailBean.seller.id ;
                        mFriendBean.userName = mOrderDetailBean.seller.userName ;
                        mFriendBean.avatarUrl =mOrderDetailBean.seller.avatarUrl;
                        mFriendBean.userType = mOrderDetailBean.seller.userType ;
                            GoToFriendUtil.goToChat(OrderDetailActivity.this , mFriendBean);
                    }else{
                        showToast(R.string.toast_connect_fail);
                    }
                }else{
                    showToast(R.string.toast_connect_fail);
                }

                break;
            // Refusing opens the reply screen with type 0 and the orderId from the intent, not
            // campaignOrder.id.
            case R.id.btn_refuse_refund:
                if (!checkLogin(true)) {
                    return;
                }
                if(mOrderDetailBean != null && mOrderDetailBean.campaignOrder != null){
                    OrderReplyActivity.launche(this, 0, orderId);
                }else{
                    showToast(R.string.toast_connect_fail);
                }

                break;
            // Opens the ordered campaign's detail page, passing false as the last argument.
            case R.id.campaign_layout:
                if(mOrderDetailBean != null && mOrderDetailBean.campaign != null){
                    CampaignDetailActivity.launche(this, mOrderDetailBean.campaign.id ,   false);
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
        }
    }

    /**
     * Without CALL_PHONE, a confirm dialog comes first: OK asks the system for the permission, and
     * the answer arrives in onRequestPermissionsResult; Cancel shows a refusal toast. With the
     * permission already granted, the call confirmation shows at once.
     */
    private void openCallDialog() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            ActivityCompat.requestPermissions(OrderDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE},
                                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
                        }

                        @Override
                        public void cancelClick() {
                            showToast("你没有授予拨号权限，请求失败！");
                        }
                    })
                    .setTip("您没有授予拨号权限喔，进入设置？").show();
        } else {
            showCallDialog();
        }
    }

    /**
     * okClick checks the permission again because it can be revoked between the dialog showing and
     * the tap; without it the call is silently skipped. The tel: URI is built from seller.mobile.
     */
    private void showCallDialog() {
        if(callDlg == null){
            callDlg = new TipDialog(this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            if(mOrderDetailBean != null && mOrderDetailBean.seller != null){
                                if (ActivityCompat.checkSelfPermission(OrderDetailActivity.this,
                                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mOrderDetailBean.seller.mobile)));
                                }
                            }else{
                                showToast(R.string.toast_connect_fail);
                            }
                        }

                        @Override
                        public void cancelClick() {

                        }
                    });
            callDlg.setTip("确定进行拨打电话？");
        }
        // Showing a dialog on an activity that is finishing can fail, so the show is skipped then.
        if(!isFinishing()){
            callDlg.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the call-phone request is handled here. A grant leads back to the confirmation
        // dialog rather than dialing straight away.
        if(requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE){
            // an interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCallDialog() ;
            } else {
                showToast("你没有授予拨号权限，请求失败！");
            }
        }
    }

    /**
     * The orderId parameter shadows the field, and both callers pass the field. The progress
     * dialog cp is hidden in both the success and failure callbacks.
     */
    private void toProcessOrder(final String orderId , final int status){
        final CommitProgress cp = new CommitProgress(OrderDetailActivity.this , "正在连接") ;
        new MyHttpRequest(MyUrl.IP +  "orderRefundController.do?doOrderRefundApply"){

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                // On success the Update_Order broadcast lets other screens refresh their order
                // lists, and loadData reloads this one. For example, after status 7 is accepted, a
                // reload reporting status 7 is no longer 6, so initData hides the refund buttons.
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Update_Order);
                    OrderDetailActivity.this.sendBroadcast(intent);
                    loadData();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("orderId", orderId);
                // The int status is sent as its decimal text, for example "7" or "11".
                addParam("status", ""+status);
            }
        };
    }
}
