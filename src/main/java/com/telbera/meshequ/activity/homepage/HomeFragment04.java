package com.telbera.meshequ.activity.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.util.NetUtils;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.contacts.ContactsActivity;
import com.telbera.meshequ.activity.contacts.NoticeMsgActivity;
import com.telbera.meshequ.activity.login.QuickLoginActivity;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

/**
 * 会话列表页
 */
public class HomeFragment04 extends EaseConversationListFragment{
	private Context ctx;
	public boolean toLogin = false;
	private TextView errorText;
	private View errorView;
	
	public HomeFragment04(){}
	public HomeFragment04(Context ctx){
		this.ctx = ctx;
	}
	@Override
	protected void initView() {
		super.initView();
		if(ctx == null){
			ctx = getActivity();
		}
		errorView = (LinearLayout) View.inflate(ctx, R.layout.em_chat_neterror_item, null);
		errorItemContainer.addView(errorView);
		errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
		titleBar.setLeftLayoutVisibility(View.GONE);//隐藏左侧按钮
		titleBar.setRightText("通讯录");
		titleBar.setRightLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.hideKeyBoard((Activity)ctx);
				if(checkLogin(false)){
					Intent intent = new Intent(ctx,ContactsActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		//点击了申请与通知
		applicationItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tools.isUnLogin()){
					Intent intent = new Intent(getActivity(), NoticeMsgActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), QuickLoginActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	
	private void refreshNoticeUnreadNum(){
		// Notice counts are stored per user under "<userId>_<key>".
		int num = PrefereUtil.getInt(PrefereUtil.getString(PrefereUtil.USERID)+"_"+PrefereUtil.NOTICE_UNREADNUM, 0);
		String tips = PrefereUtil.getString(PrefereUtil.getString(PrefereUtil.USERID)+"_"+PrefereUtil.NOTICE_UNREADTIPS);
		updateApplicationAndNotification(num, tips);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!Tools.isUnLogin()){
			errorView.setVisibility(View.VISIBLE);
			refreshNoticeUnreadNum();
		}else{
			errorView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Returns true only when logged in. Otherwise it opens the login page. With
	 * backNoLoginToFinish set, that happens only while toLogin is false, and the flag stays true
	 * until something else clears it.
	 */
	public boolean checkLogin(boolean backNoLoginToFinish){
		
		if(Tools.isUnLogin()){
			Intent intent = new Intent(ctx,QuickLoginActivity.class);
			if(backNoLoginToFinish){
				if(!toLogin){
					toLogin = true;
					startActivity(intent);
				}
			}else{
				startActivity(intent);
			}
			return false;
		}else{
			return true;
		}
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = conversationListView.getItem(position);
				String username = conversation.getUserName();
				if (username.equals(EMClient.getInstance().getCurrentUser()))
					Toast.makeText(ctx, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
				else {
					// 进入聊天页面
					Intent intent = new Intent(ctx, ChatActivity.class);
					// Chat rooms send chatType 3 and groups send 2. Single chats send no chatType
					// at all.
					if(conversation.isGroup()){
						if(conversation.getType() == EMConversationType.ChatRoom){
							// it's chat room
							intent.putExtra("chatType", 3);
						}else{
							// it's group chat
							intent.putExtra("chatType", 2);
						}
					}
					intent.putExtra("userId", username);
					startActivity(intent);
				}
			}
		});
		conversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
				// Only one option popup is open at a time; the old one is closed before a new one
				// is built.
				dismissPopupWindow();
				// Only rows on screen are children, so only those are reset; onDismiss puts the
				// selector back on the same set.
				for(int i=0;i<parent.getChildCount();i++){
					parent.getChildAt(i).setBackgroundColor(Color.WHITE);
				}
				view.setBackgroundColor(ctx.getResources().getColor(R.color.lower_gray));
				Object item = conversationListView.getItemAtPosition(position);
				mOptionPopWindow = new OptionPopWindow(view,item);
				mOptionPopWindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						for(int i=0;i<parent.getChildCount();i++){
							parent.getChildAt(i).setBackgroundResource(R.drawable.listview_item_selecter);
						}
					}
				});
				
				// Returning true consumes the long press, so the item click listener does not fire
				// as well.
				return true;
			}
		});
		conversationListView.setConversationListHelper(new EaseConversationHelper());
		
		super.setUpView();
	}
	
	/**
	 * 对显示的消息进行重新包装
	 */
	private class EaseConversationHelper implements EaseConversationList.EaseConversationListHelper{
		
		@Override
        public String onSetItemSecondaryText(EMMessage lastMessage) {
            // Non red-packet messages return null here. A received message names the receiver; a
            // sent message names the sender, unless the sender took their own packet.
            boolean isRedPacketMsg = lastMessage.getBooleanAttribute("is_open_money_msg", false);
            String messageDigest = null;
            if(isRedPacketMsg){
                String redPacketSender = lastMessage.getStringAttribute("money_sender", "");
                String redPacketReceiver = lastMessage.getStringAttribute("money_receiver", "");

                if(lastMessage.direct() == EMMessage.Direct.RECEIVE){
                    messageDigest = String.format(getResources().getString(R.string.msg_someone_take_red_packet), redPacketReceiver);
                }else{
                    if(redPacketSender.equals(redPacketReceiver)){
                        messageDigest = getResources().getString(R.string.msg_take_red_packet);
                    }else{
                        messageDigest = String.format(getResources().getString(R.string.msg_take_someone_red_packet), redPacketSender);
                    }

                }

            }
            return messageDigest;
        }
    }

	@Override
	protected void onConnectionDisconnected() {
		super.onConnectionDisconnected();
		
		// Separates a chat-server failure from having no network at all.
		if (NetUtils.hasNetwork(ctx)) {
			errorText.setText(R.string.can_not_connect_chat_server_connection);
		} else {
			errorText.setText(R.string.the_current_network);
			
		}
	}
	
	private OptionPopWindow mOptionPopWindow; 
	
	public class OptionPopWindow extends PopupWindow{
		public OptionPopWindow(View view,Object item) {
			// For any item that is not an EMConversation the window gets no content and is never
			// shown, though it is still kept in mOptionPopWindow.
			if(item != null && item instanceof EMConversation){
				final EMConversation clickedEMConversation = (EMConversation) item;
				View datePickerView = View.inflate(getActivity().getApplicationContext(),R.layout.popwindow_delete_conversation, null);
				setContentView(datePickerView);
				setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
				setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
				setFocusable(true);
				setOutsideTouchable(false);
				// A transparent background, so only the inflated layout is drawn.
				setBackgroundDrawable(new ColorDrawable(0));
				TextView tv_delete_conversation = (TextView) datePickerView.findViewById(R.id.tv_delete_conversation);
				TextView tv_delete_message = (TextView) datePickerView.findViewById(R.id.tv_delete_message);
				tv_delete_conversation.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteConversation(clickedEMConversation,false);
					}
				});
				tv_delete_message.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteConversation(clickedEMConversation,true);
					}
				});
				
				DisplayMetrics localDisplayMetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
				int screenWidth = localDisplayMetrics.widthPixels;
				int screenHight = localDisplayMetrics.heightPixels;
				int width = view.getWidth();
				int listViewItemHight = view.getHeight();
				// The content has to be measured first, because the popup is not laid out yet and
				// its size drives the placement below.
				datePickerView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int popupWindowWidth = datePickerView.getMeasuredWidth();
				int popupWindowHight = datePickerView.getMeasuredHeight();
				int[] viewLocationOnScreen = new int[2];
				view.getLocationOnScreen(viewLocationOnScreen);
				int viewLocationOnScreenX = viewLocationOnScreen[0];
				int viewLocationOnScreenY = viewLocationOnScreen[1];
				// Integer division runs before the multiply, so the offset is about 40% of the
				// free width: screen 1080, popup 300 gives 780/10*4 = 312 px from the item's left
				// edge.
				int xoff = (screenWidth- popupWindowWidth)/10*4;
				// 下方空间不足时显示在条目上方
				if((viewLocationOnScreenY + listViewItemHight*2 + popupWindowHight) > screenHight){
					// With NO_GRAVITY these are screen coordinates, so the popup's bottom edge
					// meets the item's top edge.
					showAtLocation(view, Gravity.NO_GRAVITY, xoff, viewLocationOnScreenY-popupWindowHight);
				}else{
					showAsDropDown(view, xoff, 0);
				}
					
				// Grows from the popup's top-left corner, along with a 100 ms fade-in.
				ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				sa.setDuration(100);
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(100);
				// false lets each child animation keep its own interpolator.
				AnimationSet animationSet = new AnimationSet(false);
				animationSet.addAnimation(aa);
				animationSet.addAnimation(sa);
				datePickerView.startAnimation(animationSet);
			}
		}
	}
		
	private void dismissPopupWindow(){
		if(mOptionPopWindow != null){
			mOptionPopWindow.dismiss();
			// Cleared so later dismiss calls do nothing.
			mOptionPopWindow = null;
		}
	}
		
	
	/**
	 * delete conversation
	 */
	public void deleteConversation(EMConversation clickedEMConversation,boolean isDeleteMessage) {
		// The group's @-me record is keyed by the conversation's user name, so it is removed
		// before the conversation goes.
		if(clickedEMConversation.getType() == EMConversationType.GroupChat){
			EaseAtMessageHelper.get().removeAtMeGroup(clickedEMConversation.getUserName());
		}
		// Errors from the SDK or the DAO are only printed. The list refresh and popup dismissal
		// still run.
		try {
			EMClient.getInstance().chatManager().deleteConversation(clickedEMConversation.getUserName(), isDeleteMessage);
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(ctx);
			inviteMessgeDao.deleteMessage(clickedEMConversation.getUserName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		refresh();
		dismissPopupWindow();
	}
}
