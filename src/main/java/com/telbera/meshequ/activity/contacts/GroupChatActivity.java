/*
 * Shows the signed-in user's groups in three sections (created, administered, joined), loaded from
 * the server and refreshed by pulling down on a scroll view. On startup, initView registers a
 * Receiver for Main_Update_Group and schedules a programmatic refresh; the refresh listener calls
 * loadData, whose response drives mapItemInfo for each non-empty list or showNullDataLayout when
 * nothing is left to show. Each group row opens the group on tap, and on long press offers
 * role-specific actions (dissolve, give up admin, leave). After a successful action, the activity
 * broadcasts Main_Update_Group, its own Receiver hears it, and loadData runs again, so the lists
 * are rebuilt from the server.
 */
package com.telbera.meshequ.activity.contacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.group.JudgeAddToGroupUtil;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.GroupRecordBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.MenuCenterDialog.DlgItem;
import com.telbera.meshequ.dialog.MenuCenterDialog.ItemClickInterface;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.dialog.TipDialog.TipInterface;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群聊界面 群聊显示情况 如果创建了群聊就显示群组的<br/>
 * 如果管理了群聊就显示群组的<br/>
 * 如果都没有就显示空的提示<br/>
 */
public class GroupChatActivity extends SwipeBackActivity {

	/**
	 * The pull-to-refresh container; its onRefreshComplete must be called on every path out of a
	 * refresh, or the header spinner stays visible.
	 */
	private PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Each section has a title TextView and a LinearLayout of rows; loadData and
	 * showNullDataLayout always toggle both members of a pair together.
	 */
	private TextView tv_my_create_group;
	private TextView tv_my_admin_group;
	private TextView tv_my_join_group;
	private LinearLayout my_create_group_layout;
	private LinearLayout my_admin_group_layout;
	private LinearLayout my_join_group_layout;
	private LinearLayout null_data_layout;
	/**
	 * Created and registered in initView; onDestroy unregisters the same instance, so initView
	 * must run before the activity is destroyed.
	 */
	private Receiver mReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_group_chat);
		initSwipeBackView();
		IntentFilter intentFilter = new IntentFilter();
		// Main_Update_Group is also sent by this activity after a successful dissolve,
		// give-up-admin or leave, so this registration is what makes those actions reload the
		// list.
		intentFilter.addAction(BroadcastConstant.Main_Update_Group);
		mReceiver = new Receiver();
		registerReceiver(mReceiver, intentFilter);
		titleText("群聊");
		// The add button in the title bar opens CreateGroupActivity.
		setRightBtnImg01(R.drawable.icon_top_right_add).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						openActivity(CreateGroupActivity.class);
					}
				});
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		tv_my_create_group = (TextView) findViewById(R.id.tv_my_create_group);
		tv_my_admin_group = (TextView) findViewById(R.id.tv_my_admin_group);
		tv_my_join_group = (TextView) findViewById(R.id.tv_my_join_group);
		my_create_group_layout = (LinearLayout) findViewById(R.id.my_create_group_layout);
		my_admin_group_layout = (LinearLayout) findViewById(R.id.my_admin_group_layout);
		my_join_group_layout = (LinearLayout) findViewById(R.id.my_join_group_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
		pull_refresh_scrollview
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Only a pull from the header side starts a reload; with no connection the
						// spinner is stopped at once and a toast is shown instead of sending a
						// request.
						if (refreshView.isHeaderShown()) {
							if (NetUtil.isConnect()) {
								loadData();
							} else {
								pull_refresh_scrollview.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						}
					}
				});
		// 延迟触发刷新
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Calling setRefreshing shows the header and fires the refresh listener above, so
				// the first load goes through the same connectivity check as a manual pull.
				pull_refresh_scrollview.setRefreshing();
			}
		}, 300);

	}

	/**
	 * Not read anywhere in the shown code; mapItemInfo uses its own flag parameter instead.
	 */
	private int flag = 1;

	/**
	 * Builds a request to the group-list endpoint with no parameters, since buildParams is empty.
	 * The response's obj field holds owner, admin and group arrays, which are parsed into
	 * GroupBean lists.
	 */
	private void loadData() {
		new MyHttpRequest(MyUrl.IP + "groupController.do?myGroupListByGroup") {

			@Override
			public void onSuccess(String resultStr) {
				// The spinner is stopped before the result is parsed, so a parse problem or a
				// finishing activity still leaves the header closed.
				pull_refresh_scrollview.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				// Views are only updated while the activity is not finishing and jsonObjNotNull
				// accepts the result; otherwise the empty layout is shown.
				if (!isFinishing() && jsonObjNotNull(result)) {
					// The empty hint is hidden first, then each section decides its own visibility
					// below.
					null_data_layout.setVisibility(View.GONE);
					GroupRecordBean mGroupRecordBean = MyFunc.jsonParce(
							result.obj, GroupRecordBean.class);
					// A null record bean falls through to the empty layout in the else branch.
					if (mGroupRecordBean != null) {
						List<GroupBean> datas1 = JSON.parseArray(
								mGroupRecordBean.owner, GroupBean.class);
						List<GroupBean> datas2 = JSON.parseArray(
								mGroupRecordBean.admin, GroupBean.class);
						List<GroupBean> datas3 = JSON.parseArray(
								mGroupRecordBean.group, GroupBean.class);
						// 创建
						if (datas1 != null && datas1.size() > 0) {
							tv_my_create_group.setVisibility(View.VISIBLE);
							my_create_group_layout.setVisibility(View.VISIBLE);
							// The number 1 marks rows as created-by-me, which controls the
							// long-press menu in mapItemInfo; the admin and joined sections pass 2
							// and 3 in the same way.
							mapItemInfo(my_create_group_layout, datas1, 1);

						} else {
							tv_my_create_group.setVisibility(View.GONE);
							my_create_group_layout.setVisibility(View.GONE);
						}
						// 管理
						if (datas2 != null && datas2.size() > 0) {
							tv_my_admin_group.setVisibility(View.VISIBLE);
							my_admin_group_layout.setVisibility(View.VISIBLE);
							mapItemInfo(my_admin_group_layout, datas2, 2);
						} else {
							tv_my_admin_group.setVisibility(View.GONE);
							my_admin_group_layout.setVisibility(View.GONE);
						}
						// 加入
						if (datas3 != null && datas3.size() > 0) {
							tv_my_join_group.setVisibility(View.VISIBLE);
							my_join_group_layout.setVisibility(View.VISIBLE);
							mapItemInfo(my_join_group_layout, datas3, 3);
						} else {
							tv_my_join_group.setVisibility(View.GONE);
							my_join_group_layout.setVisibility(View.GONE);
						}
						//均显示空
						if(my_create_group_layout.getVisibility() == View.GONE&&my_admin_group_layout.getVisibility() == View.GONE&&my_join_group_layout.getVisibility() == View.GONE){
							// Reached when all three lists are null or empty. For example, owner
							// has 0 items, admin is null and group has 0 items, so all three
							// layouts were set to GONE above.
							showNullDataLayout();
						}
					} else {
						showNullDataLayout();
					}
				} else {
					showNullDataLayout();
				}
			}

			@Override
			public void onFailure(String msg) {
				// Unlike a non-accepted response, a network failure leaves the current sections as
				// they are and only shows a toast.
				pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {

			}

		};
	}
	/**
	 * 显示nodata数据
	 */
	private void showNullDataLayout(){
		// Hides all six section views as well, so a later empty response also clears rows left
		// over from an earlier successful load.
		null_data_layout.setVisibility(View.VISIBLE);
		tv_my_create_group.setVisibility(View.GONE);
		tv_my_admin_group.setVisibility(View.GONE);
		tv_my_join_group.setVisibility(View.GONE);
		my_create_group_layout.setVisibility(View.GONE);
		my_admin_group_layout.setVisibility(View.GONE);
		my_join_group_layout.setVisibility(View.GONE);
	}
	/**
	 * 组件内容显示
	 * 
	 * @param view_layout
	 * @param mGroupBeanListTemp
	 * @param flag
	 */
	@SuppressLint("InflateParams") private void mapItemInfo(LinearLayout view_layout,
			List<GroupBean> mGroupBeanListTemp, final int flag) {
		// Rows are rebuilt from scratch on each load, so a repeated refresh does not append
		// duplicates.
		view_layout.removeAllViews();
		for (int i = 0; i < mGroupBeanListTemp.size(); i++) {
			// Each item_my_all_group row shows the group logo, loaded from a fixed server prefix
			// plus the bean's logo path with a default placeholder, and the group name.
			View viewTemp = View.inflate(this, R.layout.item_my_all_group, null);
			ImageView iv_icon = (ImageView) viewTemp.findViewById(R.id.iv_icon);
			TextView tv_group_name = (TextView) viewTemp
					.findViewById(R.id.tv_group_name);
			MyFunc.displayImage("http://203.0.113.10:8080/"
					+ mGroupBeanListTemp.get(i).logo, iv_icon,
					R.drawable.default_group_bg_img);
			tv_group_name.setText(mGroupBeanListTemp.get(i).groupName);
			// Captured as final so the click and long-click listeners for this row keep their own
			// group after the loop moves on.
			final GroupBean mGroupBean = mGroupBeanListTemp.get(i);
			// A tap and the menu's code "0" both call judgeAddToGroup with the group's id, groupId
			// and isMain.
			viewTemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					JudgeAddToGroupUtil.judgeAddToGroup(GroupChatActivity.this,
							mGroupBean.id, mGroupBean.groupId,
							mGroupBean.isMain);
				}
			});
			viewTemp.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ArrayList<DlgItem> arrayList = new ArrayList<DlgItem>();
					arrayList.add(new DlgItem("0", "进入群聊"));
					// The dissolve item is only offered for created groups whose isMain is empty
					// or not "1". With flag 1 and isMain "1", the else-if chain matches nothing,
					// so the menu holds only the enter item.
					if (flag == 1
							&& (TextUtils.isEmpty(mGroupBean.isMain) || !mGroupBean.isMain
									.equals("1"))) {
						arrayList.add(new DlgItem("1", "解散该群"));
					} else if (flag == 2) {
						arrayList.add(new DlgItem("2", "放弃管理群组"));
					} else if (flag == 3) {
						arrayList.add(new DlgItem("3", "退出该群"));
					}
					MenuCenterDialog dialog = new MenuCenterDialog(
							GroupChatActivity.this, new ItemClickInterface() {

								@Override
								public void onClick(String code) {
									// Menu codes match the DlgItem keys added above: "0" enter,
									// "1" dissolve, "2" give up admin, "3" leave.
									if (code.equals("0")) {
										JudgeAddToGroupUtil.judgeAddToGroup(
												GroupChatActivity.this,
												mGroupBean.id,
												mGroupBean.groupId,
												mGroupBean.isMain);
									} else if (code.equals("1")) {
										TipDialog tipDialog = new TipDialog(
												GroupChatActivity.this,
												new TipInterface() {

													@Override
													public void okClick() {
														// The progress dialog is created only after the user
														// confirms in the TipDialog; it is hidden in both
														// onSuccess and onFailure.
														final CommitProgress cp = new CommitProgress(
																GroupChatActivity.this,
																"正在连接");
														new MyHttpRequest(
																MyUrl.IP
																		+ "groupController.do?delete") {

															@Override
															public void onSuccess(
																	String resultStr) {
																cp.hide();
																JsonResult result = MyFunc
																		.jsonParce(
																				resultStr,
																				JsonResult.class);
																// The server message is always shown; only a success
																// result broadcasts Main_Update_Group, which reaches
																// this activity's Receiver and reloads the list.
																jsonShowMsg(result);
																if (jsonIsSuccess(result)) {
																	Intent intent2 = new Intent();
																	intent2.setAction(BroadcastConstant.Main_Update_Group);
																	sendBroadcast(intent2);
																}
															}

															@Override
															public void onFailure(
																	String msg) {
																cp.hide();
																showToast(R.string.toast_connect_fail);
															}

															@Override
															public void buildParams() {
																// The dissolve call sends the bean's id under the
																// "ids" key.
																addParam("ids",
																		mGroupBean.id);
															}
														};
													}

													@Override
													public void cancelClick() {

													}
												});
										tipDialog.setTip(
												"确定解散" + mGroupBean.groupName
														+ "吗？").show();

									} else if (code.equals("2")) {
										TipDialog tipDialog = new TipDialog(
												GroupChatActivity.this,
												new TipInterface() {

													@Override
													public void okClick() {
														final CommitProgress cp = new CommitProgress(
																GroupChatActivity.this,
																"正在连接");
														new MyHttpRequest(
																MyUrl.IP
																		+ "groupManagerController.do?deleteGroupManager") {

															@Override
															public void onSuccess(
																	String resultStr) {
																cp.hide();
																JsonResult result = MyFunc
																		.jsonParce(
																				resultStr,
																				JsonResult.class);
																jsonShowMsg(result);
																if (jsonIsSuccess(result)) {
																	Intent intent2 = new Intent();
																	intent2.setAction(BroadcastConstant.Main_Update_Group);
																	sendBroadcast(intent2);
																}
															}

															@Override
															public void onFailure(
																	String msg) {
																cp.hide();
																showToast(R.string.toast_connect_fail);
															}

															@Override
															public void buildParams() {
																// The give-up-admin call sends the bean's id, not
																// its groupId, under the "groupId" key.
																addParam(
																		"groupId",
																		mGroupBean.id);
															}
														};
													}

													@Override
													public void cancelClick() {

													}
												});
										tipDialog.setTip(
												"确定放弃管理" + mGroupBean.groupName
														+ "吗？").show();
									} else if (code.equals("3")) {
										// Leaving a group runs at once, without the TipDialog
										// confirmation used for codes "1" and "2".
										final CommitProgress cp = new CommitProgress(
												GroupChatActivity.this, "正在连接");
										new MyHttpRequest(
												MyUrl.IP
														+ "groupController.do?deleteUserFromGroup") {

											@Override
											public void onSuccess(
													String resultStr) {
												cp.hide();
												JsonResult result = MyFunc
														.jsonParce(resultStr,
																JsonResult.class);
												jsonShowMsg(result);
												if (jsonIsSuccess(result)) {
													Intent intent2 = new Intent();
													intent2.setAction(BroadcastConstant.Main_Update_Group);
													sendBroadcast(intent2);
												}
											}

											@Override
											public void onFailure(String msg) {
												cp.hide();
												showToast(R.string.toast_connect_fail);
											}

											@Override
											public void buildParams() {
												// Leaving sends the bean's groupId together with the
												// current user's id read from PrefereUtil under
												// "userIds".
												addParam("groupId",
														mGroupBean.groupId);
												addParam(
														"userIds",
														PrefereUtil
																.getString(PrefereUtil.USERID));
											}
										};
									}
								}
							}, arrayList, "请选择");
					dialog.show();
					// Returning true consumes the long press, so the row's normal click listener
					// does not also fire.
					return true;
				}
			});
			// A 1-pixel divider goes before every row except the first. For example, 3 groups give
			// 3 rows plus 2 dividers, 5 children in total.
			if (i != 0) {
				LinearLayout ll = new LinearLayout(this);
				ll.setBackgroundColor(getResources().getColor(
						R.color.divider_color));
				ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						1));
				view_layout.addView(ll);
			}
			view_layout.addView(viewTemp);
		}
	}

	/**
	 * Inner class, so it can call the activity's loadData directly; it is registered only for
	 * Main_Update_Group, and the action check below repeats that filter.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastConstant.Main_Update_Group)) {
				loadData();
			}
		}

	}

}
