/*
 * Binds nearby users to rows showing an avatar, name, signature, a sex icon, distance from the
 * user's stored location, and time since their last update. Rows are recycled through a Holder
 * kept in the view tag. Every field is read from the list each time a row is bound.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.NearUser;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.RegexManager;
import com.telbera.meshequ.util.Tools;

import java.util.List;

public class NearUserAdapter extends BaseAdapter {
	private Context ctx;
	private List<NearUser> nearUsers;

	/**
	 * A null list leaves the context and list unset, and the adapter then reports 0 rows.
	 */
	public NearUserAdapter(Context ctx, List<NearUser> nearUsers) {
		if(nearUsers!=null){
			this.ctx=ctx;
			this.nearUsers=nearUsers;
		}
	}

	@Override
	public int getCount() {
		return nearUsers==null?0:nearUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return nearUsers==null?null:nearUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder{
		ImageView iv_friend;
		TextView tv_friend_name;
		ImageView iv_sex;
		TextView tv_distance;
		TextView tv_updatetime;
		TextView tv_friend_des;
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup arg2) {
		Holder mHolder;
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.item_near_user, null);
			mHolder = new Holder();

			mHolder.iv_friend = (ImageView) convertView.findViewById(R.id.iv_friend);
			mHolder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
			mHolder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			mHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			mHolder.tv_updatetime = (TextView) convertView.findViewById(R.id.tv_updatetime);
			mHolder.tv_friend_des = (TextView) convertView.findViewById(R.id.tv_friend_des);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		
		MyFunc.displayImage("http://203.0.113.1:8080/"+nearUsers.get(pos).avatarUrl, mHolder.iv_friend, R.drawable.default_user_bg_img);
		mHolder.tv_friend_name.setText(""+nearUsers.get(pos).userName);
		// An empty or null signature clears the text, so a recycled row does not keep the previous
		// user's signature.
		if(!TextUtils.isEmpty(nearUsers.get(pos).signature)){
			mHolder.tv_friend_des.setText(""+nearUsers.get(pos).signature);
		}else{
			mHolder.tv_friend_des.setText("");
		}
		// Only the string "1" selects the first icon; any other value, including empty or null,
		// gets the other one.
		if(!TextUtils.isEmpty(nearUsers.get(pos).sex) && nearUsers.get(pos).sex.equals("1")){
			mHolder.iv_sex.setImageResource(R.drawable.icon_faxiang_nvxing);
		}else{
			mHolder.iv_sex.setImageResource(R.drawable.icon_faxiang_nanxing);
		}
		// Distance needs both of the user's coordinates to be non-zero. It is measured from the
		// stored latitude and longitude, each defaulting to 0.
		if(nearUsers.get(pos).latitude!=0&&nearUsers.get(pos).longitude!=0){
			double distance = Tools.getDistanceMeter(PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0),
					PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0),
					nearUsers.get(pos).latitude,
					nearUsers.get(pos).longitude);
			mHolder.tv_distance.setText(Tools.getUnitShowDistance(distance));	
		}
		// updateTime must be non-empty and pass the numeric check. It is then given to
		// FormatUtil.dateDiff together with the current time in milliseconds, both as strings.
		if(!TextUtils.isEmpty(nearUsers.get(pos).updateTime)&&RegexManager.isNum(nearUsers.get(pos).updateTime)){
			String timeStr = FormatUtil.dateDiff(nearUsers.get(pos).updateTime, System.currentTimeMillis()+"");
			mHolder.tv_updatetime.setText(timeStr);
		}
		return convertView;
	}

}
