/*
 * Shows one group's profile, member grid and paged activity list, and lets the signed-in user act
 * on the group according to their role. Each resume fetches group info (loadData), caches it
 * locally and renders it (initData), which sets the isOwner, isAdmin and isGroupMember flags.
 * Those flags decide which rows are editable, which more-menu actions appear and which placeholder
 * items join the member grid. The first successful info load also starts the campaign list, which
 * then pages through pull-to-refresh and is patched by a broadcast receiver. Owner edits (logo
 * upload, labels, name, description) and role changes all end by reloading group info.
 */
package com.telbera.meshequ.activity.group;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.database.GroupProvider;
import com.hyphenate.easeui.database.GroupSqlBean;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.campaign.ReportActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.map.GroupCampaignMapActivity;
import com.telbera.meshequ.adapter.CampaignAdapter;
import com.telbera.meshequ.adapter.CustomMultiChoiceDialog;
import com.telbera.meshequ.adapter.GroupMemberAdapter;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.CategoryData;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.GroupDetailBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.SelectPicDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.dialog.TipImgDialog;
import com.telbera.meshequ.popupwindow.GroupMorePopupWindow;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.util.UploadUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles its own row clicks and the more-menu actions, so every tap funnels into the single
 * onClick switch below.
 */
public class GroupDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Refetches group info on every resume, not only the first, so the header and role flags
     * reflect changes made while the activity was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Top-right "more" button; it starts hidden and initData shows it only for owners, admins or
     * members of a group other than the stored main group.
     */
    private ImageButton title_right;
    /**
     * Registered in initView and unregistered in onDestroy; the two must stay paired, since
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private Receiver mReceiver;
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
    //接收消息广播
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only Main_Update_Campaign is added to the filter, so this check is the sole dispatch
            // path for the receiver.
            if(intent.getAction().equals(BroadcastConstant.Main_Update_Campaign)){
                updateAllCampgignData(intent);
            }
        }
    }
    /**
     * An empty or missing "id" extra means reload the whole list from page 1; a present id hands
     * that id, its "option" extra and the list views to UpdateItemDataUtil to patch one campaign
     * in place.
     */
    private void updateAllCampgignData(Intent intent){
        String id = intent.getStringExtra("id");
        String option = intent.getStringExtra("option");
        // Resetting page_campaign before loading makes loadCampaignData clear mCampaignList
        // instead of appending a duplicate page.
        if(TextUtils.isEmpty(id)){
            page_campaign = 1;
            loadCampaignData();
        }else{
            UpdateItemDataUtil.updateItemCampaignData(id,option,mCampaignList,mCampaignAdapter,listview_data_layout_campaign,null_data_layout_campaign);
        }
    }
    /**
     * Builds the views, wires listeners and registers the receiver; no data is loaded here because
     * onResume, which follows, calls loadData.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_detail);
        initSwipeBackView();
        title_right = setRightBtnImg01(R.drawable.icon_top_right_more);
        title_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // checkLogin(false) gates the menu, so a signed-out user gets no popup at all.
                if(checkLogin(false)){
                    if(mGroupMorePopupWindow != null){
                        mGroupMorePopupWindow.dismiss();
                    }
                    // The popup is rebuilt on each tap so it receives the current isOwner and
                    // isAdmin, which can change after a reload; any earlier popup is dismissed
                    // first to avoid stacking two.
                    mGroupMorePopupWindow = new GroupMorePopupWindow(GroupDetailActivity.this,isOwner,isAdmin,GroupDetailActivity.this);
                    mGroupMorePopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });

        // Stays hidden until initData has confirmed that the user belongs to the group.
        title_right.setVisibility(View.GONE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Main_Update_Campaign);
        mReceiver = new Receiver();
        // The receiver lives as long as the activity, which is why onDestroy unregisters it.
        registerReceiver(mReceiver,intentFilter);

        // groupId from the intent is the key sent to getGroupInfo; isLookCampaign asks initData to
        // scroll past the header on the first load.
        groupId = getIntent().getStringExtra("groupId");
        isLookCampaign = getIntent().getBooleanExtra("isLookCampaign",false);
        group_info_layout = (LinearLayout)findViewById(R.id.group_info_layout);

        iv_icon = (ImageView)findViewById(R.id.iv_icon);
        tv_member_count = (TextView)findViewById(R.id.tv_member_count);
        tv_create_time = (TextView)findViewById(R.id.tv_create_time);
        tv_campaign_count = (TextView)findViewById(R.id.tv_campaign_count);

        iv_head = (ImageView)findViewById(R.id.iv_head);
        tv_group_owner_name = (TextView)findViewById(R.id.tv_group_owner_name);
        tv_group_owner_des = (TextView)findViewById(R.id.tv_group_owner_des);

        tv_group_name = (TextView)findViewById(R.id.tv_group_name);
        tv_group_des = (TextView)findViewById(R.id.tv_group_des);
        tv_group_member = (TextView)findViewById(R.id.tv_group_member);
        tv_group_location = (TextView)findViewById(R.id.tv_group_location);
        tv_group_label = (TextView)findViewById(R.id.tv_group_label);

        iv_name_right = (ImageView)findViewById(R.id.iv_name_right);
        iv_des_right = (ImageView)findViewById(R.id.iv_des_right);
        iv_label_right = (ImageView)findViewById(R.id.iv_label_right);

        group_owner_layout = (LinearLayout)findViewById(R.id.group_owner_layout);
        group_name_layout = (LinearLayout)findViewById(R.id.group_name_layout);
        group_qr_code_layout = (LinearLayout)findViewById(R.id.group_qr_code_layout);
        group_des_layout = (LinearLayout)findViewById(R.id.group_des_layout);
        group_member_layout = (LinearLayout)findViewById(R.id.group_member_layout);
        group_address_line = findViewById(R.id.group_address_line);
        group_address_layout = (LinearLayout)findViewById(R.id.group_address_layout);
        group_label_layout = (LinearLayout)findViewById(R.id.group_label_layout);

        gv_member = (MyGridView)findViewById(R.id.gv_member);
        group_qr_code_layout.setOnClickListener(this);
        group_member_layout.setOnClickListener(this);
        group_owner_layout.setOnClickListener(this);
        group_address_layout.setOnClickListener(this);

        option_layout = (LinearLayout)findViewById(R.id.option_layout);
        option_layout.setOnClickListener(this);

        listview_data_layout_campaign = (MyListView)findViewById(R.id.listview_data_layout);
        null_data_layout_campaign  = (LinearLayout)findViewById(R.id.null_data_layout);
        iv_null_data = (ImageView)findViewById(R.id.iv_null_data);
        // The empty-list picture gets full width and the banner height from MyConstant.
        iv_null_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,MyConstant.bannerHeight));
        listview_data_layout_campaign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mCampaignList directly, which is valid because the adapter is
                // built on that same list object.
                CampaignDetailActivity.launche(GroupDetailActivity.this,mCampaignList.get(position).id,false);
            }
        });
        pull_refresh_scrollview_campaign = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
        //下拉刷新和上拉加载
        pull_refresh_scrollview_campaign.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {
            //上下加载对外接口
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView){
                // A header pull (pull down) restarts at page 1 and also reloads group info; a
                // footer pull asks for the next page using the current page_campaign.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        page_campaign = 1;
                        loadCampaignData();
                        loadData();
                    } else {
                        // Without a network no request runs, so the refresh indicator is completed
                        // here or it would keep spinning.
                        pull_refresh_scrollview_campaign.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        loadCampaignData();
                    } else {
                        pull_refresh_scrollview_campaign.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });
    }
    /**
     * Fetches group info by the intent's groupId; no call is made on the MyHttpRequest after
     * constructing it, and buildParams supplies the single parameter.
     */
    private void loadData(){
        new MyHttpRequest(MyUrl.IP+"groupController.do?getGroupInfo") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result =  MyFunc.jsonParce(resultStr, JsonResult.class);
                // Needs a success status, an activity still alive and a non-null obj before
                // parsing; any failing check shows the server's message instead.
                if(jsonIsSuccess(result) && isFinishing() == false && jsonObjNotNull(result)){
                    mGroupDetailBean  =  MyFunc.jsonParce(result.obj, GroupDetailBean.class);
                    if(mGroupDetailBean!=null && mGroupDetailBean.groupInfo != null){
                        //数据库 缓存群名称和群id
                        GroupSqlBean mGroupSqlBean = new GroupSqlBean();
                        mGroupSqlBean.setId(mGroupDetailBean.groupInfo.id);
                        mGroupSqlBean.setGroupId(mGroupDetailBean.groupInfo.groupId);
                        mGroupSqlBean.setGroupName(mGroupDetailBean.groupInfo.groupName);
                        mGroupSqlBean.setLogo(mGroupDetailBean.groupInfo.logo);
                        GroupProvider.saveOrUpdate(mGroupSqlBean);

                        // initData runs before firstLoadCampaign is cleared, which is what lets
                        // initData see the first load and trigger the scroll to the campaign list.
                        initData();
                        // Campaigns load automatically only once, after the first successful info
                        // load with a non-empty id; later resumes refresh just the header, and
                        // paging is left to pull-to-refresh.
                        if(firstLoadCampaign== true && TextUtils.isEmpty(mGroupDetailBean.groupInfo.id)==false){
                            firstLoadCampaign = false;
                            page_campaign = 1;
                            loadCampaignData();
                        }
                    }
                }else{
                    jsonShowMsg(result);
                }
            }
            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }
            @Override
            public void buildParams() {
                addParam("groupId", groupId);
            }
        };
    }
    private void loadCampaignData(){
        // Campaigns are keyed by groupInfo.id, so nothing is requested until group info has
        // arrived with that id.
        if(mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null && TextUtils.isEmpty(mGroupDetailBean.groupInfo.id) == false){
            new MyHttpRequest(MyUrl.IP + "campaignController.do?getGroupCampaignList") {
                @Override
                public void onSuccess(String resultStr) {
                    // Completed first, so the pull indicator stops on every response path below.
                    pull_refresh_scrollview_campaign.onRefreshComplete();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    // A finishing activity or a null obj is treated as "no data": on page 2 or
                    // later a no-more-data toast appears, while on page 1 the list is swapped for
                    // the empty placeholder.
                    if (isFinishing() || jsonObjNotNull(result) == false) {
                        if(page_campaign>=2){
                            showToast("没有更多数据了");
                        }else {
                            listview_data_layout_campaign.setVisibility(View.GONE);
                            null_data_layout_campaign.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Campaign[] datas = MyFunc.jsonParce(result.obj, Campaign[].class);
                        ArrayList<Campaign> mCampaignListTemp = new ArrayList<>();
                        if (datas != null && datas.length > 0) {
                            mCampaignListTemp.addAll(Arrays.asList(datas));
                        }
                        if (mCampaignListTemp != null && mCampaignListTemp.size() > 0) {
                            listview_data_layout_campaign.setVisibility(View.VISIBLE);
                            null_data_layout_campaign.setVisibility(View.GONE);
                            // Page 1 replaces the list, later pages append; for example the first
                            // load fetches pageNo 1, gets 10 items and moves page_campaign to 2,
                            // so the next footer pull asks for pageNo 2.
                            if (page_campaign == 1) {
                                mCampaignList.clear();
                            }
                            // The page only advances when items arrived, so an empty later page
                            // leaves the counter where it is and the next pull retries the same
                            // page.
                            page_campaign++;
                            mCampaignList.addAll(mCampaignListTemp);
                            // The adapter is created once around mCampaignList; afterwards only
                            // notifyDataSetChanged is needed because the same list object is
                            // mutated.
                            if (mCampaignAdapter == null) {
                                mCampaignAdapter = new CampaignAdapter(GroupDetailActivity.this, mCampaignList, false);
                                listview_data_layout_campaign.setAdapter(mCampaignAdapter);
                            } else {
                                mCampaignAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Same rule as above for an empty array: a later empty page just
                            // toasts and keeps the items already shown.
                            if(page_campaign>=2){
                                showToast("没有更多数据了");
                            }else {
                                listview_data_layout_campaign.setVisibility(View.GONE);
                                null_data_layout_campaign.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    pull_refresh_scrollview_campaign.onRefreshComplete();
                    showToast(R.string.toast_connect_fail);
                }

                @Override
                public void buildParams() {
                    // buildParams reads page_campaign when the request is built, so the value must
                    // be set before loadCampaignData is called; the page size is fixed at 10.
                    addParam("groupId", mGroupDetailBean.groupInfo.id);
                    addParam("pageNo", page_campaign + "");
                    addParam("pageSize", "10");
                }
            };
        }else{
            // Without group info there is nothing to load, but the pull indicator still has to be
            // completed.
            pull_refresh_scrollview_campaign.onRefreshComplete();
        }
    }
    /**
     * Renders mGroupDetailBean and recomputes the user's role, then derives visibility and click
     * wiring from it; it runs after every successful info load, so each step must also undo what
     * an earlier run set.
     */
    private void initData(){
        titleText(mGroupDetailBean.groupInfo.groupName);
        // The logo path from the server is relative and is prefixed with the server base before
        // display; the default group image covers load failures.
        MyFunc.displayImage("http://203.0.113.10:8080/" + mGroupDetailBean.groupInfo.logo, iv_icon, R.drawable.default_group_bg_img);
        tv_member_count.setText("成员：" + mGroupDetailBean.groupInfo.userCount);
        // The creation date is shown only when addTime is present, formatted by
        // FormatUtil.StringToDate with the yyyy-MM-dd pattern.
        if(!TextUtils.isEmpty(mGroupDetailBean.groupInfo.addTime)){
            tv_create_time.setText("成立日期：" + FormatUtil.StringToDate(mGroupDetailBean.groupInfo.addTime, "yyyy-MM-dd"));
        }
        tv_campaign_count.setText("累积活动次数：" + mGroupDetailBean.groupInfo.campaignCount);
        tv_group_name.setText(mGroupDetailBean.groupInfo.groupName);
        tv_group_des.setText(mGroupDetailBean.groupInfo.description);
        // The address row and its divider are hidden both for an empty value and for the literal
        // text "null" coming from the server.
        if(!TextUtils.isEmpty(mGroupDetailBean.groupInfo.lonlaAddr) && !mGroupDetailBean.groupInfo.lonlaAddr.equals("null")){
            group_address_line.setVisibility(View.VISIBLE);
            group_address_layout.setVisibility(View.VISIBLE);
            tv_group_location.setText(mGroupDetailBean.groupInfo.lonlaAddr);
        }else{
            group_address_line.setVisibility(View.GONE);
            group_address_layout.setVisibility(View.GONE);
        }
        tv_group_label.setText(mGroupDetailBean.groupInfo.biaoqian);
        MyFunc.displayImage("http://203.0.113.10:8080/" + mGroupDetailBean.ownerAvatar, iv_head, R.drawable.default_user_bg_img);
        tv_group_owner_name.setText(mGroupDetailBean.ownerUserName);
        tv_group_owner_des.setText(mGroupDetailBean.ownerSignature);
        //只有群主可以修改群信息
        if(mGroupDetailBean.groupInfo.ownerId.equals(PrefereUtil.getString(PrefereUtil.USERID))){
            isOwner = true;
            iv_icon.setOnClickListener(this);
            group_name_layout.setOnClickListener(this);
            group_des_layout.setOnClickListener(this);
            group_label_layout.setOnClickListener(this);
            iv_name_right.setVisibility(View.VISIBLE);
            iv_des_right.setVisibility(View.VISIBLE);
            iv_label_right.setVisibility(View.VISIBLE);
        }else{
            isOwner = false;
            // Listeners are cleared explicitly because initData reruns after an ownership
            // transfer, and a former owner must lose the edit handlers set by an earlier run.
            iv_icon.setOnClickListener(null);
            group_name_layout.setOnClickListener(null);
            group_des_layout.setOnClickListener(null);
            group_label_layout.setOnClickListener(null);
            iv_name_right.setVisibility(View.GONE);
            iv_des_right.setVisibility(View.GONE);
            iv_label_right.setVisibility(View.GONE);
        }
        // Scans the member list for the current user; a match marks membership and takes isAdmin
        // from that entry's isGroupAdmin.
        if(mGroupDetailBean.userList != null){
            for (int i = 0; i < mGroupDetailBean.userList.size(); i++) {
                if(mGroupDetailBean.userList.get(i).id.equals(PrefereUtil.getString(PrefereUtil.USERID))){
                    isGroupMember = true;
                    if(mGroupDetailBean.userList.get(i).isGroupAdmin){
                        isAdmin = true;
                    }else{
                        isAdmin = false;
                    }
                }
            }
        }
        // Outsiders get neither the more button nor option_layout; otherwise option_layout is
        // shown and the more button too, unless groupId equals the stored MAIN_GROUP_ID.
        if(!isOwner && !isAdmin && !isGroupMember){
            title_right.setVisibility(View.GONE);
            option_layout.setVisibility(View.GONE);
        }else{
            if(!groupId.equals(PrefereUtil.getString(PrefereUtil.MAIN_GROUP_ID))){
                title_right.setVisibility(View.VISIBLE);
            }
            option_layout.setVisibility(View.VISIBLE);
        }
        if(mGroupDetailBean.userList != null){
            // The grid is rebuilt from scratch each time and capped at 38 real members; for
            // example 50 members give the first 38, while the header row below still reads the
            // full count of 50.
            mFriendBeanList.clear();
            //最多显示38个成员
            if(mGroupDetailBean.userList.size() <= 38){
                mFriendBeanList.addAll(mGroupDetailBean.userList);
            }else{
                for (int i = 0; i < 38 && i < mGroupDetailBean.userList.size(); i++) {
                    mFriendBeanList.add(mGroupDetailBean.userList.get(i));
                }
            }
            //群成员列表末尾的占位项
            if(isOwner || isAdmin || isGroupMember){
                // Members of any role get one extra entry with id "-2" that is not a real user;
                // the adapter receives it among the members.
                FriendBean mFriendBean1 = new FriendBean();
                mFriendBean1.id = "-2";
                mFriendBeanList.add(mFriendBean1);
            }
            // Owners and admins get another non-user entry with id "-1", added only when the list
            // already holds at least two entries, which includes the "-2" entry just added.
            if((isOwner || isAdmin) && mFriendBeanList.size() >= 2){
                FriendBean mFriendBean2 = new FriendBean();
                mFriendBean2.id = "-1";
                mFriendBeanList.add(mFriendBean2);
            }
            // A new adapter is built on each run with the group's record id, chat group id, owner
            // id and the role flags, so the grid reflects the latest role.
            mGroupMemberAdapter = new GroupMemberAdapter(this, mFriendBeanList, mGroupDetailBean.groupInfo.id,
                    mGroupDetailBean.groupInfo.groupId, mGroupDetailBean.groupInfo.ownerId, isOwner, isAdmin);
            gv_member.setAdapter(mGroupMemberAdapter);
            // Uses userList.size(), not the capped grid list, so the count is the true member
            // total.
            tv_group_member.setText("全部群成员 (" + mGroupDetailBean.userList.size() + ")");
        }
        //直接查看群活动时，滚动到群信息下方
        if(isLookCampaign && firstLoadCampaign){
            // Only on the first load and only when opened for campaigns; the 300 ms delay gives
            // the layout time to measure, so group_info_layout.getHeight() is the real height and
            // the scroll lands where the campaign list starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) pull_refresh_scrollview_campaign.getRefreshableView()).setScrollY(group_info_layout.getHeight());
                }
            }, 300L);
        }
    }
    /**
     * Rows whose click handling lives in onClick; the name, description and label rows are only
     * wired for the owner in initData.
     */
    private LinearLayout group_qr_code_layout,group_member_layout,option_layout,group_owner_layout,group_name_layout,group_des_layout,group_address_layout,group_label_layout;
    //群地址的布局容器的分割线
    private View group_address_line;
    // 群信息的id
    private String groupId="";
    private ImageView iv_name_right,iv_des_right,iv_label_right;

    private LinearLayout group_info_layout;
    private MyListView listview_data_layout_campaign;
    private PullToRefreshScrollView pull_refresh_scrollview_campaign;
    /**
     * Shared by the adapter, the item click handler and UpdateItemDataUtil; it is mutated in place
     * and never replaced.
     */
    private ArrayList<Campaign> mCampaignList = new ArrayList<>();
    private LinearLayout null_data_layout_campaign;
    private ImageView iv_null_data;
    /**
     * Null until the first non-empty campaign page arrives.
     */
    private CampaignAdapter mCampaignAdapter;
    //群活动当前页数
    private int page_campaign = 1;
    //是不是第一次加载活动列表
    private boolean firstLoadCampaign = true;
    /**
     * The three role flags are set in initData and read by the popup, the member grid and the
     * admin request action.
     */
    private boolean isOwner = false;//是否是群主
    private boolean isAdmin = false;//是否是管理员
    private boolean isGroupMember = false;//是否是群成员
    private ImageView iv_icon;
    private TextView tv_member_count,tv_create_time,tv_campaign_count;
    //群主信息
    private ImageView iv_head;
    private TextView tv_group_owner_name,tv_group_owner_des;
    //群信息
    private TextView tv_group_name,tv_group_des,tv_group_member,tv_group_location,tv_group_label;
    private MyGridView gv_member;
    //成员数的list
    private List<FriendBean> mFriendBeanList = new ArrayList<>();
    private GroupMemberAdapter mGroupMemberAdapter;
    /**
     * Null until the first successful loadData; most click handlers check it and show a
     * connection-failure toast when it is missing.
     */
    private GroupDetailBean mGroupDetailBean;
    //群操作 等 popWindow
    private GroupMorePopupWindow mGroupMorePopupWindow;
    /**
     * Read once from the intent; together with firstLoadCampaign it limits the auto-scroll to the
     * first render.
     */
    private boolean isLookCampaign = false;
    /**
     * Handles both the detail rows wired in this class and the actions exit, assignment, dissolve,
     * request_admin and report; those ids are not wired in initView, and the activity itself is
     * handed to GroupMorePopupWindow's constructor.
     */
    @Override
    public void onClick(View v) {
        Intent intentTemp;
        switch (v.getId()) {
            // Joining and related handling are delegated to JudgeAddToGroupUtil with the record
            // id, chat group id and isMain flag.
            case R.id.option_layout:
                if(checkLogin(false)){
                    if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null){
                        JudgeAddToGroupUtil.judgeAddToGroup(this,mGroupDetailBean.groupInfo.id,mGroupDetailBean.groupInfo.groupId,mGroupDetailBean.groupInfo.isMain);
                    }else{
                        showToast(R.string.toast_connect_fail);
                    }

                }
                break;
            // iv_icon only has this listener when initData found the user to be the group owner.
            case R.id.iv_icon:
                //选择图片
                openChoosePicDialog();
                break;
            case R.id.group_owner_layout:
                // Opens the owner's profile with ownerId and the userType from the group detail.
                if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null){
                GoToFriendUtil.goToDetail(GroupDetailActivity.this,mGroupDetailBean.groupInfo.ownerId,mGroupDetailBean.userType);
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.group_member_layout:
                // The member list screen gets both ids, the owner id and isOwner.
                if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null) {
                    GroupMemberListActivity.launche(GroupDetailActivity.this, mGroupDetailBean.groupInfo.id,
                            mGroupDetailBean.groupInfo.groupId, mGroupDetailBean.groupInfo.ownerId, isOwner);
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.group_name_layout:
                // Opens the editor with a field label and the current text; the edited value shows
                // up through the loadData call in onResume.
                if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null) {
                    ModifyGroupInfoActivity.launche(this, mGroupDetailBean.groupInfo.id, "群名称", tv_group_name.getText().toString());
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.group_qr_code_layout:
                // The QR code carries a small JSON object with type "3" and a url that asks the
                // server to add the scanning user to this chat group.
                if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null) {
                    try {
                        String requestUrl = MyUrl.IP + "groupController.do?addUserFromGroup&groupId=" + mGroupDetailBean.groupInfo.groupId;
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("type", "3");
                        jsonObj.put("url", requestUrl);
                        // Any exception while building the JSON or the QR bitmap falls to the
                        // catch below, which shows the generic failure toast.
                        Bitmap bm = BitmapUtils.createQRCode(jsonObj.toString(), BarcodeFormat.QR_CODE);

                        // Shown as an image dialog with only a confirm button; both callbacks do
                        // nothing, so closing is the only effect.
                        new TipImgDialog(this, new TipImgDialog.TipInterface() {
                            @Override
                            public void okClick() {

                            }
                            @Override
                            public void cancelClick() {

                            }
                        }).setImg(bm).setTip("扫一扫，加个群！")
                                .hideCancelBtn()
                                .show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.toast_connect_fail);
                    }
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.group_des_layout:
                // Same editor as the name row, for the group description.
                if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null) {
                    ModifyGroupInfoActivity.launche(this, mGroupDetailBean.groupInfo.id, "群介绍", tv_group_des.getText().toString());
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.group_address_layout:
                // Opens the map screen with the whole groupInfo and a null second argument.
                if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null) {
                    GroupCampaignMapActivity.launche(this,mGroupDetailBean.groupInfo,null);
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.group_label_layout:
                // Labels are edited through the multi-choice dialog, which needs the category list
                // from the server first.
                if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null) {
                    getCategory();
                }else{
                    showToast(R.string.toast_connect_fail);
                }
                break;
            case R.id.exit:
                // Leaving needs a confirmation, then posts the chat groupId with the user's own id
                // as userIds.
                if(checkLogin(false)){
                    if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null) {
                        new TipDialog(this, new TipDialog.TipInterface() {
                            @Override
                            public void okClick() {
                                // cp is shared by exit, dissolve, the admin request and the
                                // ownership transfer; each callback hides whichever progress was
                                // created last.
                                cp = new CommitProgress(GroupDetailActivity.this, "正在连接");
                                new MyHttpRequest(MyUrl.IP+"groupController.do?deleteUserFromGroup") {
                                    @Override
                                    public void onSuccess(String resultStr) {
                                        cp.hide();
                                        JsonResult result =  MyFunc.jsonParce(resultStr, JsonResult.class);
                                        jsonShowMsg(result);
                                        // After leaving, the popup is dismissed, a
                                        // Main_Update_Group broadcast tells other screens to
                                        // refresh, open ChatActivity instances are finished and
                                        // this screen closes.
                                        if(jsonIsSuccess(result)){
                                            if( mGroupMorePopupWindow!= null ){
                                                mGroupMorePopupWindow.dismiss();
                                            }
                                            Intent intent = new Intent();
                                            intent.setAction(BroadcastConstant.Main_Update_Group);
                                            sendBroadcast(intent);
                                            AppUtil.finishActivity(ChatActivity.class);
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
                                        addParam("groupId", mGroupDetailBean.groupInfo.groupId);
                                        addParam("userIds", PrefereUtil.getString(PrefereUtil.USERID));
                                    }
                                };
                            }

                            @Override
                            public void cancelClick() {

                            }
                        }).setTip("确定退出该群吗？")
                                .show();
                    }else{
                        showToast(R.string.toast_connect_fail);
                    }
                }
                break;
            case R.id.assignment:
                // Opens friend selection for a new owner; the choice comes back in
                // onActivityResult under REQUEST_SELECT_GROUP_OWNER.
                mGroupMorePopupWindow.dismiss();
                if(checkLogin(false)){
                    if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null) {
                        intentTemp = new Intent();
                        intentTemp.setClass(GroupDetailActivity.this,AssignmentSelectFriendActivity.class);
                        startActivityForResult(intentTemp,REQUEST_SELECT_GROUP_OWNER);
                    }else{
                        showToast(R.string.toast_connect_fail);
                    }
                }
                break;
            case R.id.dissolve:
                // Dissolving sends the record id as "ids", unlike leaving which uses the chat
                // groupId; on success the same broadcast and closing steps as leaving follow.
                if(checkLogin(false)){
                    if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null) {
                        new TipDialog(this, new TipDialog.TipInterface() {
                            @Override
                            public void okClick() {
                                cp = new CommitProgress(GroupDetailActivity.this,"正在连接");
                                new MyHttpRequest(MyUrl.IP+"groupController.do?delete") {
                                    @Override
                                    public void onSuccess(String resultStr) {
                                        cp.hide();
                                        JsonResult result =  MyFunc.jsonParce(resultStr, JsonResult.class);
                                        jsonShowMsg(result);
                                        if(jsonIsSuccess(result)){
                                            if( mGroupMorePopupWindow!= null ){
                                                mGroupMorePopupWindow.dismiss();
                                            }
                                            Intent intent = new Intent();
                                            intent.setAction(BroadcastConstant.Main_Update_Group);
                                            sendBroadcast(intent);
                                            AppUtil.finishActivity(ChatActivity.class);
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
                                        addParam("ids", mGroupDetailBean.groupInfo.id);
                                    }
                                };
                            }

                            @Override
                            public void cancelClick() {

                            }
                        }).setTip("确定解散该群吗？")
                                .show();
                    }
                    else{
                        showToast(R.string.toast_connect_fail);
                    }
                }
                break;
           case R.id.request_admin:
                // One menu entry toggles the role: an admin resigns and anyone else applies, with
                // the URL and confirmation text both chosen from isAdmin.
                if(checkLogin(false)) {
                    if (mGroupDetailBean != null && mGroupDetailBean.groupInfo != null) {
                        new TipDialog(this, new TipDialog.TipInterface() {
                            @Override
                            public void okClick() {
                                cp = new CommitProgress(GroupDetailActivity.this, "正在连接");
                                String url;
                                if (isAdmin) {
                                    url = "groupManagerController.do?deleteGroupManager";
                                } else {
                                    url = "groupManagerController.do?groupManagerApply";
                                }
                                new MyHttpRequest(MyUrl.IP + url) {
                                    @Override
                                    public void onSuccess(String resultStr) {
                                        cp.hide();
                                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                                        jsonShowMsg(result);
                                        if (jsonIsSuccess(result)) {
                                            if (mGroupMorePopupWindow != null) {
                                                mGroupMorePopupWindow.dismiss();
                                            }
                                            Intent intent = new Intent();
                                            intent.setAction(BroadcastConstant.Main_Update_Group);
                                            sendBroadcast(intent);
                                            // The screen stays open and reloads, so initData
                                            // recomputes isAdmin and the menu reflects the new
                                            // role.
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
                                        addParam("groupId", mGroupDetailBean.groupInfo.id);
                                    }
                                };
                            }

                            @Override
                            public void cancelClick() {

                            }
                        }).setTip(isAdmin ? "确定放弃管理群组" : "确定申请成为管理员？")
                                .show();
                    } else {
                        showToast(R.string.toast_connect_fail);
                    }
                }
                break;
            case R.id.report:
                // Opens the report screen with type 2 and the group's record id.
                mGroupMorePopupWindow.dismiss();
                if(checkLogin(false)){
                    if( mGroupDetailBean!= null && mGroupDetailBean.groupInfo != null) {
                        ReportActivity.launche(this,2,mGroupDetailBean.groupInfo.id);
                    }else{
                        showToast(R.string.toast_connect_fail);
                    }

                }
                break;
        }
    }
    // multichoiceDialog 的参数定义及初始化：
    private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
    /**
     * The current label dialog; showMultiChoiceDialog dismisses and replaces it, so only one is
     * ever open.
     */
    private CustomMultiChoiceDialog multiChoiceDialog;
    /**
     * Progress shown while the label categories load; the dialog appears only if this is still
     * showing when they arrive.
     */
    private CommitProgress cp2;
    // 标签的list、boos、arrs
    private CategoryData[] categorys;
    // 被选中的标签
    private boolean[] boos;
    // arrs即字符串数组
    private String[] arrs;
    /**
     * 获得群标签
     */
    private void getCategory() {
        // Fetches every label category with its selected flag; the response is parsed directly as
        // a CategoryData array, not through JsonResult like the other calls.
        cp2 = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "groupController.do?groupFlagombobox") {
            @Override
            public void onSuccess(String resultStr) {
                if (!TextUtils.isEmpty(resultStr)) {
                    categorys = MyFunc.jsonParce(resultStr, CategoryData[].class);
                    if (categorys != null) {
                        arrs = new String[categorys.length];
                        boos = new boolean[categorys.length];
                        // Builds two parallel arrays from categorys: arrs holds display texts and
                        // boos the preselected state, with the same index meaning the same
                        // category.
                        for (int i = 0; i < categorys.length; i++) {
                            arrs[i] = categorys[i].text;
                            if (categorys[i].selected) {
                                boos[i] = true;
                            } else {
                                boos[i] = false;
                            }
                        }
                        // If the progress is no longer showing when the response arrives, the
                        // arrays are still filled but no dialog appears.
                        if (cp2.isShowing()) {
                            showMultiChoiceDialog();
                            cp2.hide();
                        }
                    }else{
                        cp2.hide();
                    }
                }else{
                    cp2.hide();
                }
            }

            @Override
            public void onFailure(String msg) {
                cp2.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {

            }
        };
    }

    // 显示多选对话框
    public void showMultiChoiceDialog() {
        // The builder is kept in a field because PositiveClickListener reads the checked state
        // back from it, so builder and dialog must always be replaced together.
        multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(this);
        if (multiChoiceDialog != null) {
            multiChoiceDialog.dismiss();
            multiChoiceDialog = null;
        }
        // Negative button has no listener, so cancelling only closes the dialog and sends nothing.
        multiChoiceDialog = multiChoiceDialogBuilder
                .setTitle("请选择")
                .setMultiChoiceItems(arrs, boos, null, false, false)
                .setPositiveButton("确定", new PositiveClickListener())
                .setNegativeButton("取消", null).create();
        // Showing a dialog on a finishing activity can fail, so it is skipped then.
        if(isFinishing()==false){
            multiChoiceDialog.show();
        }
    }

    /**
     * Joins the checked category texts with commas and saves them as the group's labels, then
     * reloads group info.
     */
    class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String text = "";
            // The builder's checked items replace boos, and categorys is indexed with the same
            // positions, which relies on the dialog having been built from these arrays.
            boos = multiChoiceDialogBuilder.getCheckedItems();
            // Each checked text is prefixed with a comma and the leading one is cut below; for
            // example checks false, true, true over A, B, C give ",B,C" and then "B,C".
            for (int i = 0; i < boos.length; i++) {
                if (boos[i])
                    text += ("," + categorys[i].text);
            }
            // With nothing checked the text stays empty and no request is sent, so the existing
            // labels remain unchanged.
            if (!TextUtils.isEmpty(text)) {
                final String textTemp = text.substring(1);
                if(!TextUtils.isEmpty(textTemp)){
                    new MyHttpRequest(MyUrl.IP+"groupController.do?saveGroupInfo") {
                        @Override
                        public void onSuccess(String resultStr) {
                            JsonResult result =  MyFunc.jsonParce(resultStr, JsonResult.class);
                            if(isFinishing() == false){
                                jsonShowMsg(result);
                                if(jsonIsSuccess(result)){
                                    loadData();
                                }
                            }
                        }
                        @Override
                        public void onFailure(String msg) {
                            if(isFinishing() == false){
                                showToast(R.string.toast_connect_fail);
                            }
                        }

                        @Override
                        public void buildParams() {
                            addParam("id", mGroupDetailBean.groupInfo.id);
                            addParam("biaoqian", textTemp);
                        }
                    };
                }
            }
        }
    }

    /**
     * Progress for the logo upload; it is created in onActivityResult before sendPotrait and
     * hidden from the upload callbacks.
     */
    private CommitProgress cp3;
    private CommitProgress cp;
    private SelectPicDialog dialog;
    /**
     * Request codes for camera capture and gallery pick; being compile-time constants, they can
     * serve as switch case labels in onActivityResult.
     */
    public final static int SELECT_PIC_BY_TACK_PHOTO = 1;
    public final static int SELECT_PIC_BY_PICK_PHOTO = 2;
    /**
     * Permission request code matched in onRequestPermissionsResult; it differs from the activity
     * request codes 1, 2 and 22.
     */
    public static  int MY_PERMISSIONS_REQUEST_CAMERA = 21;
    /**
     * Both names take the timestamp once when the activity is created, so repeated picks in one
     * session reuse the same camera file and upload file name.
     */
    private String cameraTempName = "camera_temp_img_"+System.currentTimeMillis()+".jpg";
    private String headName = "upload_file_"+System.currentTimeMillis()+"_group_head.jpg";
    //拍照时 选择图片存放位置
    private Uri fileUri = Tools.getUriFromFile(new File(MyConstant.IMAGE_DIR, cameraTempName));
    /**
     * Not final, so it cannot be a case label and is checked with an if before the switch in
     * onActivityResult.
     */
    public static int REQUEST_SELECT_GROUP_OWNER = 22;

    /**
     * 打开选择文件对话框
     */
    private void openChoosePicDialog() {
        // 未获得照相机权限时，先提示再申请
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without camera permission a prompt appears first; confirming requests the permission
            // and onRequestPermissionsResult opens the picker if granted, declining only shows a
            // toast.
            new TipDialog(this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    ActivityCompat.requestPermissions(GroupDetailActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                }
                @Override
                public void cancelClick() {
                    showToast("你没有授予照相机权限，请求失败！");
                }
            }).setTip("您没有授予照相机权限哟，进入设置？")
                    .show();
        } else {
            // Both the gallery and camera choices are reached only once camera permission is held.
            showChoosePicDialog();
        }
    }
    /**
     * 选择图片
     */
    private void showChoosePicDialog(){
        // The picker dialog is built once and reused on later taps.
        if (dialog == null) {
            dialog = new SelectPicDialog(this, new SelectPicDialog.SelectInterface() {
                @Override
                public void gallaryClick() {
                    // Gallery pick over external images; the chosen image URI comes back as
                    // data.getData().
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                }
                @Override
                public void cameraClick() {
                    try {
                        // Camera capture writing to fileUri; a missing camera app raises
                        // ActivityNotFoundException, which is shown as a toast instead of
                        // crashing.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //拍照时 选择图片存放位置
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
                    } catch (ActivityNotFoundException anfe) {
                        showToast( "启动照相机失败！");
                    }
                }
            });
        }
        // Skipped while finishing so a dialog is never shown on a closing activity.
        if(isFinishing() == false){
            dialog.show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the new-owner pick first; the selection screen returns "id" and "userName"
        // extras, and a missing intent does nothing.
        if (requestCode == REQUEST_SELECT_GROUP_OWNER && resultCode == RESULT_OK) {
            if(data !=null){
                // Transfer needs the record id, so without loaded group info it stops with a
                // failure toast.
                if( mGroupDetailBean== null || mGroupDetailBean.groupInfo == null) {
                    showToast(R.string.toast_connect_fail);
                    return;
                }
                final String ownerId = data.getStringExtra("id");
                String userName = data.getStringExtra("userName");

                new TipDialog(this, new TipDialog.TipInterface() {
                    @Override
                    public void okClick() {
                        cp = new CommitProgress(GroupDetailActivity.this, "正在连接");
                        // Posts the record id and the new owner id; on success other screens are
                        // told by broadcast and loadData reruns initData, which drops this user's
                        // owner handlers.
                        new MyHttpRequest(MyUrl.IP+"groupController.do?transferChatGroupOwner") {
                            @Override
                            public void onSuccess(String resultStr) {
                                cp.hide();
                                // The popup is dismissed whether the transfer succeeded or not.
                                mGroupMorePopupWindow.dismiss();
                                JsonResult result =  MyFunc.jsonParce(resultStr, JsonResult.class);
                                jsonShowMsg(result);
                                if(jsonIsSuccess(result)){
                                    Intent intent = new Intent();
                                    intent.setAction(BroadcastConstant.Main_Update_Group);
                                    sendBroadcast(intent);
                                    loadData();
                                }
                            }
                            @Override
                            public void onFailure(String msg) {
                                cp.hide();
                                mGroupMorePopupWindow.dismiss();
                                showToast(R.string.toast_connect_fail);
                            }
                            @Override
                            public void buildParams() {
                                addParam("id", mGroupDetailBean.groupInfo.id);
                                addParam("ownerId", ownerId);
                            }
                        };
                    }
                    @Override
                    public void cancelClick() {

                    }
                }).setTip("确定转让该群给 " + userName + " 吗？")
                        .show();
            }
        }

        // Cancelled results skip image handling entirely; a REQUEST_SELECT_GROUP_OWNER result also
        // reaches this switch but matches no case.
        if(resultCode!=RESULT_CANCELED){
            switch (requestCode) {
                case SELECT_PIC_BY_TACK_PHOTO:
                    // The camera wrote to fileUri, so data is not needed here; the image is scaled
                    // with 250 by 250, written to headName in IMAGE_DIR and uploaded.
                    if(isFinishing() == false){
                        //修改头像
                        Bitmap bmNew = BitmapUtils.scaleBitmap(this, fileUri,250,250);
                        File tempFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR,headName);
                        cp3 = new CommitProgress(GroupDetailActivity.this,"正在连接");
                        sendPotrait(tempFile);
                    }
                    break;
                case SELECT_PIC_BY_PICK_PHOTO:
                    if(data!=null && isFinishing() == false){
                        //修改头像
                        //获取图片的uri
                        Uri uri = data.getData();
                        // Gallery result: the picked URI goes through the same scale, file and
                        // upload steps as the camera case.
                        Bitmap bmNew = BitmapUtils.scaleBitmap(this, uri,250,250);
                        File tempFile = BitmapUtils.BitmapToFile(bmNew, MyConstant.IMAGE_DIR,headName);
                        cp3 = new CommitProgress(GroupDetailActivity.this,"正在连接");
                        sendPotrait(tempFile);
                    }
                    break;
            }
            // Inside the not-cancelled branch, so the superclass only sees results that were not
            // cancelled.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Uploads the logo file, then saves the returned download URL as the group's logo and reloads;
     * the whole chain needs group info for the record id.
     */
    private void sendPotrait(final File tempFile){
        if(mGroupDetailBean!=null && mGroupDetailBean.groupInfo != null){
            // UploadUtil is a shared instance whose listener is replaced on every call, so only
            // the latest upload's callbacks are active.
            UploadUtil uploadUtil = UploadUtil.getInstance();
            uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
                @Override
                public void onUploadDone(int responseCode, String message) {
                    // Only replies that begin with "{" are parsed as JsonResult; anything else is
                    // treated as failure.
                    if(message.trim().startsWith("{")){
                        final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
                        // A "sessionTimeOut" status triggers an automatic login, and on success
                        // the same file is uploaded again.
                        if(jsonResult.status!=null && jsonResult.status.equals("sessionTimeOut")){
                            MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
                                @Override
                                public void onSuccess(String resultStr) {
                                    sendPotrait(tempFile);
                                }
                                @Override
                                public void onFailure(String msg) {
                                    // UI work from the upload and login callbacks is posted with
                                    // runOnUiThread and skipped once the activity is finishing.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(isFinishing() == false){
                                                cp3.hide();
                                                showToast(R.string.toast_connect_fail);
                                            }
                                        }
                                    });
                                }
                            });
                        }else if (jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size()!=0) {
                            // Success needs a non-null obj that parses as a non-empty JSON array;
                            // the progress is hidden before the save request starts.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(isFinishing() == false){
                                        cp3.hide();
                                    }
                                }
                            });
                            // Saves the new logo through the same saveGroupInfo endpoint used for
                            // labels, this time sending the logo parameter.
                            new MyHttpRequest(MyUrl.IP+"groupController.do?saveGroupInfo") {
                                @Override
                                public void onSuccess(String resultStr) {
                                    final JsonResult result =  MyFunc.jsonParce(resultStr, JsonResult.class);
                                    if(isFinishing() == false){
                                        jsonShowMsg(result);
                                        if(jsonIsSuccess(result)){
                                            loadData();
                                        }
                                    }
                                }
                                @Override
                                public void onFailure(String msg) {
                                    if(isFinishing() == false){
                                        showToast(R.string.toast_connect_fail);
                                    }
                                }

                                @Override
                                public void buildParams() {
                                    addParam("id", mGroupDetailBean.groupInfo.id);
                                    // Takes downloadUrl from the first element of the upload
                                    // result array; the empty-array case was ruled out by the
                                    // check above.
                                    addParam("logo", JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl"));
                                }
                            };

                        } else {
                            // A parsed reply with no usable result closes the progress and shows
                            // the failure toast.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(isFinishing() == false){
                                        cp3.hide();
                                        showToast(R.string.toast_connect_fail);
                                    }
                                }
                            });
                        }
                    }else{
                        // Non-JSON replies end the same way.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isFinishing() == false){
                                    cp3.hide();
                                    showToast(R.string.toast_connect_fail);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onUploadProcess(int uploadSize) {

                }

                @Override
                public void initUpload(int fileSize) {

                }
            });
            // No extra form fields are sent; the file goes under the "portrait" field name to the
            // attachment upload endpoint.
            Map<String, String> params = new HashMap<String, String>();
            uploadUtil.uploadFile( tempFile,"portrait","http://203.0.113.10:8080/attachController.do?uploadFiles",params);
        }else{
            showToast(R.string.toast_connect_fail);
        }
    }

    /**
     * 监听动态权限申请结果
     *
     * @param requestCode the request code
     * @param permissions the permissions
     * @param grantResults the grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled; other codes are left to the superclass call
        // above.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // An empty grantResults array counts as a denial, so the picker opens only on an
            // explicit grant of the single requested permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showChoosePicDialog();
            } else {
                showToast("你没有授予照相机权限，请求失败！");
            }
        }
    }
}
