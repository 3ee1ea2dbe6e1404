/*
 * Shows the signed-in user's profile page: a header with avatar, name and signature, follow and
 * fan counts, and entries that open other screens. initView binds the views and makes this
 * activity the click listener for them all. onResume chooses by login state whether
 * pull-to-refresh is enabled and, when logged in, starts getData and getFansCount, which a
 * pull-down also starts. getData caches the returned profile in detail, saves a User and several
 * preference values, then fills the header, while getFansCount fills the two count labels. onClick
 * sends each tapped view to its screen, most of them behind checkLogin(false).
 */
package com.telbera.meshequ.activity.person;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seldania.xiaome.ui.create.CreateBackgroundActivity;
import com.seldania.xiaome.ui.create.CreateEditFigureActivity;
import com.seldania.xiaome.ui.create.CreateVoiceActivity;
import com.seldania.xiaome.ui.robot.TrainListActivity;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.fans.FansListActivity;
import com.telbera.meshequ.activity.fans.FocusListActivity;
import com.telbera.meshequ.activity.namecard.NameCardActivity;
import com.telbera.meshequ.activity.setting.SettingActivity;
import com.telbera.meshequ.activity.setting.UserActivity;
import com.telbera.meshequ.bean.FansFocusCountBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.User;
import com.telbera.meshequ.bean.UserInfoBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

public class PersonSettingActivity extends SwipeBackActivity implements View.OnClickListener {
	
	/**
	 * Set in initView; the getData callbacks test it for null before touching views or showing
	 * toasts.
	 */
	private Context ctx;
	
	private PullToRefreshScrollView pull_refresh_scrollview;
	
	private LinearLayout top_info_layout;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_me_signature;
	private TextView tv_name_card;
	private LinearLayout focus_layout;
	private LinearLayout fans_layout;
	private TextView tv_focus_count;
	private TextView tv_fans_count;
	private TextView tv_my_collect;
	private TextView tv_my_share;
	private TextView tv_set;
	private TextView tv_set_background;
	private TextView tv_set_figure;
	private TextView tv_set_voice;
	private TextView tv_set_train;
	
	/**
	 * Last profile parsed by getData; null until the first successful response, and read by
	 * onResume and by the settings click.
	 */
	private UserInfoBean detail;
	
	private CommitProgress cp;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_person_setting);
		initSwipeBackView();
		titleText("我的");
		
		ctx = this;
		
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Reacts only when the header (pull-down) side is shown; when offline it ends the refresh
		// at once, because no request would otherwise end it.
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(refreshView.isHeaderShown()){
					if(NetUtil.isConnect()){
						// Both requests run side by side, but only getData's callbacks call
						// onRefreshComplete, so the pull indicator ends with the profile request,
						// not the count request.
						getData();
						getFansCount();
					}else{
						pull_refresh_scrollview.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				}
			}
		});
		
		top_info_layout = (LinearLayout) findViewById(R.id.top_info_layout);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_me_signature = (TextView) findViewById(R.id.tv_me_signature);
		tv_name_card = (TextView) findViewById(R.id.tv_name_card);
		focus_layout = (LinearLayout) findViewById(R.id.focus_layout);
		fans_layout = (LinearLayout) findViewById(R.id.fans_layout);
		tv_focus_count = (TextView) findViewById(R.id.tv_focus_count);
		tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);
		tv_my_collect = (TextView) findViewById(R.id.tv_my_collect);
		tv_my_share = (TextView) findViewById(R.id.tv_my_share);
		tv_set = (TextView) findViewById(R.id.tv_set);
		tv_set_background = (TextView) findViewById(R.id.tv_set_background);
		tv_set_figure = (TextView) findViewById(R.id.tv_set_figure);
		tv_set_voice = (TextView) findViewById(R.id.tv_set_voice);
		tv_set_train = (TextView) findViewById(R.id.tv_set_train);
		
		// All twelve views share this activity's onClick, which tells them apart by view id.
		top_info_layout.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		tv_name_card.setOnClickListener(this);
		focus_layout.setOnClickListener(this);
		fans_layout.setOnClickListener(this);
		tv_my_collect.setOnClickListener(this);
		tv_my_share.setOnClickListener(this);
		tv_set.setOnClickListener(this);
		tv_set_background.setOnClickListener(this);
		tv_set_figure.setOnClickListener(this);
		tv_set_voice.setOnClickListener(this);
		tv_set_train.setOnClickListener(this);
	}
	
	/**
	 * 获取数据信息
	 */
	private void getData(){
		// buildParams below adds nothing, so this request carries no parameters of its own.
		new MyHttpRequest(MyUrl.IP+"userController.do?myInfo2ForApp"){

			@Override
			public void onSuccess(String resultStr) {
				// The refresh is ended before the body is parsed, so the indicator stops even when
				// the result fails the check below.
				pull_refresh_scrollview.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if(ctx != null && jsonObjNotNull(result)){
					detail = MyFunc.jsonParce(result.obj, UserInfoBean.class);
					if(ctx != null && detail != null){
						// The saved User mixes server fields (name, type, avatar) with the id and
						// token already held in preferences, which this response does not replace.
						User mUser = new User();
						mUser.userId = PrefereUtil.getString(PrefereUtil.USERID);
						mUser.userName = detail.userName;
						mUser.userType = detail.userType;
						mUser.avatarUrl = detail.avatarUrl;
						mUser.usertoken = PrefereUtil.getString(PrefereUtil.USERTOKEN);
						MyApplication.applicationContext.saveUser(mUser);
						PrefereUtil.putInt(PrefereUtil.USERTYPE, detail.userType);
						PrefereUtil.putInt(PrefereUtil.CERTIFICATESTATE, detail.certificateStatus);
						// The contact phone is written only when non-empty, so an empty value in
						// the response keeps the phone stored earlier.
						if(!TextUtils.isEmpty(detail.contactUsPhone)) {
							PrefereUtil.putString(PrefereUtil.CONTACTUSPHONE, detail.contactUsPhone);
						}
						// The avatar path from the response is relative and is appended to a fixed
						// host prefix; the default user image resource is passed along with it.
						MyFunc.displayImage("http://203.0.113.10:8080/"+detail.avatarUrl, iv_head, R.drawable.default_user_bg_img);
						// String concatenation turns the name into text, so a null userName
						// displays as the word null.
						tv_name.setText(""+detail.userName);
						// An empty or null signature is replaced by fixed placeholder text.
						if(!TextUtils.isEmpty(detail.signature)){
							tv_me_signature.setText(detail.signature);
						}else{
							tv_me_signature.setText("这个人好懒，什么也不写");
						}
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview.onRefreshComplete();
				if(ctx != null){
					showToast(R.string.toast_connect_fail);
				}
			}

			@Override
			public void buildParams() {
				
			}
			
		};
	}
	
	/**
	 * 获取粉丝和关注数量
	 */
	private void getFansCount() {
		// Sends the stored user id and does not touch the pull-to-refresh state.
		new MyHttpRequest(MyUrl.IP + "friendController.do?getFansCount") {

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// The isFinishing check keeps the labels from being set on an activity that is
				// closing.
				if (isFinishing() == false && jsonObjNotNull(result)) {
					FansFocusCountBean mFansFocusCountBean = MyFunc.jsonParce(result.obj, FansFocusCountBean.class);
					// fans goes to the fan label and attention to the focus (following) label.
					tv_fans_count.setText(""+mFansFocusCountBean.fans);
					tv_focus_count.setText(""+mFansFocusCountBean.attention);
				}
			}

			@Override
			public void onFailure(String msg) {
				// Unlike getData's failure handler, this toast is shown without any check on the
				// activity.
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userId", ""+PrefereUtil.getString(PrefereUtil.USERID));
			}

		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the same figure editor as tv_set_figure, but only after the login check.
		case R.id.iv_head://点击更改头像
			if(checkLogin(false)){
				CreateEditFigureActivity.launche(this, true);
			}
			break;
		case R.id.top_info_layout:
			if(checkLogin(false)){
				openActivity(UserActivity.class);
			}
			break;
		case R.id.focus_layout:
			if(checkLogin(false)){
				FocusListActivity.launche(this, PrefereUtil.getString(PrefereUtil.USERID));
			}
			break;
		case R.id.fans_layout:
			if(checkLogin(false)){
				FansListActivity.launche(this,PrefereUtil.getString(PrefereUtil.USERID));
			}
			break;
		case R.id.tv_name_card:
			if(checkLogin(false)){
				NameCardActivity.launche(ctx,PrefereUtil.getString(PrefereUtil.USERID),0,0);
			}
			break;
		case R.id.tv_my_collect:
			if(checkLogin(false)){
				openActivity(MyCollectActivity.class);
			}
			break;
		case R.id.tv_my_share:
			if(checkLogin(false)){
				MyThingsActivity.launche(ctx,PrefereUtil.getString(PrefereUtil.USERID));
			}
			break;
		case R.id.tv_set:
			if(checkLogin(false)){
				// The phone extra is added only once detail has loaded; before that
				// SettingActivity is started without it.
				Intent intent = new Intent();
				intent.setClass(ctx, SettingActivity.class);
				if(ctx!=null&& detail!=null) {
					intent.putExtra("phone", detail.contactUsPhone);
				}
				startActivity(intent);
			}
			break;
		// These four entries open without any login check.
		case R.id.tv_set_background://设置背景
			openActivity(CreateBackgroundActivity.class);
			break;
		case R.id.tv_set_figure://设置形象
			CreateEditFigureActivity.launche(this, true);
			break;
		case R.id.tv_set_voice://设置声音
			CreateVoiceActivity.launche(this, true);
			break;
		case R.id.tv_set_train://设置训练
			openActivity(TrainListActivity.class);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Logged out: pulling is disabled, the avatar is reset, a login prompt fills the signature
		// line and the name is hidden.
		if(Tools.isUnLogin()){
			pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.DISABLED);
			iv_head.setImageResource(R.drawable.default_user_bg_img);
			tv_me_signature.setText("请点击登录");
			tv_name.setVisibility(View.GONE);
		}else{
			// Logged in: pulling from the top is enabled, the signature is preset from the cached
			// detail or cleared, and both requests run again on every resume, so coming back from
			// an edit screen shows fresh data.
			pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if(detail != null && !TextUtils.isEmpty(detail.signature)){
				tv_me_signature.setText(detail.signature);
			}else{
				tv_me_signature.setText("");
			}
			getData();
			getFansCount();
			tv_name.setVisibility(View.VISIBLE);
		}
	}
	
}
