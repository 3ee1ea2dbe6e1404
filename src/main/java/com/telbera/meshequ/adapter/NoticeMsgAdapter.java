/*
 * Shows notice messages as rows and acts on them. getView binds the avatar, title, optional
 * content, time stamp and read colour, and attaches click handlers. Tapping the row marks the
 * message read and, depending on its notice type, opens a tip dialog, the fans list or a share
 * detail page. Tapping the avatar opens the sender's detail page. Group manager applications also
 * show agree and refuse buttons; these call handleGroupMsg, which posts the decision and, on
 * success, rewrites the message so it rebinds without the buttons.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.util.DateUtils;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.fans.FansListActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.bean.NoticeMessage;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeMsgAdapter extends BaseAdapter {
	private Context context;
	private List<NoticeMessage> data;
	/**
	 * Holds the one tip dialog in use; each qualifying click dismisses it before building another.
	 */
	private TipDialog mTipDialog;

	/**
	 * A null list becomes an empty ArrayList, so data is never null after construction.
	 */
	public NoticeMsgAdapter(Context context, List<NoticeMessage> data) {
		this.context = context;
		if(data!=null){
			this.data = data;
		}else{
			this.data = new ArrayList<>();
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_notice_msg, null);

			holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.btn_agree = (Button) convertView.findViewById(R.id.btn_agree);
			holder.btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final NoticeMessage msg = data.get(position);
		// The buttons and content are hidden first because rows are recycled; the branches below
		// show only what the current message needs.
		holder.btn_agree.setVisibility(View.GONE);
		holder.btn_refuse.setVisibility(View.GONE);
		holder.tv_message.setVisibility(View.GONE);
		if (msg.isGroupMsg()) {
			holder.iv_avatar.setImageResource(R.drawable.default_group_bg_img);
			
			String type = msg.getType();
			// Only a group message whose type is "applyGroupManager" shows the agree and refuse
			// buttons.
			if(type!=null && type.equals("applyGroupManager")){
				holder.btn_agree.setVisibility(View.VISIBLE);
				holder.btn_refuse.setVisibility(View.VISIBLE);
			}
		} else {
			// Group messages always use the fixed group image, while other messages load the
			// sender's avatar from the server prefix.
			holder.iv_avatar.setImageResource(R.drawable.default_user_bg_img);
			MyFunc.displayImage("http://203.0.113.1:8080/"+msg.getAvatarUrl(), holder.iv_avatar, R.drawable.default_user_bg_img);
		}
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoToFriendUtil.goToDetail((Activity)context, msg.getCreateUserId()+"", 0);
			}
		});
		holder.tv_name.setText(""+msg.getTitle());
		if( ! (msg.getContent()==null || msg.getContent().equals("")))
		{
			holder.tv_message.setVisibility(View.VISIBLE);
			holder.tv_message.setText(""+msg.getContent());
		}
		
		String timeStr = "";
		// If the time conversion fails, the exception is caught and the time text stays empty.
		try {
			timeStr = DateUtils.getTimestampString(new Date(msg.getAddTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.tv_time.setText(""+timeStr);
		// Read messages ("1") get the lighter #666666 title colour, and unread ones the darker
		// #333333.
		if(msg.getIsRead().equals("1")){
			holder.tv_name.setTextColor(Color.parseColor("#666666"));
		}else{
			holder.tv_name.setTextColor(Color.parseColor("#333333"));
		}
		
		holder.layout_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The message captured at bind time picks the action, while the read flag is set
				// on whichever item is at this position when the row is clicked.
				switch (msg.getNoticeType()) {
				case TYPE_GROUP_RESULT:
				case TYPE_NULL:
					// Group results and typeless notices show their content in a dialog with a
					// single button. Marking the message read first lets notifyDataSetChanged
					// repaint the title in the read colour.
					data.get(position).setIsRead("1");
					notifyDataSetChanged();
					if(mTipDialog!=null){
						mTipDialog.dismiss();
					}
					mTipDialog = new TipDialog(context, new TipDialog.TipInterface() {
						
						@Override
						public void okClick() {
						}
						
						@Override
						public void cancelClick() {
						}
					});
					mTipDialog.setTip(""+msg.getContent());
					mTipDialog.hideCancelBtn();
					mTipDialog.setBtnOkTxt("已阅读");
					mTipDialog.show();
					break;
				case TYPE_ATTENTION:
					data.get(position).setIsRead("1");
					notifyDataSetChanged();
					FansListActivity.launche(context, PrefereUtil.getString(PrefereUtil.USERID));
					break;
				case TYPE_SHARE:
					data.get(position).setIsRead("1");
					notifyDataSetChanged();
					MoodShare shareData = new MoodShare();
					// Only the id is set on the MoodShare, taken from the message's businessId.
					shareData.id = msg.getBusinessId()+"";
					ShareDetailActivity.launche(context, shareData, false,false,false);
					break;
				default:
					break;
				}
			}
		});
		holder.btn_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 1 means agree and 2 means refuse; handleGroupMsg sends this value as the result
				// parameter.
				handleGroupMsg(1, position);
			}
		});
		holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleGroupMsg(2, position);
			}
		});
		return convertView;
	}
	
	/**
	 * Shows a progress dialog that outside touches cannot cancel, then builds a request to the
	 * group manager result endpoint. Both callbacks dismiss the dialog.
	 */
	private void handleGroupMsg(final int optionType, final int position) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在处理");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new MyHttpRequest(MyUrl.IP+"groupManagerController.do?groupManagerResult")
		{
			
			@Override
			public void onSuccess(String msg) {
				pd.dismiss();
				JsonResult jsonResult = MyFunc.jsonParce(msg, JsonResult.class);
				// The server's message is shown as a toast whenever it is present, whether or not
				// the call succeeded.
				if (jsonResult!=null&&jsonResult.msg!=null)
				{
					Toast.makeText(context, jsonResult.msg, Toast.LENGTH_LONG).show();
				}
				if (jsonResult!=null&&jsonResult.success)
				{
					data.get(position).setIsRead("1");
					data.get(position).setStatus("");
					// Changing the type away from "applyGroupManager" is what hides the buttons on
					// the next bind; agreeing, for example, stores "applyGroupManagerResultAgree".
					if(optionType==1){
						data.get(position).setType("applyGroupManagerResultAgree");
					}else{
						data.get(position).setType("applyGroupManagerResultRefuse");
					}
					notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFailure(String msg) {
				pd.dismiss();
				Toast.makeText(context, R.string.toast_connect_fail, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void buildParams() {
				// The parameters are read from the list when buildParams runs: the message id,
				// businessId as the group id, the creator as the user id, and the chosen option.
				addParam("messageId", ""+data.get(position).getId());
				addParam("groupId", ""+data.get(position).getBusinessId());
				addParam("userId", ""+data.get(position).getCreateUserId());
				addParam("result", ""+optionType);
			}
		};
	}
	
	class ViewHolder {
		RelativeLayout layout_item;
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_message;
		TextView tv_time;
		Button btn_agree;
		Button btn_refuse;
	}
}
