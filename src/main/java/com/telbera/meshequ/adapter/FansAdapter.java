/*
 * Shows a list of FansBean rows with avatar, name, signature and a follow button, and lets the
 * user toggle following from the row. getView binds each row and wires two taps: the row opens
 * NameCardActivity for that user, and the button calls focusOption. focusOption checks login,
 * sends the user id in an attention request, and on success flips the bean's attention between "0"
 * and "1", broadcasts the change under Main_Update_MoodShare and refreshes the list. isSelf
 * decides whether the button can appear at all.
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
import com.telbera.meshequ.bean.FansBean;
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

public class FansAdapter extends BaseAdapter {
	/**
	 * Public and read on every bind, so a change takes effect at the next redraw; when false the
	 * follow button is hidden on every row.
	 */
	public boolean isSelf = true;
	private Context context;
	/**
	 * Starts as an empty list so a null dataList still gives a count of 0; a non-null list is held
	 * by reference, and focusOption writes into its beans.
	 */
	private List<FansBean> data = new ArrayList<FansBean>();

	public FansAdapter(Context context, List<FansBean> dataList, boolean isSelf) {
		this.context = context;
		this.isSelf = isSelf;
		if (dataList != null) {
			data = dataList;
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
		// Only one layout is used, so any recycled view already carries a ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_fans, null);
			holder.item_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);

			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_signature = (TextView) convertView
					.findViewById(R.id.tv_signature);
			holder.btn_option = (Button) convertView
					.findViewById(R.id.btn_option);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FansBean mFansBean = data.get(pos);
		// Prefixes a fixed server base to the bean's avatarUrl and passes default_user_bg_img
		// along to MyFunc.displayImage.
		MyFunc.displayImage("http://203.0.113.10:8080/" + mFansBean.avatarUrl,
				holder.iv_avatar, R.drawable.default_user_bg_img);
		holder.tv_name.setText(mFansBean.userName);
		holder.tv_signature.setText(mFansBean.signature);
		// Copied to a final local so the anonymous listener can capture the button, since holder
		// itself is not final.
		final Button btn_focus_temp = holder.btn_option;
		// A new listener replaces the one from the row this view showed before. It passes the
		// attention read at bind time, which stays current because a successful toggle rebinds
		// through notifyDataSetChanged.
		holder.btn_option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				focusOption(btn_focus_temp, mFansBean.id, pos,
						mFansBean.attention);
			}
		});
		// With isSelf, a null, empty or "null"-containing attention hides the button, "0" and "1"
		// pick the two labels, and any other value hides it.
		if (isSelf) {
			if (mFansBean == null || TextUtils.isEmpty(mFansBean.attention)
					|| mFansBean.attention.contains("null")) {
				btn_focus_temp.setVisibility(View.GONE);
			} else {
				if (mFansBean.attention.equals("0")) {
					btn_focus_temp.setVisibility(View.VISIBLE);
					btn_focus_temp.setText("+ 关注");
				} else if (mFansBean.attention.equals("1")) {
					btn_focus_temp.setVisibility(View.VISIBLE);
					btn_focus_temp.setText("相互关注");
				} else {
					btn_focus_temp.setVisibility(View.GONE);
				}
			}
		} else {
			btn_focus_temp.setVisibility(View.GONE);
		}
		// Runs after the attention check and settles final visibility: the button shows only for
		// attention "0" or "1" when isSelf and is hidden otherwise.
		if (isSelf) {
			btn_focus_temp.setVisibility("0".equals(mFansBean.attention)
					|| "1".equals(mFansBean.attention) ? View.VISIBLE : View.GONE);
		} else {
			btn_focus_temp.setVisibility(View.GONE);
		}

		holder.item_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the name card with the bean's id and userType and a fixed 0 as the last
				// argument.
				NameCardActivity.launche(context, mFansBean.id,
						mFansBean.userType, 0);
			}
		});
		return convertView;
	}

	class ViewHolder {
		RelativeLayout item_layout;
		ImageView iv_avatar;
		TextView tv_name, tv_signature;
		Button btn_option;
	}

	/**
	 * When Tools.isUnLogin() is true it calls AppUtil.toLogin and returns without building any
	 * request. Otherwise it creates a CommitProgress and an anonymous MyHttpRequest on MyUrl.IP
	 * whose buildParams adds only attentionid, so follow and unfollow build the same request.
	 */
	private void focusOption(final Button btn_focus_temp,
			final String attentionid, final int pos,
			final String currentAttention) {
		if (Tools.isUnLogin()) {
			AppUtil.toLogin();
			return;
		}
		final CommitProgress cp = new CommitProgress(context, "正在连接");
		new MyHttpRequest(MyUrl.IP + "friendController.do?attention") {
			@Override
			public void onSuccess(String resultStr) {
				// The progress is hidden first on both success and failure, whatever the result
				// holds.
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				// The server message is shown before success is checked, so a failed result that
				// carries a message still shows it.
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					// Example: currentAttention "0" sets the mutual label, stores "1" on the bean
					// and broadcasts option "focus"; "1" goes back to "0" with "cancel_focus". Any
					// other value changes nothing but still triggers the refresh below.
					if (currentAttention.equals("0")) {
						btn_focus_temp.setText("相互关注");
						data.get(pos).attention = "1";

						Intent intent = new Intent();
						intent.setAction(BroadcastConstant.Main_Update_MoodShare);
						intent.putExtra("id", attentionid);
						intent.putExtra("option", "focus");
						context.sendBroadcast(intent);

					} else if (currentAttention.equals("1")) {
						btn_focus_temp.setText("+ 关注");
						data.get(pos).attention = "0";
						Intent intent = new Intent();
						intent.setAction(BroadcastConstant.Main_Update_MoodShare);
						intent.putExtra("id", attentionid);
						intent.putExtra("option", "cancel_focus");
						context.sendBroadcast(intent);
					}
					// Rebinding makes the button's label, visibility and captured attention follow
					// the updated bean.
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
				this.addParam("attentionid", attentionid);

			}
		};

	}

	/**
	 * A null result counts as failure; only a result whose success flag is true returns true.
	 */
	public boolean jsonIsSuccess(JsonResult result) {
		if (result != null && result.success) {
			return true;
		}
		return false;
	}

	/**
	 * Toasts msg only when it is non-empty; a null result or null msg shows nothing.
	 */
	public void jsonShowMsg(JsonResult result) {
		if (result != null && result.msg != null
				&& !TextUtils.isEmpty(result.msg)) {
			Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
		}
	}
}
