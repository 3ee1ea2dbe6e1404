/*
 * Shows the detail page of one shared item, picked by the "shareId" and "shareType" intent extras.
 * initView binds the views and registers listeners, then asks the server for the item's details. A
 * successful response is stored in mShareData, and refreshMainUI fills the banner, author, price,
 * bottom buttons and comment list from it. Most click handlers do nothing until mShareData is set.
 * The collect button sends its own request and flips the local flag when it succeeds. Both
 * requests send the same "id" and "type" parameters, with the type string taken from
 * getShareStrByType.
 */
package com.telbera.meshequ.activity.jshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.photoview.image.ImagePagerActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.JShareCommentsAdapter;
import com.telbera.meshequ.bean.BannerInfo;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JCommentBean;
import com.telbera.meshequ.bean.JShareBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;
import com.telbera.meshequ.view.banner.ImageCycleView;
import com.telbera.meshequ.view.other.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享详情
 */
public class JShareMainDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = JShareMainDetailActivity.class.getClass().getSimpleName();
    /**
     * Holds this activity so bannerClick can launch the image pager from the cycle-view listener.
     */
    private Context ctx;
    private ImageButton bar_left_ib;
    private TextView bar_right_tv;
    private TextView tv_jshare_detail_collect;
    private TextView tv_jshare_detail_share;
    private TextView tv_jshare_detail_buy;
    private LinearLayout ll_jshare_detail_banner;
    private ImageCycleView scview_jshare_detail_banner;
    private ImageView iv_jshare_detail_banner;
    private CircleImageView iv_jshare_detail_author;
    private ImageView iv_jshare_detail_author_flag;
    private ImageView iv_jshare_detail_author_sex;
    private TextView tv_jshare_detail_author;
    private TextView tv_jshare_detail_chat;
    private TextView tv_jshare_detail_title;
    private TextView tv_jshare_detail_price;
    private TextView tv_original_price;
    private TextView tv_jshare_detail_time;
    private TextView tv_jshare_detail_addr;
    private TextView tv_jshare_detail_tag;
    private TextView tv_jshare_detail_way;
    private TextView tv_jshare_detail_location;
    private TextView tv_jshare_detail_desc;
    private TextView tv_jshare_detail_comment;
    private MyListView listview_comments;
    private JShareCommentsAdapter mCommentAdapter;
    private TextView bar_title_tv;
    private CommitProgress cp;
    /**
     * The adapter is given this same list instance, so refreshMainUI clears and refills it in
     * place and then calls notifyDataSetChanged instead of creating a new adapter.
     */
    private List<JCommentBean> mDataComment4Show = new ArrayList<JCommentBean>();
    /**
     * Built from the item's non-empty attachment URLs by refreshBannerUI; bannerClick reads it
     * again to collect the images for the pager.
     */
    private ArrayList<BannerInfo> listBanner = new ArrayList<BannerInfo>();
    /**
     * Numeric category from the intent, 0 if absent. It decides which sections and buttons are
     * shown and which "type" string the requests send.
     */
    private int shareType = 0;
    private String shareId = "";
    /**
     * Stays null until a detail response with a non-empty id arrives; click handlers check it to
     * ignore taps made before loading finishes.
     */
    private JShareBean mShareData;

    @Override
    protected void initView() {
        // The layout must be set before findViews, because every findViewById call depends on it.
        setContentView(R.layout.activity_jshare_main_detail);
        ctx = this;
        // Both extras are read before loadDetailData runs, because its buildParams sends shareId
        // and the type string derived from shareType.
        shareId = getIntent().getStringExtra("shareId");
        shareType = getIntent().getIntExtra("shareType", 0);
        findViews();
        setViews();
        loadDetailData();
    }

    private void findViews() {
        bar_title_tv = (TextView) findViewById(R.id.bar_title_tv);
        bar_title_tv.setText("详情");

        bar_left_ib = (ImageButton) this.findViewById(R.id.bar_left_ib);
        bar_left_ib.setVisibility(View.VISIBLE);
        bar_left_ib.setImageResource(R.drawable.icon_back);

        bar_right_tv = (TextView) this.findViewById(R.id.bar_right_tv);
        // INVISIBLE keeps the button's space in the title bar but hides it; onClick has no case
        // for this id, so a tap falls through to default.
        bar_right_tv.setVisibility(View.INVISIBLE);
        bar_right_tv.setText("更多");

        tv_jshare_detail_share = (TextView) findViewById(R.id.tv_jshare_detail_share);
        tv_jshare_detail_collect = (TextView) findViewById(R.id.tv_jshare_detail_collect);
        tv_jshare_detail_buy = (TextView) findViewById(R.id.tv_jshare_detail_buy);

        ll_jshare_detail_banner = (LinearLayout) findViewById(R.id.ll_jshare_detail_banner);
        scview_jshare_detail_banner = (ImageCycleView) findViewById(R.id.scview_jshare_detail_banner);
        iv_jshare_detail_banner = (ImageView) findViewById(R.id.iv_jshare_detail_banner);
        // -1 is MATCH_PARENT, so the banner container fills the width, and its height comes from
        // MyConstant.bannerHeight.
        ll_jshare_detail_banner.setLayoutParams(new LinearLayout.LayoutParams(-1, MyConstant.bannerHeight));

        iv_jshare_detail_author = (CircleImageView) findViewById(R.id.iv_jshare_detail_author);
        iv_jshare_detail_author_flag = (ImageView) findViewById(R.id.iv_jshare_detail_author_flag);
        iv_jshare_detail_author_sex = (ImageView) findViewById(R.id.iv_jshare_detail_author_sex);
        tv_jshare_detail_author = (TextView) findViewById(R.id.tv_jshare_detail_author);
        tv_jshare_detail_chat = (TextView) findViewById(R.id.tv_jshare_detail_chat);
        tv_jshare_detail_title = (TextView) findViewById(R.id.tv_jshare_detail_title);
        tv_jshare_detail_price = (TextView) findViewById(R.id.tv_jshare_detail_price);
        tv_original_price = (TextView) findViewById(R.id.tv_original_price);
        tv_jshare_detail_time = (TextView) findViewById(R.id.tv_jshare_detail_time);
        tv_jshare_detail_addr = (TextView) findViewById(R.id.tv_jshare_detail_addr);
        tv_jshare_detail_tag = (TextView) findViewById(R.id.tv_jshare_detail_tag);
        tv_jshare_detail_way = (TextView) findViewById(R.id.tv_jshare_detail_way);
        tv_jshare_detail_location = (TextView) findViewById(R.id.tv_jshare_detail_location);
        tv_jshare_detail_desc = (TextView) findViewById(R.id.tv_jshare_detail_desc);
        tv_jshare_detail_comment = (TextView) findViewById(R.id.tv_jshare_detail_comment);
        listview_comments = (MyListView) findViewById(R.id.listview_comments);
    }

    private void setViews() {
        bar_right_tv.setOnClickListener(this);
        bar_left_ib.setOnClickListener(this);
        iv_jshare_detail_banner.setOnClickListener(this);
        tv_jshare_detail_share.setOnClickListener(this);
        tv_jshare_detail_collect.setOnClickListener(this);
        tv_jshare_detail_buy.setOnClickListener(this);
        tv_jshare_detail_chat.setOnClickListener(this);
        iv_jshare_detail_author.setOnClickListener(this);
        tv_jshare_detail_author.setOnClickListener(this);
        tv_jshare_detail_addr.setOnClickListener(this);
        tv_jshare_detail_comment.setOnClickListener(this);
        tv_jshare_detail_desc.setOnClickListener(this);
        tv_jshare_detail_location.setOnClickListener(this);

        // The comment list starts empty and is filled only after the detail response arrives.
        mCommentAdapter = new JShareCommentsAdapter(this, mDataComment4Show,true);
        listview_comments.setAdapter(mCommentAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_ib:
                finish();
                break;
            case R.id.tv_jshare_detail_share:
                if (mShareData!=null){
                    // The share card uses the item name as title, "from <userName>'s share" as
                    // text, and a report URL built from the item id, the item type and the stored
                    // recommend code, plus the app's share logo. For example, id "a1" and type 2
                    // give "...reportServiceMain&id=a1&type=2&code=<code>".
                    ShareBean share=new ShareBean(mShareData.name,"来自"+mShareData.userName+"的分享",
                            MyUrl.IP+"serviceMainController.do?reportServiceMain&id="+mShareData.id+"&type="+mShareData.type+"&code="+
                                    PrefereUtil.getString(PrefereUtil.RECOMMENDCODE),R.drawable.ic_logo_share);
                    ShareUtil.share(this,share);
                }
                break;
            case R.id.tv_jshare_detail_collect:
                if (mShareData != null) {
                    collectData();
                }
                break;
            case R.id.tv_jshare_detail_buy:
                // Buying is allowed only after loading and only when status is 0;
                // refreshBottomLayout labels status 1 as sold out and 2 as taken off the shelf.
                // The login check runs next, and the order screen gets the intent's shareId, not
                // mShareData.id.
                if (mShareData != null&&mShareData.status==0) {
                    if (checkLogin(false)) {
                        JOrderConfirmActivity.launche(this, shareId);
                    }
                }
                break;
            case R.id.iv_jshare_detail_banner:
                // The single static banner image always opens the pager at position 0; the cycle
                // view passes its own position through mAdCycleViewListener.
                bannerClick(0);
                break;
            case R.id.iv_jshare_detail_author:
            // Tapping the avatar or the author name opens the same author profile, using userId
            // and userType.
            case R.id.tv_jshare_detail_author:
                if (mShareData != null) {
                    GoToFriendUtil.goToDetail(this, mShareData.userId, mShareData.userType);
                }
                break;
            case R.id.tv_jshare_detail_chat:
                if (mShareData != null) {
                    // Copies the author fields of the loaded item into a new FriendBean so the
                    // chat screen can open without loading the friend again.
                    FriendBean mFriendBean = new FriendBean();
                    mFriendBean.id = mShareData.userId;
                    mFriendBean.userName = mShareData.userName;
                    mFriendBean.avatarUrl = mShareData.userAvatarUrl;
                    mFriendBean.userType = mShareData.userType;
                    GoToFriendUtil.goToChat(this, mFriendBean);
                }
                break;
            case R.id.tv_jshare_detail_addr:
                if (mShareData == null) {

                }
                break;
            case R.id.tv_jshare_detail_location:
                // Login is checked before the data; a logged-in user tapping before the details
                // have loaded gets the connection-failure toast.
                if (checkLogin(false)) {
                    if (mShareData != null) {
                        JShareMapActivity.launche(this, mShareData);
                    } else {
                        showToast(R.string.toast_connect_fail);
                    }
                }
                break;
            case R.id.tv_jshare_detail_desc:
                if (mShareData != null) {
                    // The description opens a web content page only when the item has non-empty
                    // content; otherwise the tap does nothing.
                    if (!StringUtil.isEmpty(mShareData.content)) {
                        Intent intent = new Intent(this, JShareContentWebActivity.class);
                        intent.putExtra("content", mShareData.content);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_jshare_detail_comment:
                if (mShareData != null) {
                    // The comments screen gets the shareId from the intent and the type from the
                    // loaded item, which is numeric like shareType.
                    Intent intent = new Intent(this, JShareMainCommentsActivity.class);
                    intent.putExtra("shareId", shareId);
                    intent.putExtra("shareType", mShareData.type);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从服务器获取详情数据
     */
    private void loadDetailData() {
        // A new progress dialog is created for each request; both callbacks hide it before doing
        // anything else.
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "serviceController.do?getServiceDetails") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                // 解析
                JsonResult result = MyFunc.jsonParce(resultStr,JsonResult.class);
                // The detail object is taken from the wrapper's obj field and parsed again as a
                // JShareBean.
                JShareBean data=MyFunc.jsonParce(result.obj, JShareBean.class);
                // A parsed bean without an id counts as a failure. The screen shows a toast and
                // closes rather than show empty fields.
                if (data != null&&!StringUtil.isEmpty(data.id)) {
                    mShareData = data;
                    refreshMainUI();
                } else {
                    showToast("获取数据失败");
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
                // A network failure also closes the activity, since the page has nothing to show
                // without the details.
                finish();
            }

            @Override
            public void buildParams() {
                addParam("id", shareId);
                // Sends the string form of shareType; for example 4 becomes "activity" and 8
                // becomes "seekhelp".
                addParam("type", getShareStrByType());
            }
        };
    }


    /**
     * 刷新UI
     */
    private void refreshMainUI() {
        if (mShareData != null) {
            // Banner and bottom buttons are refreshed first; the rest of the method fills the
            // author, text, price and comment sections.
            refreshBannerUI();
            refreshBottomLayout();

            // The comment list is replaced only when the server returns at least one comment; an
            // empty or missing list leaves the current rows unchanged.
            if(mShareData.serviceComment!=null&&mShareData.serviceComment.size()>0){
                mDataComment4Show.clear();
                mDataComment4Show.addAll(mShareData.serviceComment);
                mCommentAdapter.notifyDataSetChanged();
            }

            // userAvatarUrl is used as a relative path appended to a fixed image host; the default
            // user image is shown until it loads or if it fails.
            MyFunc.displayImage("http://203.0.113.10:8081/" + mShareData.userAvatarUrl, iv_jshare_detail_author, R.drawable.default_user_bg_img);

            // 0为个人、1为达人、2为商家
            iv_jshare_detail_author_flag.setVisibility(View.GONE);
            switch (mShareData.userType) {
                case 0:
                    break;
                case 1:
                    iv_jshare_detail_author_flag.setVisibility(View.VISIBLE);
                    iv_jshare_detail_author_flag.setImageResource(R.drawable.ic_jshare_auth_talent);
                    break;
                case 2:
                    iv_jshare_detail_author_flag.setVisibility(View.VISIBLE);
                    iv_jshare_detail_author_flag.setImageResource(R.drawable.ic_jshare_auth_shop);
                    break;
            }

            // The female icon is the default, so only userSex 0 switches to the male icon; 1 and
            // any unlisted value show female.
            iv_jshare_detail_author_sex.setImageResource(R.drawable.ic_jshare_sex_female);
            switch (mShareData.userSex) {
                case 0:
                    iv_jshare_detail_author_sex.setImageResource(R.drawable.ic_jshare_sex_male);
                    break;
                case 1:
                    iv_jshare_detail_author_sex.setImageResource(R.drawable.ic_jshare_sex_female);
                    break;
            }

            // Concatenating with "" turns a null field into the text "null" instead of throwing.
            tv_jshare_detail_author.setText(""+mShareData.userName);
            tv_jshare_detail_title.setText(""+mShareData.name);
            tv_jshare_detail_location.setText(""+mShareData.address);

            tv_jshare_detail_tag.setText("标签：" + mShareData.tag);

            // Time and place start hidden and are shown only for shareType 4.
            tv_jshare_detail_time.setVisibility(View.GONE);
            tv_jshare_detail_addr.setVisibility(View.GONE);
            // 活动类型显示时间和地点
            if (shareType == 4) {
                tv_jshare_detail_time.setVisibility(View.VISIBLE);
                tv_jshare_detail_addr.setVisibility(View.VISIBLE);
                try {
                    // Both dates are formatted as "yyyy-MM-dd HH:mm" and joined with "--". If
                    // formatting throws, the catch hides tv_jshare_detail_time and leaves
                    // tv_jshare_detail_addr visible with its previous text.
                    tv_jshare_detail_addr.setText("活动时间：" + FormatUtil.StringToDate(mShareData.startDate,"yyyy-MM-dd HH:mm") + "--" + FormatUtil.StringToDate(mShareData.endDate,"yyyy-MM-dd HH:mm"));
                } catch (Exception e) {
                    tv_jshare_detail_time.setVisibility(View.GONE);
                }
                tv_jshare_detail_time.setText("活动地点：" + mShareData.activityPlace);
            }

            // Price, original price and service mode start hidden; only shareType 0, 2, 3 and 4
            // show them, so 1 and 8 keep them hidden.
            tv_jshare_detail_price.setVisibility(View.GONE);
            tv_original_price.setVisibility(View.GONE);
            tv_jshare_detail_way.setVisibility(View.GONE);
            // 这些类型显示服务方式和价格
            switch (shareType) {
                case 0:
                case 2:
                case 3:
                case 4:
                    tv_jshare_detail_way.setVisibility(View.VISIBLE);
                    // onlineService 1 means online; any other value shows in-person service.
                    if (mShareData.onlineService == 1) {
                        tv_jshare_detail_way.setText("服务方式：线上服务");
                    } else {
                        tv_jshare_detail_way.setText("服务方式：当面服务");
                    }

                    tv_original_price.setVisibility(View.VISIBLE);
                    // With isDiscount 1, the original-price view shows price struck through and
                    // the main price view shows costPrice; for example price 100 and costPrice 80
                    // give a struck "￥100" next to "￥80". setFlags replaces all of that paint's
                    // flags with the strike-through flag alone.
                    if (mShareData.isDiscount == 1) {
                        tv_jshare_detail_price.setVisibility(View.VISIBLE);
                        tv_original_price.setText("￥" + mShareData.price);
                        tv_jshare_detail_price.setText("￥" + mShareData.costPrice);
                        tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        tv_jshare_detail_price.setVisibility(View.GONE);
                        tv_original_price.setText("￥" + mShareData.price);
                    }
                    break;
            }

            // Shows the commentNum reported by the server, not the size of the list shown below.
            tv_jshare_detail_comment.setText("查看评论  (" + mShareData.commentNum + ")");
        }
    }

    private void refreshBottomLayout() {
        if (mShareData != null) {
            // isCollect 1 means already collected, so the button offers to cancel; any other value
            // offers to collect.
            if (mShareData.isCollect == 1) {
                tv_jshare_detail_collect.setText("取消收藏");
            } else {
                tv_jshare_detail_collect.setText("收藏");
            }

            // Status 1 and 2 get a grey background with a "sold out" or "off the shelf" label. Any
            // other status gets the "join now" label on a yellow background. The text colour is
            // the same grey in all three cases.
            if (mShareData.status == 1) {
                tv_jshare_detail_buy.setText("已卖光了");
                tv_jshare_detail_buy.setTextColor(Color.parseColor("#666666"));
                tv_jshare_detail_buy.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else if (mShareData.status == 2) {
                tv_jshare_detail_buy.setText("已下架");
                tv_jshare_detail_buy.setTextColor(Color.parseColor("#666666"));
                tv_jshare_detail_buy.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else {
                tv_jshare_detail_buy.setText("马上参与");
                tv_jshare_detail_buy.setTextColor(Color.parseColor("#666666"));
                tv_jshare_detail_buy.setBackgroundColor(Color.parseColor("#f0cb70"));
            }

            // The buy button starts hidden. For types 0, 2, 3 and 4 it appears only when the
            // author's userId is not null and differs from the stored USERID, so users never see
            // it on their own items. Type 8 only changes the label, and the button stays hidden.
            tv_jshare_detail_buy.setVisibility(View.GONE);
            switch (shareType) {
                case 0:
                case 2:
                case 3:
                case 4:
                    if (mShareData.userId != null && !mShareData.userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
                        tv_jshare_detail_buy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 8:
                    if (mShareData.status == 1) {
                        tv_jshare_detail_buy.setText("已结束");
                    } else {
                        tv_jshare_detail_buy.setText("马上帮助");
                    }
                    break;
            }
        }
    }

    /**
     * 刷新轮播界面UI
     */
    private void refreshBannerUI() {
        // The list is rebuilt from scratch on every refresh, so old banner entries never carry
        // over.
        listBanner.clear();
        List<String> attachList = mShareData.getAttachUrls();
        if (attachList != null && attachList.size() > 0) {
            for (int i = 0; i < attachList.size(); i++) {
                // Blank attachment URLs are skipped, and each entry is tagged with the current
                // shareType as a string.
                if (!StringUtil.isEmpty(attachList.get(i))) {
                    BannerInfo info = new BannerInfo();
                    info.type = "" + shareType;
                    info.logo = attachList.get(i);
                    listBanner.add(info);
                }
            }
        }

        // One image goes to the static view with the fixed host prefix. Several images go to the
        // cycle view. None shows the default banner drawable, and then a banner tap does nothing
        // because bannerClick needs a non-empty list.
        if (listBanner.size() > 0) {
            if (listBanner.size() == 1) {
                scview_jshare_detail_banner.setVisibility(View.GONE);
                iv_jshare_detail_banner.setVisibility(View.VISIBLE);
                MyFunc.displayImage("http://203.0.113.10:8081/" + listBanner.get(0).logo, iv_jshare_detail_banner, R.drawable.jshare_bg_banner);
            } else {
                scview_jshare_detail_banner.setVisibility(View.VISIBLE);
                iv_jshare_detail_banner.setVisibility(View.GONE);
                scview_jshare_detail_banner.setImageResources(listBanner, mAdCycleViewListener);
            }
        } else {
            scview_jshare_detail_banner.setVisibility(View.GONE);
            iv_jshare_detail_banner.setVisibility(View.VISIBLE);
            iv_jshare_detail_banner.setImageResource(R.drawable.default_banner);
        }
    }

    /**
     * Cycle-view taps are forwarded to bannerClick with their position. The image URL is loaded as
     * the view supplies it, with no host prefix added here.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(BannerInfo info, int position, View imageView) {
            bannerClick(position);
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            MyFunc.displayImage(imageURL, imageView, R.drawable.default_banner);
        }
    };

    /**
     * 收藏
     */
    private void collectData() {
        // The endpoint depends on the current state: isCollect 1 calls the cancel endpoint, any
        // other value calls save. Both send the same id and type parameters.
        cp = new CommitProgress(this, "正在连接");
        String httpHost=MyUrl.IP + "serviceMainController.do?saveServiceCollect";
        if(mShareData.isCollect==1){
            httpHost=MyUrl.IP + "serviceMainController.do?cancelServiceCollect";
        }
        new MyHttpRequest(httpHost) {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                // 解析
                JsonResult result = MyFunc.jsonParce(resultStr,JsonResult.class);
                // On success only the local flag and label are flipped, with no reload. On a false
                // success flag, the state stays as it was and a toast is shown.
                if (result.success) {
                    if(mShareData.isCollect==1){
                        mShareData.isCollect=0;
                        tv_jshare_detail_collect.setText("收藏");
                    } else {
                        mShareData.isCollect=1;
                        tv_jshare_detail_collect.setText("取消收藏");
                    }
                } else {
                    showToast(R.string.toast_connect_fail);
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("id", shareId);
                addParam("type", getShareStrByType());
            }
        };
    }

    /**
     * Maps the numeric category to the string the server expects; a value without a case, such as
     * 5, falls back to "share".
     */
    private String getShareStrByType() {
        String shareStr = "share";
        switch (shareType) {
            case 0:
                shareStr = "share";
                break;
            case 1:
                shareStr = "publiship";
                break;
            case 2:
                shareStr = "skill";
                break;
            case 3:
                shareStr = "commodity";
                break;
            case 4:
                shareStr = "activity";
                break;
            case 8:
                shareStr = "seekhelp";
                break;
        }
        return shareStr;
    }

    /**
     * 轮播Banner点击
     *
     */
    private void bannerClick(int pos) {
        // Gathers the non-empty logos in banner order and opens the pager at pos. The logos are
        // passed as stored, without the host prefix the static view adds.
        if (listBanner.size() > 0) {
            List<String> attachs = new ArrayList<String>();
            for (int i = 0; i < listBanner.size(); i++) {
                if (!StringUtil.isEmpty(listBanner.get(i).logo)) {
                    String attUrl = listBanner.get(i).logo;
                    attachs.add(attUrl);
                }
            }
            if (attachs.size() > 0) {
                ImagePagerActivity.launche(ctx, pos, attachs);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; System.gc only asks the runtime to collect garbage and does
        // not force it.
        System.gc();
    }
}
