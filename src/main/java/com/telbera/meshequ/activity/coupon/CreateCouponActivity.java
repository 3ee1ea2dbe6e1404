/*
 * Collects a merchant's coupon details in a form, validates them and posts them to the server's
 * saveCoupon endpoint. initView binds the views and wires listeners whose visibility changes
 * decide which fields apply: the radio group shows one of three amount sections, one toggle hides
 * the quantity row, and another shows the campaign picker row. onClick opens a date-time popup for
 * the start or end time, records which one in selectTimeFlag, and handles the popup's confirm
 * button. onActivityResult turns the picked campaigns into a comma-separated id string. addPublish
 * later reads the same visibility states to validate and to choose the parameters sent, and on
 * success broadcasts a coupon update and finishes.
 */
package com.telbera.meshequ.activity.coupon;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.datepicker.util.DateDisposeYmdHmUtil;
import com.example.datepicker.view.DatePopupWindow;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 商家发布优惠券
 */
public class CreateCouponActivity extends SwipeBackActivity implements View.OnClickListener{
    /**
     * Request code passed to startActivityForResult for the campaign picker; onActivityResult only
     * acts on a result that carries this code together with RESULT_OK.
     */
    public static final int REQUEST_SELECT_CAMPAIGN = 11;

    /**
     * Section containers whose visibility is the state addPublish reads: the visible amount
     * section decides the coupon type sent, and a visible quantity row selects the validation
     * branch that checks the quantity.
     */
    private LinearLayout full_reduct_amount_layout,coupon_amount_layout,coupon_discount_layout,coupon_number_layout,
    start_time_layout,end_time_layout,select_campaign_layout;
    /**
     * The start and end TextViews hold the chosen times as text; that text is what validation
     * checks for emptiness, what the end-time check parses, and what is sent.
     */
    private TextView tv_start_time,tv_end_time,tv_select_campaign;
    private RadioGroup radioGroup;
    private ToggleButton tb_direct_to_user,tb_assign_campaign;
    private Button btn_publish;

    private EditText et_coupon_name,et_coupon_amount,et_coupon_discount,et_full_amount,et_reduct_amount,
    et_coupon_number,et_coupon_des;

    /**
     * Progress dialog created just before each request and hidden in both the success and failure
     * callbacks.
     */
    private CommitProgress cp;

    /**
     * Read by the tv_ok branch of onClick to decide which TextView receives the picked time and
     * which comparison applies.
     */
    private int selectTimeFlag = 1;// 1开始时间 2结束时间
    /**
     * Most recently created date popup, replaced on every tap of a time row and checked for
     * isShowing before a confirm click is handled.
     */
    private DatePopupWindow popupWindow_date_ymdhm;
    /**
     * Shared helper whose ymdHmTime field carries the time string: it is seeded from the tapped
     * TextView before the popup opens and read as the picked value on confirm, so both time rows
     * share one slot.
     */
    private DateDisposeYmdHmUtil mYmdHmUtil = new DateDisposeYmdHmUtil(this);
    /**
     * Comma-separated ids of the chosen campaigns, built in onActivityResult and sent only while
     * the campaign toggle is on; for example, campaigns with ids 4 and 9 give "4,9".
     */
    private String campaignId = "";
    /**
     * Last list returned by the campaign picker, passed back into the picker as an extra on the
     * next launch.
     */
    private List<Campaign> mNewSelectCampaignList = new ArrayList<>();

    @Override
    protected void initView() {
        // setContentView has to run before the findViewById calls below, which find nothing
        // without an inflated layout.
        setContentView(R.layout.activity_create_coupon);
        initSwipeBackView();
        titleText("创建优惠券");

        et_coupon_name = (EditText) findViewById(R.id.et_coupon_name);
        et_coupon_amount = (EditText) findViewById(R.id.et_coupon_amount);
        et_coupon_discount = (EditText) findViewById(R.id.et_coupon_discount);
        et_full_amount = (EditText) findViewById(R.id.et_full_amount);
        et_reduct_amount = (EditText) findViewById(R.id.et_reduct_amount);
        et_coupon_number = (EditText) findViewById(R.id.et_coupon_number);
        et_coupon_des = (EditText) findViewById(R.id.et_coupon_des);

        // Only the discount field gets the watcher that trims input to at most two decimal places.
        et_coupon_discount.addTextChangedListener(mTextWatcher);

        coupon_amount_layout = (LinearLayout) findViewById(R.id.coupon_amount_layout);
        coupon_discount_layout = (LinearLayout) findViewById(R.id.coupon_discount_layout);
        full_reduct_amount_layout = (LinearLayout) findViewById(R.id.full_reduct_amount_layout);
        coupon_number_layout = (LinearLayout) findViewById(R.id.coupon_number_layout);
        start_time_layout = (LinearLayout) findViewById(R.id.start_time_layout);
        end_time_layout = (LinearLayout) findViewById(R.id.end_time_layout);
        select_campaign_layout = (LinearLayout) findViewById(R.id.select_campaign_layout);

        // The activity itself handles these row clicks; onClick dispatches on the view id.
        start_time_layout.setOnClickListener(this);
        end_time_layout.setOnClickListener(this);
        select_campaign_layout.setOnClickListener(this);

        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_select_campaign = (TextView) findViewById(R.id.tv_select_campaign);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tb_direct_to_user = (ToggleButton) findViewById(R.id.tb_direct_to_user);
        tb_assign_campaign = (ToggleButton) findViewById(R.id.tb_assign_campaign);
        btn_publish = (Button) findViewById(R.id.btn_publish);

        btn_publish.setOnClickListener(this);

        // Shows exactly one of the three amount sections for the checked button, and any other id
        // leaves visibility unchanged; addPublish infers the coupon type from the visible section,
        // so the three branches have to stay mutually exclusive.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rd1){
                    coupon_amount_layout.setVisibility(View.VISIBLE);
                    coupon_discount_layout.setVisibility(View.GONE);
                    full_reduct_amount_layout.setVisibility(View.GONE);
                }else if(checkedId == R.id.rd2){
                    coupon_amount_layout.setVisibility(View.GONE);
                    coupon_discount_layout.setVisibility(View.VISIBLE);
                    full_reduct_amount_layout.setVisibility(View.GONE);
                }else if(checkedId == R.id.rd3){
                    coupon_amount_layout.setVisibility(View.GONE);
                    coupon_discount_layout.setVisibility(View.GONE);
                    full_reduct_amount_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // When the coupon goes straight to users the quantity row is hidden, which also switches
        // addPublish to the branch that skips the quantity check.
        tb_direct_to_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    coupon_number_layout.setVisibility(View.GONE);
                }else {
                    coupon_number_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The campaign row shows only while the toggle is on; turning it off keeps campaignId, but
        // buildParams sends an empty id whenever the toggle is off.
        tb_assign_campaign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    select_campaign_layout.setVisibility(View.VISIBLE);
                }else {
                    select_campaign_layout.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Handles clicks from the rows, the publish button and the popup's tv_ok button, because
        // each popup is built with this activity passed as a listener.
        switch (v.getId()){
            case R.id.start_time_layout:
                // Opening the time picker is gated on checkLogin(true).
                if(checkLogin(true)){

                    selectTimeFlag = 1;
                    // Seeding the helper with the current start text lets the picker open at the
                    // previously chosen time.
                    mYmdHmUtil.ymdHmTime = tv_start_time.getText().toString();
                    // Current date parts as unpadded strings, with the month shifted from
                    // Calendar's zero-based value; for example 9:07 gives hour "9" and minute "7".
                    // They are used when no earlier value can be read.
                    Calendar c = Calendar.getInstance();
                    String curYear = c.get(Calendar.YEAR)+"";
                    String curMonth = (c.get(Calendar.MONTH) + 1)+"";
                    String curDate = c.get(Calendar.DATE)+"";
                    String curHour = c.get(Calendar.HOUR_OF_DAY)+"";
                    String curMinute = c.get(Calendar.MINUTE)+"";

                    if(TextUtils.isEmpty(mYmdHmUtil.ymdHmTime)){
                        popupWindow_date_ymdhm = new DatePopupWindow(
                                this,
                                mYmdHmUtil.getDataPickYmdHm(curYear, curMonth, curDate, curHour, curMinute),this);
                        // Shown at the bottom of the view found as R.id.root, horizontally
                        // centred.
                        popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }else {
                        // Only text with three dash-separated parts, a space and a colon is split:
                        // year and month come from the first two parts, day from before the space,
                        // and hour and minute from either side of the colon.
                        if((mYmdHmUtil.ymdHmTime.split("-").length ==3)&&(
                                (mYmdHmUtil.ymdHmTime.indexOf(" "))!=-1)&&
                                (mYmdHmUtil.ymdHmTime.indexOf(":")!=-1)
                                ){
                            popupWindow_date_ymdhm = new DatePopupWindow(
                                    this,mYmdHmUtil.getDataPickYmdHm(mYmdHmUtil.ymdHmTime.split("-")[0],
                                    mYmdHmUtil.ymdHmTime.split("-")[1],
                                    mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[0],
                                    mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[1].split(":")[0],
                                    mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[1].split(":")[1]),this);
                            popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }else {
                            // Any other text falls back to opening the picker at the current time.
                            popupWindow_date_ymdhm = new DatePopupWindow(
                                    this,mYmdHmUtil.getDataPickYmdHm(curYear, curMonth, curDate, curHour, curMinute),this);
                            popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                }
                break;

            case R.id.end_time_layout:
                if(checkLogin(true)){
                    // The end time can only be picked once a start time exists, since confirming
                    // it parses and compares against the start text.
                    if(TextUtils.isEmpty(tv_start_time.getText().toString())){
                        showToast("请先选择开始时间");
                    }else {

                        selectTimeFlag = 2;
                        // Same seeding as for the start time, but from the end text, so reopening
                        // shows the last chosen end.
                        mYmdHmUtil.ymdHmTime = tv_end_time.getText().toString();
                        Calendar c = Calendar.getInstance();
                        String curYear = c.get(Calendar.YEAR)+"";
                        String curMonth = (c.get(Calendar.MONTH) + 1)+"";
                        String curDate = c.get(Calendar.DATE)+"";
                        String curHour = c.get(Calendar.HOUR_OF_DAY)+"";
                        String curMinute = c.get(Calendar.MINUTE)+"";

                        if(TextUtils.isEmpty(mYmdHmUtil.ymdHmTime)){
                            popupWindow_date_ymdhm = new DatePopupWindow(
                                    this,
                                    mYmdHmUtil.getDataPickYmdHm(curYear, curMonth, curDate, curHour, curMinute),this);
                            popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }else {
                            if((mYmdHmUtil.ymdHmTime.split("-").length ==3)&&(
                                    (mYmdHmUtil.ymdHmTime.indexOf(" "))!=-1)&&
                                    (mYmdHmUtil.ymdHmTime.indexOf(":")!=-1)
                                    ){
                                popupWindow_date_ymdhm = new DatePopupWindow(
                                        this,mYmdHmUtil.getDataPickYmdHm(mYmdHmUtil.ymdHmTime.split("-")[0],
                                        mYmdHmUtil.ymdHmTime.split("-")[1],
                                        mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[0],
                                        mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[1].split(":")[0],
                                        mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[1].split(":")[1]),this);
                                popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root),
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }else {
                                popupWindow_date_ymdhm = new DatePopupWindow(
                                        this,mYmdHmUtil.getDataPickYmdHm(curYear, curMonth, curDate, curHour, curMinute),this);
                                popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root),
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }
                    }
                }
                break;

            case R.id.select_campaign_layout:
                // Passes the previous selection to the picker as a Serializable extra; the
                // ArrayList the field starts as is Serializable.
                startActivityForResult(new Intent(this,SelectCampaignActivity.class)
                        .putExtra("mNewSelectCampaignList", (Serializable) mNewSelectCampaignList),REQUEST_SELECT_CAMPAIGN);
                break;

            case R.id.btn_publish:
                addPublish();
                break;

            // Confirm button inside the date popup; it acts only while the popup is showing and
            // routes by selectTimeFlag.
            case R.id.tv_ok:
                if(popupWindow_date_ymdhm!=null && popupWindow_date_ymdhm.isShowing()){
                    if(selectTimeFlag == 1){
                        Calendar c = Calendar.getInstance();
                        String curYear = c.get(Calendar.YEAR)+"";
                        String curMonth = (c.get(Calendar.MONTH) + 1)+"";
                        String curDate = c.get(Calendar.DATE)+"";
                        String curHour = c.get(Calendar.HOUR_OF_DAY)+"";
                        String curMinute = c.get(Calendar.MINUTE)+"";
                        // Rebuilds "now" in the same year-month-day hour:minute shape so both
                        // strings parse with one pattern; numeric fields parse without zero
                        // padding, so "3" reads as the same month as "03".
                        String curTime = curYear+"-"+curMonth+"-"+curDate+" "+curHour+":"+curMinute;

                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date d1 = sdf.parse(curTime);
                            Date d2 = sdf.parse(mYmdHmUtil.ymdHmTime);
                            // Seconds are absent from both values, so a start in the current
                            // minute compares equal and is accepted, as is any later one. Clearing
                            // the end time afterwards forces it to be re-picked against the new
                            // start.
                            if (d2.after(d1)||d2.compareTo(d1) == 0){
                                popupWindow_date_ymdhm.dismiss();
                                tv_start_time.setText(mYmdHmUtil.ymdHmTime);
                                tv_end_time.setText("");
                            }else {
                                showToast("开始时间要大于现在时间哦");
                            }
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                    }else if(selectTimeFlag == 2){

                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date d1 = sdf.parse(tv_start_time.getText().toString());
                            Date d2 = sdf.parse(mYmdHmUtil.ymdHmTime);
                            // The end has to be strictly after the start; an equal minute is
                            // refused with a toast and the popup stays open.
                            if (d2.after(d1)){
                                popupWindow_date_ymdhm.dismiss();
                                tv_end_time.setText(mYmdHmUtil.ymdHmTime);
                            }else {
                                showToast("结束时间要大于开始时间哦");
                            }
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    // 折扣最多保留两位小数
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Reads a snapshot of the text before any deletion, so the indices below refer to that
            // string and not to s after an earlier delete.
            String temp = et_coupon_discount.getText().toString();

            if(temp.indexOf(".")!=-1){
                // A leading dot removes the dot and everything after it; for example ".5" becomes
                // empty.
                if(temp.indexOf(".")==0){//此时以 "." 开头
                    s.delete(temp.indexOf("."), temp.length());
                    return;
                }

                // 统计 "." 出现的次数
                int dotCount = 0;
                // Counts dots by searching from just past each match; for example "0.5." gives
                // two.
                int posDot = 0;
                while (true) {
                    posDot = temp.indexOf(".", posDot);
                    if (posDot < 0) {
                        break;
                    }
                    posDot += ".".length();
                    dotCount++;
                }

                if(dotCount>1){
                    // Removes the last dot, one character; for example "0.5." becomes "0.5".
                    s.delete(temp.lastIndexOf("."),temp.lastIndexOf(".")+1);
                }

                // Keeps at most two digits after the first dot: in "0.855" the dot is at index 1,
                // so text longer than 4 characters is cut from index 4, giving "0.85". Each delete
                // changes the Editable, which fires this watcher again with the new text.
                if (s.length() > (temp.indexOf(".") + 3)) {
                    s.delete(temp.indexOf(".") + 3, temp.length());
                }
            }
        }

    };

    /**
     * Formats epoch milliseconds as a seconds-precision string; DateFormat.format accepts the Long
     * because it takes any Number.
     */
    public static String getStringDate(Long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * 发布优惠券
     */
    private void addPublish(){
        // Checks run in order and stop at the first failure with a toast: name, the fields of
        // whichever amount section is visible, quantity when its row shows, start, end, campaign,
        // then description; the request is built only when all pass.
        if(TextUtils.isEmpty(et_coupon_name.getText().toString())){
            showToast("请输入优惠券名称");
        }else {
            if(coupon_amount_layout.getVisibility() == View.VISIBLE){
                if(TextUtils.isEmpty(et_coupon_amount.getText().toString())){
                    showToast("请输入优惠金额");
                    return;
                }
            }else if(coupon_discount_layout.getVisibility() == View.VISIBLE){
                if(TextUtils.isEmpty(et_coupon_discount.getText().toString())){
                    showToast("请输入优惠折扣");
                    return;
                }else {
                    // A discount is entered as a fraction below 1, such as 0.85; a value of 1 or
                    // more clears the field and stops.
                    if(Double.parseDouble(et_coupon_discount.getText().toString())>=1){
                        et_coupon_discount.setText("");
                        showToast("请输入正确的优惠折扣");
                        return;
                    }
                }
            }else if(full_reduct_amount_layout.getVisibility() == View.VISIBLE){
                if(TextUtils.isEmpty(et_full_amount.getText().toString())){
                    showToast("请输入满减金额");
                    return;
                }
                if(TextUtils.isEmpty(et_reduct_amount.getText().toString())){
                    showToast("请输入优惠金额");
                    return;
                }
            }

            // Quantity is checked only while its row is visible, that is while the direct-to-user
            // toggle is off; the rest of the chain is repeated in the else branch below.
            if(coupon_number_layout.getVisibility() == View.VISIBLE){
                if(TextUtils.isEmpty(et_coupon_number.getText().toString())){
                    showToast("请输入优惠券发布数量");
                }else {
                    if(TextUtils.isEmpty(tv_start_time.getText().toString())){
                        showToast("请选择开始时间");
                    }else if(TextUtils.isEmpty(tv_end_time.getText().toString())){
                        showToast("请选择结束时间");
                    }else if(tb_assign_campaign.isChecked()&&TextUtils.isEmpty(tv_select_campaign.getText().toString())){
                        showToast("请选择参与优惠券的活动");
                    }else {
                        if(TextUtils.isEmpty(et_coupon_des.getText().toString())){
                            showToast("请输入优惠券描述");
                        }else {

                            // Constructing the anonymous MyHttpRequest with the endpoint is the
                            // only step taken here; onSuccess, onFailure and buildParams are its
                            // callbacks.
                            cp = new CommitProgress(CreateCouponActivity.this, "正在连接");
                            new MyHttpRequest(MyUrl.IP+"couponController.do?saveCoupon"){
                                @Override
                                public void onSuccess(String resultStr) {
                                    cp.hide();
                                    // The reply is parsed into a JsonResult and its message shown;
                                    // on success the Update_Coupon action is broadcast and the
                                    // activity finishes.
                                    JsonResult result = MyFunc.jsonParce(resultStr,JsonResult.class);
                                    jsonShowMsg(result);
                                    if(jsonIsSuccess(result)){
                                        Intent intent = new Intent();
                                        intent.setAction(BroadcastConstant.Update_Coupon);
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
                                    addParam("title",et_coupon_name.getText().toString());
                                    // moneyType follows the visible amount section: money, rebate,
                                    // or minus, and minus also sends the full amount as
                                    // totalAmount.
                                    if(coupon_amount_layout.getVisibility() == View.VISIBLE){
                                        addParam("moneyType","money");
                                        addParam("amount",et_coupon_amount.getText().toString());
                                    }else if(coupon_discount_layout.getVisibility() == View.VISIBLE){
                                        addParam("moneyType","rebate");
                                        addParam("amount", et_coupon_discount.getText().toString());
                                    }else if(full_reduct_amount_layout.getVisibility() == View.VISIBLE){
                                        addParam("moneyType","minus");
                                        addParam("totalAmount",et_full_amount.getText().toString());
                                        addParam("amount",et_reduct_amount.getText().toString());
                                    }
                                    addParam("publishAccount",et_coupon_number.getText().toString());
                                    // Times are held to the minute, so ":00" adds a seconds field;
                                    // a start ending in "14:30" is sent ending in "14:30:00".
                                    addParam("startTime",tv_start_time.getText().toString()+":00");
                                    addParam("endTime",tv_end_time.getText().toString()+":00");
                                    addParam("type","businessCoupon");
                                    addParam("campaignId",tb_assign_campaign.isChecked()?campaignId:"");
                                    // "send" when the direct-to-user toggle is on, "snatch"
                                    // otherwise.
                                    addParam("obtainType",tb_direct_to_user.isChecked()?"send":"snatch");
                                    // The description goes through EmojiUtil.str2Unicode before it
                                    // is sent.
                                    addParam("content",EmojiUtil.str2Unicode(et_coupon_des.getText().toString()));
                                }
                            };
                    		}
                	}
                }
            }else {
                // Direct-to-user path: the same checks as above without the quantity.
                if(TextUtils.isEmpty(tv_start_time.getText().toString())){
                    showToast("请选择开始时间");
                }else if(TextUtils.isEmpty(tv_end_time.getText().toString())){
                    showToast("请选择结束时间");
                }else if(tb_assign_campaign.isChecked()&&TextUtils.isEmpty(tv_select_campaign.getText().toString())){
                    showToast("请选择参与优惠券的活动");
                }else {
                    if(TextUtils.isEmpty(et_coupon_des.getText().toString())){
                        showToast("请输入优惠券描述");
                    }else {

                        cp = new CommitProgress(CreateCouponActivity.this, "正在连接");
                        // Same request as in the branch above; a change to its parameters or
                        // callbacks has to be made in both places.
                        new MyHttpRequest(MyUrl.IP+"couponController.do?saveCoupon"){
                            @Override
                            public void onSuccess(String resultStr) {
                                cp.hide();
                                JsonResult result = MyFunc.jsonParce(resultStr,JsonResult.class);
                                jsonShowMsg(result);
                                if(jsonIsSuccess(result)){
                                    Intent intent = new Intent();
                                    intent.setAction(BroadcastConstant.Update_Coupon);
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
                                addParam("title",et_coupon_name.getText().toString());
                                if(coupon_amount_layout.getVisibility() == View.VISIBLE){
                                    addParam("moneyType","money");
                                    addParam("amount",et_coupon_amount.getText().toString());
                                }else if(coupon_discount_layout.getVisibility() == View.VISIBLE){
                                    addParam("moneyType","rebate");
                                    addParam("amount", et_coupon_discount.getText().toString());
                                }else if(full_reduct_amount_layout.getVisibility() == View.VISIBLE){
                                    addParam("moneyType","minus");
                                    addParam("totalAmount",et_full_amount.getText().toString());
                                    addParam("amount",et_reduct_amount.getText().toString());
                                }
                                // publishAccount is added in both branches, so here, with the row
                                // hidden, it carries whatever text the quantity field holds.
                                addParam("publishAccount",et_coupon_number.getText().toString());
                                addParam("startTime",tv_start_time.getText().toString()+":00");
                                addParam("endTime",tv_end_time.getText().toString()+":00");
                                addParam("type","businessCoupon");
                                addParam("campaignId",tb_assign_campaign.isChecked()?campaignId:"");
                                addParam("obtainType",tb_direct_to_user.isChecked()?"send":"snatch");
                                addParam("content",EmojiUtil.str2Unicode(et_coupon_des.getText().toString()));
                            }
                        };
                    }
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code leaves the previous selection and campaignId
        // unchanged.
        if(requestCode == REQUEST_SELECT_CAMPAIGN && resultCode == RESULT_OK){
            mNewSelectCampaignList = (List<Campaign>) data.getSerializableExtra("mCampaignList");
            if(mNewSelectCampaignList != null){

                String ids = "";
                for(int i=0;i<mNewSelectCampaignList.size();i++){
                    // Each id is prefixed with a comma and the first comma is stripped afterwards:
                    // ids 4 and 9 build ",4,9" and then "4,9"; an empty list leaves "".
                    ids = ids +","+ mNewSelectCampaignList.get(i).id;
                }

                if(!TextUtils.isEmpty(ids)){
                    ids = ids.substring(1);
                }

                // Two or more campaigns show the first name with the count, one shows its name,
                // and an empty list clears the label, which the publish check then treats as no
                // campaign chosen.
                if(mNewSelectCampaignList.size()>=2){
                    tv_select_campaign.setText(mNewSelectCampaignList.get(0).name+"等 "+mNewSelectCampaignList.size()+"个活动");
                }else if(mNewSelectCampaignList.size() ==1){
                    tv_select_campaign.setText(mNewSelectCampaignList.get(0).name);
                }else {
                    tv_select_campaign.setText("");
                }

                campaignId = ids;
            }else {
                // A missing list extra resets both the label and the ids.
                tv_select_campaign.setText("");
                campaignId = "";
            }
        }
    }
}
