/*
 * Binds a list of FocusBean entries to rows that show an avatar, a name and a signature, an
 * optional follow button, and a row click that opens a name card. The button shows the attention
 * code ("-1", "0" or "1") only when isSelf is true. Tapping it runs focusOption, which sends the
 * entry id to the attention endpoint through MyHttpRequest. On a success reply focusOption changes
 * the label, rewrites the attention code stored in data, broadcasts Main_Update_MoodShare with the
 * id and a focus or cancel_focus option, and calls notifyDataSetChanged so getView redraws from
 * the updated list. jsonShowMsg and jsonIsSuccess read each server reply.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.namecard.NameCardActivity;
import com.telbera.meshequ.bean.FocusBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class FocusAdapter extends BaseAdapter {
	
    private Context context;
    private List<FocusBean> data;
    /**
     * getView reads this public flag on every bind, so a change made after construction shows on
     * the next redraw.
     */
    public boolean isSelf = true;

    /**
     * A null list is replaced by an empty ArrayList, so data is never null after construction; a
     * non-null list is kept by reference, so the caller's later edits appear after
     * notifyDataSetChanged.
     */
    public FocusAdapter(Context context, List<FocusBean> data, boolean isSelf){
    	this.context = context;
    	this.isSelf = isSelf;
    	if (data != null) {
        	this.data = data;
    	}else{
    		this.data = new ArrayList<FocusBean>();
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_focus,null);
			holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
			holder.btn_option = (Button) convertView.findViewById(R.id.btn_option);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both click listeners capture this row's bean and position, and they are set again on
		// every bind, so a recycled row never keeps the previous item's handlers.
		final FocusBean mFocusBean = data.get(pos);
		
		MyFunc.displayImage("http://203.0.113.10:8080/"+mFocusBean.avatarUrl, holder.iv_avatar, R.drawable.default_user_bg_img);
		holder.tv_name.setText(mFocusBean.userName);
		holder.tv_signature.setText(mFocusBean.signature);
		final Button btn_focus_temp = holder.btn_option;
		// The attention code is captured when the row is bound; after a successful toggle the
		// rebind captures the new code, so the next tap sends the opposite action.
		holder.btn_option.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					focusOption(btn_focus_temp, mFocusBean.id,pos,mFocusBean.attention);
			}
		});
		
		// An empty attention, or one containing "null", hides the button, and so does any code
		// other than "-1", "0" or "1". For example "1" shows the mutual-follow label and "2" hides
		// the button.
		if (isSelf && mFocusBean!=null && !TextUtils.isEmpty(mFocusBean.attention) && !mFocusBean.attention.contains("null")) {
			if (mFocusBean.attention.equals("-1")) {
				btn_focus_temp.setVisibility(View.VISIBLE);
				btn_focus_temp.setText("+ 关注");
			}else if(mFocusBean.attention.equals("0")){
				btn_focus_temp.setVisibility(View.VISIBLE);
				btn_focus_temp.setText("已关注");
			}else if(mFocusBean.attention.equals("1")){
				btn_focus_temp.setVisibility(View.VISIBLE);
				btn_focus_temp.setText("相互关注");
			}else{
				btn_focus_temp.setVisibility(View.GONE);
			}
		}else{
			btn_focus_temp.setVisibility(View.GONE);
		}
		// Final visibility keeps the button only in self mode with a recognised attention value.
		if (isSelf && btn_focus_temp.getVisibility() == View.VISIBLE) {
			btn_focus_temp.setVisibility(View.VISIBLE);
		}else{
			btn_focus_temp.setVisibility(View.GONE);
		}
		
		// Opens the name card for this entry, passing its id, its userType and 0.
		holder.item_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NameCardActivity.launche(context, mFocusBean.id, mFocusBean.userType, 0);
			}
		});
		return convertView;
	}
class ViewHolder{
	RelativeLayout item_layout;
	ImageView iv_avatar;
	TextView tv_name;
	TextView tv_signature;
	Button btn_option;
}

/**
 * A user who is not logged in is sent to login and no request is built; otherwise a progress
 * dialog appears and buildParams supplies attentionid.
 */
private void focusOption(final Button btn_focus_temp, final String attentionid, final int pos,String  currentAttention) {
	if (Tools.isUnLogin()) {
		AppUtil.toLogin();
	}else{
		final CommitProgress cp = new CommitProgress(context, "正在连接");
		new MyHttpRequest(MyUrl.IP + "friendController.do?attention") {

			@Override
			public void onSuccess(String resultStr) {
				// The dialog is hidden before parsing, so it closes whatever the reply contains.
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					// A follow ("-1") becomes "0" and broadcasts focus; a follow ("0") or a mutual
					// follow ("1") becomes "-1" and broadcasts cancel_focus. A mutual entry
					// therefore shows "+ 关注" after success, and a second tap sends a follow.
					if(currentAttention.equals("-1")){
						btn_focus_temp.setText("已关注");
						// The write goes into the shared list at the captured pos, so the list
						// must keep the same order between the bind and the reply.
						data.get(pos).attention="0";
						Intent intent = new Intent();
						intent.setAction(BroadcastConstant.Main_Update_MoodShare);
						intent.putExtra("id", attentionid);
						intent.putExtra("option", "focus");
						context.sendBroadcast(intent);
					}else if(currentAttention.equals("0")){
						btn_focus_temp.setText("+ 关注");
						data.get(pos).attention="-1";
						Intent intent = new Intent();
						intent.setAction(BroadcastConstant.Main_Update_MoodShare);
						intent.putExtra("id", attentionid);
						intent.putExtra("option", "cancel_focus");
						context.sendBroadcast(intent);
					}else if(currentAttention.equals("1")){
						btn_focus_temp.setText("+ 关注");
						data.get(pos).attention="-1";
						Intent intent = new Intent();
						intent.setAction(BroadcastConstant.Main_Update_MoodShare);
						intent.putExtra("id", attentionid);
						intent.putExtra("option", "cancel_focus");
						context.sendBroadcast(intent);
					}
					// The rebind lets the visibility rules in getView run again on the updated
					// attention code.
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				Toast.makeText(context, R.string.toast_connect_fail,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void buildParams() {
				addParam("attentionid" ,attentionid);
			}

		};
	}
	
}
/**
 * Returns result.success, and false for a null result.
 */
public boolean jsonIsSuccess(JsonResult result) {

	if (result != null) {
		if (result.success)
			return true;
		else
			return false;
	}
	return false;
}

/**
 * Shows the server message whenever it is non-empty; onSuccess calls this before checking success,
 * so failure messages are shown too.
 */
public void jsonShowMsg(JsonResult result) {

	if (result != null) {
		if (result.msg != null && !TextUtils.isEmpty(result.msg)) {
			Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
		}
	}
}
}
