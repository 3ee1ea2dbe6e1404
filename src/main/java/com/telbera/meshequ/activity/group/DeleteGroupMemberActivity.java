/*
 * Lets the user pick members of a group and remove them through a server call. Members are fetched
 * on pull-to-refresh, the current user is filtered out, and the rest are listed through
 * SelectFriendAdapter. The selection can be changed by tapping rows or through a multi-choice
 * dialog, opened either by a name search or by the selected-count label. Both dialogs fill
 * mSearchResultList, arrs and boos in the same order, and PositiveClickListener reads them back by
 * index. The ok button sends the ids in the adapter's item map to the delete endpoint and closes
 * the screen only on success.
 */
package com.telbera.meshequ.activity.group;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.adapter.SelectFriendAdapter;
import com.telbera.meshequ.adapter.SelectFriendMultiChoiceDialog;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.GroupDetailBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 移除群成员
 * 
 */
public class DeleteGroupMemberActivity extends SwipeBackActivity implements
		View.OnClickListener {

	/**
	 * Read from the intent extra "groupId" in initView and sent with both the info request and the
	 * delete request.
	 */
	private String groupId = ""; // 群ID
	
	private EditText et_input; // 输入框
	private TextView tv_tips; // 已选择
	private TextView tv_ok; // 确定
	
	private PullToRefreshScrollView pull_refresh_scrollview; // 刷新控件
	private MyListView listview_data_layout; // 好友LsitView
	private LinearLayout null_data_layout; // 空布局
	
	private GroupDetailBean mGroupDetailBean; // 群详情
	
	/**
	 * Cleared and refilled in place on every successful refresh, never replaced, because this same
	 * object is handed to the adapter.
	 */
	private List<FriendBean> mFriendBeanList = new ArrayList<FriendBean>(); // 群成员列表（不含自己）
	private List<FriendBean> mAlreadlyFriendBeanList = new ArrayList<FriendBean>(); // 群成员列表
	private List<FriendBean> mNewSelectFriendBeanList = new ArrayList<FriendBean>(); // 新选择的成员列表
	private SelectFriendAdapter mSelectFriendAdapter; // adapter

	private CommitProgress cp; // 提交数据进度条
	
	private SelectFriendMultiChoiceDialog.Builder multiChoiceDialogBuilder; // 对话框控件
	/**
	 * Dialog labels and initial checks; index i in both arrays always refers to
	 * mSearchResultList.get(i), the pairing PositiveClickListener depends on.
	 */
	private String[] arrs; // 选项对应的String 数组    
    private boolean[] boos; // 选项的初始值  
    
    /**
     * Item source of whichever dialog is open, either search matches or the current selection.
     */
    private List<FriendBean> mSearchResultList = new ArrayList<FriendBean>(); // 搜索结果列表
    private List<FriendBean> mSelectResultList = new ArrayList<FriendBean>(); // 搜索选择

	@Override
	protected void initView() {

		setContentView(R.layout.activity_delete_group_member);
		initSwipeBackView();
		titleText("移除群成员");

		groupId = getIntent().getStringExtra("groupId");
		
		et_input = (EditText) findViewById(R.id.et_input);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		
		et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				boolean handled = false;
				
				// Returns true for the search action or Enter even when the text is blank, so the
				// key event is consumed without searching.
				final String searchStr = et_input.getText().toString().trim();
				
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (!TextUtils.isEmpty(searchStr)) {
						
						searchData(searchStr);
						
					}
					handled = true;
				}
				return handled;
			}
		});
		
		tv_tips.setOnClickListener(this);
		tv_ok.setOnClickListener(this);

		pull_refresh_scrollview = (com.handmark.pulltorefresh.library.PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
		listview_data_layout.setOnItemClickListener(new OnItemClick());
		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

						if (refreshView.isHeaderShown()) {
							if (NetUtil.isConnect()) {
								getData();
							} else {
								pull_refresh_scrollview.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						}
					}
				});
		
		// After a 300 ms delay the pull-to-refresh view is put into its refreshing state; the
		// first member load is expected to come from the header-shown branch of the listener
		// above.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pull_refresh_scrollview.setRefreshing();
			}
		}, 300);
	}
	
	/**
	 * 搜索数据
	 */
	private void searchData(String searchStr) {
		
		mSearchResultList.clear();
		mSelectResultList.clear();

		// Plain case-sensitive substring match on userName. For example, "li" matches "Alice" but
		// not "LI"; an empty list gives the "no user found" tip below.
		for (int i = 0; i < mFriendBeanList.size(); i++) {

			if (mFriendBeanList.get(i).userName.contains(searchStr)) {
				
				mSearchResultList.add(mFriendBeanList.get(i));
			}
		}

		arrs = new String[mSearchResultList.size()];    
		boos = new boolean[mSearchResultList.size()];  
		
		for (int i = 0; i < mSearchResultList.size(); i++) {
			
			arrs[i] = mSearchResultList.get(i).userName;
			boos[i] = false;
			
			Map<Integer, FriendBean> mItemMap = mSelectFriendAdapter.getmItemMap();
			
			boolean isAlreadlySelect = false;
			// An entry counts as selected when its FriendBean id equals the result's id, so the
			// dialog opens with current selections already checked.
			for (Map.Entry<Integer, FriendBean> entry : mItemMap.entrySet()) {
				
				 if (entry != null) {
					 
					 if (entry.getValue().id.equals(mSearchResultList.get(i).id)) {
						 
						 isAlreadlySelect = true;
					 }
				 }
			}
			
			if (isAlreadlySelect) {
				
				boos[i] = true;
			}
			else {
				
				boos[i] = false;
			}
		}
		
		if (arrs.length > 0) {

			multiChoiceDialogBuilder = new SelectFriendMultiChoiceDialog.Builder(this);
			SelectFriendMultiChoiceDialog multiChoiceDialog = null;
			// Shares the positive listener with the review dialog in onClick, so confirming
			// applies the checks back onto the adapter's selection.
			multiChoiceDialog = multiChoiceDialogBuilder.setTitle("请选择")
					.setMultiChoiceItems(arrs, boos, null, false, true, mSearchResultList)
					.setPositiveButton("确定", new PositiveClickListener())
					.setNegativeButton("取消", null).create();
			if (!isFinishing()) {

				multiChoiceDialog.show();
			}
		} 
		else {
			
			new TipDialog(this, new TipDialog.TipInterface() {

				@Override
				public void okClick() {

				}
				@Override
				public void cancelClick() {

				}
			}).setTip("没有搜索到相关用户哦！")
			.setBtnOkTxt("确定")
			.hideCancelBtn().show();
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {

		new MyHttpRequest(MyUrl.IP + "groupController.do?getGroupInfo") {

			@Override
			public void buildParams() {
				addParam("groupId", groupId);
			}

			@Override
			public void onSuccess(final String resultStr) {

				pull_refresh_scrollview.onRefreshComplete();
				
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (jsonIsSuccess(result)) {

					if (!isFinishing() && jsonObjNotNull(result)) {

						mGroupDetailBean = MyFunc.jsonParce(result.obj, GroupDetailBean.class);
						
						// The member list is only rebuilt when the server returns at least one
						// member; otherwise the old list stays and the empty layout is shown.
						if (mGroupDetailBean != null && mGroupDetailBean.userList.size() > 0) {
							
							mFriendBeanList.clear();
							
							for (int i = 0; i < mGroupDetailBean.userList.size(); i++) {
								
								// Drops the logged-in user, whose id comes from
								// PrefereUtil.USERID, so users cannot remove themselves.
								if (!mGroupDetailBean.userList.get(i).id.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
									
									mFriendBeanList.add(mGroupDetailBean.userList.get(i));
								}
							}
							
							if (mFriendBeanList != null && mFriendBeanList.size() > 0) {

								// The adapter is built once on the first non-empty result; later
								// refreshes only notify it of the refilled list.
								if (mSelectFriendAdapter == null) {

									mSelectFriendAdapter = new SelectFriendAdapter(
											DeleteGroupMemberActivity.this,
											mFriendBeanList,
											mAlreadlyFriendBeanList,
											mNewSelectFriendBeanList,
											tv_tips,
											true);
									listview_data_layout.setAdapter(mSelectFriendAdapter);
								} 
								else {

									mSelectFriendAdapter.notifyDataSetChanged();
								}

								listview_data_layout.setVisibility(View.VISIBLE);
								null_data_layout.setVisibility(View.GONE);

							} else {

								listview_data_layout.setVisibility(View.GONE);
								null_data_layout.setVisibility(View.VISIBLE);
							}
						}
						else {
							
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
					else {

						listview_data_layout.setVisibility(View.GONE);
						null_data_layout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(String msg) {

				pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}
		};
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_tips:

			
			// Copies the adapter's item map into a list so it can be shown as a review dialog with
			// every row pre-checked.
			List<FriendBean> mAlreadlyFriendBeanListTemp1 = new ArrayList<FriendBean>();
			
			if (mSelectFriendAdapter != null) {
			
				Map<Integer, FriendBean> mItemMap = mSelectFriendAdapter.getmItemMap();
				
				for (Map.Entry<Integer, FriendBean> entry : mItemMap.entrySet()) {

					if (entry != null) {
						
						mAlreadlyFriendBeanListTemp1.add(entry.getValue());
					}
				}
			}
			
			if (mAlreadlyFriendBeanListTemp1.size() > 0) {
				
				mSearchResultList.clear();
				mSelectResultList.clear();
				
				mSearchResultList.addAll(mAlreadlyFriendBeanListTemp1);

				arrs = new String[mSearchResultList.size()];
				boos = new boolean[mSearchResultList.size()];

				for (int i = 0; i < mSearchResultList.size(); i++) {

					arrs[i] = mSearchResultList.get(i).userName;
					// All rows start checked; unchecking one and confirming removes it from the
					// selection in PositiveClickListener.
					boos[i] = true;
				}

				multiChoiceDialogBuilder = new SelectFriendMultiChoiceDialog.Builder(
						this);
				SelectFriendMultiChoiceDialog multiChoiceDialog = null;
				multiChoiceDialog = multiChoiceDialogBuilder
						.setTitle("已选择群成员")
						.setMultiChoiceItems(arrs, boos, null, false, true,
								mSearchResultList)
						.setPositiveButton("确定", new PositiveClickListener())
						.setNegativeButton("取消", null).create();
				if (!isFinishing()) {

					multiChoiceDialog.show();
				}
			} else {

				new TipDialog(this, new TipDialog.TipInterface() {

					@Override
					public void okClick() {

					}

					@Override
					public void cancelClick() {

					}
				}).setTip("请先选择群成员！").setBtnOkTxt("确定").hideCancelBtn()
						.show();
			}

			break;

		case R.id.tv_ok:

			// The selection to delete is exactly the current contents of the adapter's item map,
			// not mNewSelectFriendBeanList.
			List<FriendBean> mAlreadlyFriendBeanListTemp2 = new ArrayList<FriendBean>();
			
			if (mSelectFriendAdapter != null) {
			
				Map<Integer, FriendBean> mItemMap = mSelectFriendAdapter.getmItemMap();
				
				for (Map.Entry<Integer, FriendBean> entry : mItemMap.entrySet()) {

					if (entry != null) {
						
						mAlreadlyFriendBeanListTemp2.add(entry.getValue());
					}
				}
			}
			
			if (mAlreadlyFriendBeanListTemp2.size() > 0) {
				
				deleteGroupUser(mAlreadlyFriendBeanListTemp2);
			}
			else {
				
				new TipDialog(this, new TipDialog.TipInterface() {
					@Override
					public void okClick() {
		
					}
					@Override
					public void cancelClick() {
		
					}
				}).setTip("请先选择群成员！")
				.setBtnOkTxt("确定")
				.hideCancelBtn().show();
			}

			break;

		default:

			break;
		}

	}
	
	/**
	 * 移除群成员
	 * @param mAlreadlyFriendBeanListTemp
	 */
	private void deleteGroupUser(final List<FriendBean> mAlreadlyFriendBeanListTemp) {

		// Closed with hide() in both callbacks, so the screen does not stay blocked after a
		// network error.
		cp = new CommitProgress(this, "正在连接");
		
		new MyHttpRequest(MyUrl.IP + "groupController.do?deleteUserFromGroup") {

			@Override
			public void buildParams() {

				addParam("groupId", groupId);
				
				String userIds = "";
				// Blank ids are skipped. For example, ids "a", "" and "b" give ",a,b", and the
				// substring below trims this to "a,b"; if all ids are blank, an empty string is
				// sent.
				for (int i = 0; i < mAlreadlyFriendBeanListTemp.size(); i++) {

					if (!TextUtils.isEmpty(mAlreadlyFriendBeanListTemp.get(i).id)) {

						userIds = userIds + "," + mAlreadlyFriendBeanListTemp.get(i).id;
					}
				}
				
				if (!TextUtils.isEmpty(userIds)) {

					userIds = userIds.substring(1);
				}
				
				addParam("userIds", userIds);
			}

			@Override
			public void onSuccess(String resultStr) {

				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// The server message is shown whether or not the delete succeeded; the screen
				// closes only on success.
				jsonShowMsg(result);
				if (DeleteGroupMemberActivity.this.jsonIsSuccess(result)) {

					DeleteGroupMemberActivity.this.finish();
				}
			}

			@Override
			public void onFailure(String msg) {

				cp.hide();
				showToast(R.string.toast_connect_fail);
			}
		};
	}

	/**
	 * 列表点击事件
	 * 
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Toggles the row's checkbox, so a tap anywhere on the row behaves like a tap on the
			// box; it is re-enabled first.
			CheckBox cb_button = (CheckBox) view.findViewById(R.id.cb_button);
			
			cb_button.setEnabled(true);
			if (cb_button.isChecked()) {
				
				cb_button.setChecked(false);
				
			} else {
				
				cb_button.setChecked(true);
			}
		}
	}
	
	/**
	 * 确认按钮点击事件
	 * */
	class PositiveClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			//读取出多选框的选择结果
			boos = multiChoiceDialogBuilder.getCheckedItems();
			
			mSelectResultList.clear();
			// Example: results [A, B, C] with checks [true, false, true] give mSelectResultList
			// [A, C].
			for (int i = 0; i < boos.length; i++) {
				
                if (boos[i]) {
                    
                    mSelectResultList.add(mSearchResultList.get(i));
                }
            }
			
			boolean refreshData = false;
			
			//先移除对话框中各成员原有的选择，取消勾选的成员不再保留
			for (int i = 0; i < boos.length; i++) {
				
				String searchId = mSearchResultList.get(i).id;
				// Walks backwards so removing index j does not shift the entries still to be
				// visited.
				for (int j = mNewSelectFriendBeanList.size() - 1; j >= 0; j--) {
					
					if (searchId.equals(mNewSelectFriendBeanList.get(j).id)) {
						
						mNewSelectFriendBeanList.remove(j);
						refreshData = true;
					}
				}
				
				// Only unchecked members (B in the example) are dropped from the adapter's item
				// map; checked ones keep their entries.
				if (!boos[i] && mSelectFriendAdapter != null) {
					
					// Iterator.remove is used because removing through the map while looping over
					// its entry set would throw ConcurrentModificationException.
					Iterator<Map.Entry<Integer, FriendBean>> it = mSelectFriendAdapter.getmItemMap().entrySet().iterator();
					while (it.hasNext()) {
						
						Map.Entry<Integer, FriendBean> entry = it.next();
						if (entry != null && searchId.equals(entry.getValue().id)) {
							
							it.remove();
							refreshData = true;
						}
					}
				}
			}
			
			//筛选出最终多选结果，加入新选择的成员列表
			for (int i = 0; i < mSelectResultList.size(); i++) {
				
				// Adds the mFriendBeanList instance with the matching id rather than the dialog's
				// object; in the example, A and C are appended.
				for (int j = 0; j < mFriendBeanList.size(); j++) {
					
					if (mSelectResultList.get(i).id.equals(mFriendBeanList.get(j).id)) {
						
						mNewSelectFriendBeanList.add(mFriendBeanList.get(j));
						
						refreshData = true;
					}
				}
			}
			
			//重新刷新列表
			if (refreshData && mSelectFriendAdapter != null) {
				
				mSelectFriendAdapter.notifyDataSetChanged();
				tv_tips.setText("已选择" + mSelectFriendAdapter.getmItemMap().size() + "位成员");
			}
		}
	}
}
