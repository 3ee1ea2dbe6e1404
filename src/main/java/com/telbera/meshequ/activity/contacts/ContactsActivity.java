/*
 * Shows the contacts screen: three fixed entry rows followed by the user's friends, loaded page by
 * page from the server. getData requests pageNo=page with 30 per page; a pull-down resets page to
 * 1 after a one second delay, and a pull-up asks for the next page. Deleting a friend goes
 * long-press menu, confirm dialog, deleteFriend, then an Update_Contacts broadcast. The receiver
 * registered in initView and unregistered in onDestroy handles that broadcast, either reloading
 * from page 1 or removing the row in place. all_lists is shared by the activity, the adapter and
 * the receiver, and its first three entries are always the fixed rows.
 */
package com.telbera.meshequ.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UmengUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 通讯录
 *
 */
public class ContactsActivity extends SwipeBackActivity {
	public PullToRefreshListView list_view;
	public ArrayList<FriendBean> all_lists=new ArrayList<>();
	/**
	 * Next page number to request; it starts at 1 and goes up only after a page is accepted.
	 */
	private int page=1;
	public BaseAdapter adapter;
	/**
	 * Progress dialog for the delete request, hidden in both the success and the failure callback.
	 */
	public CommitProgress cp;
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with the registration in initView; both must stay in step or the receiver leaks or
		// the unregister call fails.
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Loops over a snapshot copy so that removing from all_lists inside the loop does not change
	 * the loop's bound. The fixed rows have no id and never match; a match with option
	 * delete_friend is removed from all_lists, and any match refreshes the adapter.
	 */
	private void updateItemData(String id,String option){
		if(!TextUtils.isEmpty(option)){
			ArrayList<FriendBean> all_lists_Temp=new ArrayList<>();
			all_lists_Temp.addAll(all_lists);
			for(int i=0;i<all_lists_Temp.size();i++){
				if(!TextUtils.isEmpty(all_lists_Temp.get(i).id)&&all_lists_Temp.get(i).id.equals(id)){
					if(option.equals("delete_friend")){
						all_lists.remove(i);
					}
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contacts);
		initSwipeBackView();
		setRightText("搜索").setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(checkLogin(false)){
					openActivity(SearchFriendsActivity.class);
				}
			}
		});
		
		// Registered before any request is sent, so a delete made from this screen is always
		// received here.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Update_Contacts);
		mReceiver = new Receiver();
		this.registerReceiver(mReceiver, intentFilter);
		
		titleText("通讯录");
		UmengUtil.eventById(R.string.app_chat_contacts);
		list_view = (PullToRefreshListView) findViewById(R.id.list_view);
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if(NetUtil.isConnect()){
					// The page reset happens inside the delayed task, just before the request, so
					// a pull-up finishing in between still sees the old page value.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							page = 1;
							getData();
						}
					}, 1000);
				}else{
					list_view.onRefreshComplete();
					showToast(R.string.toast_connect_fail);
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up keeps the current page value, so it fetches the page after the last one
				// accepted.
				if(NetUtil.isConnect()){
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getData();
						}
					}, 1000);
				}else{
					list_view.onRefreshComplete();
					showToast(R.string.toast_connect_fail);
				}
			}
		});

		// 手机通讯录
		FriendBean mFriendBean1=new FriendBean();
		// Positions 0 to 2 must hold these placeholder rows, because the adapter draws those
		// positions as fixed entries whatever their content; getData rebuilds them the same way
		// whenever page 1 arrives.
		mFriendBean1.userName="手机通讯录";
		all_lists.add(mFriendBean1);
		// 我的群聊
		FriendBean mFriendBean2=new FriendBean();
		mFriendBean2.userName="我的群聊";
		all_lists.add(mFriendBean2);
		// 附近的人和群
		FriendBean mFriendBean3=new FriendBean();
		mFriendBean3.userName="附近的人和群";
		all_lists.add(mFriendBean3);
		
		// The adapter is set before the first response, so the fixed rows show while friends load.
		setAdapter();
		getData();
	}

	protected void onListItemClick(final FriendBean friendBean,String phone) {
		// A bean without an id cannot open a chat, so only a toast is shown.
		if (friendBean == null || TextUtils.isEmpty(friendBean.id)) {
			showToast(R.string.toast_connect_fail);
			return;
		}
		GoToFriendUtil.goToChat(ContactsActivity.this, friendBean);
	}
	
	protected void onListItemLongClick(final FriendBean friendBean,String phone) {
		// Long-pressing the logged-in user's own entry gives a message instead of the delete menu.
		if(PrefereUtil.getString(PrefereUtil.USERID).equals(friendBean.id)){
			showToast("这个是您自己哦！");
			return;
		}
		
		// Codes "1" and "2" are the keys the dialog passes back to onClick below.
		final ArrayList<MenuCenterDialog.DlgItem> arrayList = new ArrayList<MenuCenterDialog.DlgItem>();
		arrayList.add(new MenuCenterDialog.DlgItem("1", "发送消息"));
		arrayList.add(new MenuCenterDialog.DlgItem("2", "删除好友"));
		
		new MenuCenterDialog(ContactsActivity.this, new MenuCenterDialog.ItemClickInterface() {
			@Override
			public void onClick(String code) {
				if (code.equals("1")) {
					GoToFriendUtil.goToChat(ContactsActivity.this, friendBean);
				} else if (code.equals("2")) {
					new TipDialog(ContactsActivity.this,new TipDialog.TipInterface(){
						@Override
						public void okClick() {
							deleteFriend(friendBean.id);
						}
						@Override
						public void cancelClick() {
							
						}
					}).setTip("是否删除"+friendBean.userName+"？").show();
				}  
			}
		}, arrayList, "请选择").show();
	}

	/**
	 * After a successful delete the list is not edited here; the Update_Contacts broadcast is sent
	 * and the receiver applies the change.
	 */
	private void deleteFriend(final String id) {
		cp=new CommitProgress(ContactsActivity.this, "正在连接");
		
		new MyHttpRequest(MyUrl.IP+"friendController.do?delete") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result=MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if(jsonIsSuccess(result)){
					Intent intent=new Intent();
					intent.setAction(BroadcastConstant.Update_Contacts);
					// With more than 13 entries, meaning 3 fixed rows plus at least 11 friends,
					// the id is sent and the row is removed in place; with fewer, for example 10
					// entries, the id is empty and the receiver reloads from page 1.
					if(all_lists!=null&&all_lists.size()>13){
						intent.putExtra("id",id);
					}else{
						intent.putExtra("id","");
					}
					intent.putExtra("option", "delete_friend");
					ContactsActivity.this.sendBroadcast(intent);
				}
			}
			
			@Override
			public void onFailure(String msg) {
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				// The deleted friend's id is sent as the "ids" parameter.
				addParam("ids", id);
			}
		};

	}
	
	public void getData() {
		new MyHttpRequest(MyUrl.IP+"friendController.do?myFriendList") {
			@Override
            public void onSuccess(String resultStr) {
				list_view.onRefreshComplete();
				JsonResult result=MyFunc.jsonParce(resultStr, JsonResult.class);
				if(!isFinishing()&&jsonObjNotNull(result)){
					FriendBean[] datas = MyFunc.jsonParce(result.obj, FriendBean[].class);
                    // An empty page is accepted only for page 1, so the list still resets to just
                    // the fixed rows; an empty later page falls through to the no-more-data
                    // message.
                    if (datas != null && (datas.length > 0 || page == 1)) {
                        // Page 1 rebuilds the list, even when it holds no friends, and restores the
                        // three placeholder rows ahead of the friends.
                        if (page == 1) {
                        	all_lists.clear();
    						// 手机通讯录
    						FriendBean mFriendBean1=new FriendBean();
    						mFriendBean1.userName="手机通讯录";
    						all_lists.add(mFriendBean1);
    						// 我的群聊
    						FriendBean mFriendBean2=new FriendBean();
    						mFriendBean2.userName="我的群聊";
    						all_lists.add(mFriendBean2);
    						// 附近的人和群
    						FriendBean mFriendBean3=new FriendBean();
    						mFriendBean3.userName="附近的人和群";
    						all_lists.add(mFriendBean3);
                        }
                        // Because the page number goes up only here, an empty or failed pull-up
                        // asks for the same page again next time.
                        page++;
                        all_lists.addAll(Arrays.asList(datas));
                        setAdapter();
                    }else{
                        // page >= 2 means at least one page was already loaded, so a first load
                        // that returns nothing shows no message.
                        if (page >= 2) {
							showToast("没有更多数据了");
                        }
                    }
				}else{
					// This branch covers an unparsable result, a missing obj, or a screen that is
					// already finishing.
					if (page >= 2) {
						showToast("没有更多数据了");
					}
				}
            }
            
			@Override
			public void onFailure(String msg) {
				// Ends the pull animation on a network failure; page is unchanged, so the same
				// page is requested again.
				list_view.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}
			
			@Override
			public void buildParams(){
				addParam("pageNo", page + "");
				addParam("pageSize", "30");
			}
		};
	}
	
	private void setAdapter() {
		if (adapter == null) {
			adapter = new ListAdapter(this, all_lists);
			list_view.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public class ListAdapter extends BaseAdapter {
		/**
		 * There are four layouts: one each for the three fixed rows and one shared by every friend
		 * row.
		 */
		private final int VIEW_TYPE = 4;
		private LayoutInflater inflater;
		private ArrayList<FriendBean> list;
		private Context context;

		public ListAdapter(Context context, ArrayList<FriendBean> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.context = context;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public int getItemViewType(int position) {
			// Positions 0, 1 and 2 get their own types, and every later position gets type 3; for
			// example, position 7 returns 3.
			return position >= 3 ? 3 : position;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int getItemViewType = getItemViewType(position);
			// The fixed rows are inflated fresh on every call and ignore convertView; only friend
			// rows reuse views through the ViewHolder.
			if (getItemViewType == 0) {
				convertView = inflater.inflate(R.layout.item_list_new_friends,null);
				LinearLayout layout_new_friends = (LinearLayout) convertView.findViewById(R.id.layout_new_friends);
				// Position 0 opens NewFriendsActivity.
				layout_new_friends.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ContactsActivity.this,NewFriendsActivity.class);
						startActivity(intent);
					}
				});
			} else if (getItemViewType == 1) {
				convertView = inflater.inflate(R.layout.item_list_group_chat, null);
				LinearLayout layout_group_chat = (LinearLayout) convertView.findViewById(R.id.layout_group_chat);
				layout_group_chat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ContactsActivity.this, GroupChatActivity.class);
						startActivity(intent);
					}
				});
			} else if (getItemViewType == 2) {
				convertView = inflater.inflate(R.layout.item_list_nearby, null);
				LinearLayout layout_nearby = (LinearLayout) convertView.findViewById(R.id.layout_nearby);
				layout_nearby.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Position 1 above opens GroupChatActivity, and position 2 here opens the
						// nearby screen with argument 0.
						NearFriendsActivity.launche(ContactsActivity.this, 0);
					}
				});
			} else {
				ViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_list_has_icon_friend, null);
					holder = new ViewHolder();
					holder.iv_friend = (ImageView) convertView.findViewById(R.id.iv_friend);
					holder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
					holder.tv_friend_des = (TextView) convertView.findViewById(R.id.tv_friend_des);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// avatarUrl is a relative path joined to a fixed server base; a missing path shows
				// the default image.
				if (!TextUtils.isEmpty(list.get(position).avatarUrl)) {
					String url="http://203.0.113.10:8080/"+list.get(position).avatarUrl;
					MyFunc.displayImage(url, holder.iv_friend, R.drawable.default_user_bg_img);
                } else {
                	holder.iv_friend.setImageResource(R.drawable.default_user_bg_img);
                }

				holder.tv_friend_name.setText(list.get(position).userName);

				if (!TextUtils.isEmpty(list.get(position).signature)) {
					holder.tv_friend_des.setText(""+ list.get(position).signature);
				} else {
					holder.tv_friend_des.setText("");
				}

				// The listeners are set again on every bind, because a reused view must capture
				// the current position; all_lists is the same list as the adapter's list.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String mobile = all_lists.get(position).mobile;
						// A null mobile becomes "", and spaces are removed from the number before
						// it is passed on.
						onListItemClick(all_lists.get(position), mobile == null ? "" : mobile.replace(" ", ""));
					}
				});
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						String mobile = all_lists.get(position).mobile;
						onListItemLongClick(all_lists.get(position), mobile == null ? "" : mobile.replace(" ", ""));
						// Returning true consumes the long press, so the normal click does not
						// also fire.
						return true;
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView iv_friend;
			TextView tv_friend_name;
			TextView tv_friend_des;
		}

	}

	private Receiver mReceiver;
	class Receiver extends BroadcastReceiver {  
        @Override
        public void onReceive(Context context, Intent intent) {
        	String id=intent.getStringExtra("id");
        	String option=intent.getStringExtra("option");
            if (intent.getAction().equals(BroadcastConstant.Update_Contacts)) { 
            	// An empty id asks for a full reload from page 1; otherwise the entry with that id
            	// is updated in place according to option.
            	if(TextUtils.isEmpty(id)){
            		page=1;
            		getData();
            	}else{
                	updateItemData(id,option);
            	}
            }
        }  
    }
}
