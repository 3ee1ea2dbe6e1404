/*
 * Binds a list of share entries to list rows, showing title, nickname, price, avatar, banner,
 * posting date, verification badges, a type icon and up to two tags. Each row reuses its child
 * views through a Holder kept in the view's tag. When the adapter is built for the user's own
 * entries, each row also gets an action button whose label depends on share type and status.
 * Tapping it calls deleteShare, which posts the new status through MyHttpRequest. On success it
 * writes that status into the shared list and calls notifyDataSetChanged, so getView relabels the
 * button.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.JShareBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.view.mainrecview.AbstractCustomView;
import com.telbera.meshequ.view.other.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class JShareMainListAdater extends BaseAdapter{

	private List<JShareBean> datas;
	private Context ctx;
	/**
	 * Turns on the per-row action button and its click handler in getView.
	 */
	private boolean isFromMine;
	/**
	 * Progress dialog created anew for each request in deleteShare and hidden in both callbacks.
	 */
	CommitProgress cp;
	
	/**
	 * Fields are set only when data is non-null; with null data, datas stays null and getCount
	 * reports 0 rows. A non-null list is kept by reference, so status changes made in deleteShare
	 * are visible to the caller's list.
	 */
	public JShareMainListAdater(Context ctx, List<JShareBean> data, boolean isFromMine) {
		if(data != null){
			this.ctx = ctx;
			if(data == null){
				this.datas = new ArrayList<JShareBean>();
			}else{
				this.datas = data;
			}
			this.isFromMine = isFromMine;
		}
	}
	
	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		
		// A new row inflates the layout and caches its child views in a Holder; a recycled row
		// takes the Holder back from its tag.
		if(convertView == null){
			convertView = View.inflate(ctx, R.layout.item_jshare_mainlist, null);
			mHolder = new Holder();
			
			mHolder.iv_jshare_main_logo = (ImageView) convertView.findViewById(R.id.iv_jshare_main_logo);
			mHolder.iv_jshare_main_type = (ImageView) convertView.findViewById(R.id.iv_jshare_main_type);
			mHolder.tv_jshare_main_title = (TextView) convertView.findViewById(R.id.tv_jshare_main_title);
			mHolder.tv_jshare_main_time = (TextView) convertView.findViewById(R.id.tv_jshare_main_time);
			mHolder.tv_jshare_main_price = (TextView) convertView.findViewById(R.id.tv_jshare_main_price);
			mHolder.tv_original_price = (TextView) convertView.findViewById(R.id.tv_original_price);
			mHolder.tv_jshare_main_nick = (TextView) convertView.findViewById(R.id.tv_jshare_main_nick);
			mHolder.iv_jshare_main_header = (CircleImageView) convertView.findViewById(R.id.iv_jshare_main_header);
			mHolder.iv_jshare_main_name = (CircleImageView) convertView.findViewById(R.id.iv_jshare_main_name);
			mHolder.iv_jshare_main_shop = (CircleImageView) convertView.findViewById(R.id.iv_jshare_main_shop);
			mHolder.tv_jshare_main_tag_1 = (TextView) convertView.findViewById(R.id.tv_jshare_main_tag_1);
			mHolder.tv_jshare_main_tag_2 = (TextView) convertView.findViewById(R.id.tv_jshare_main_tag_2);
			mHolder.tv_jshare_main_delete = (TextView) convertView.findViewById(R.id.tv_jshare_main_delete);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		
		mHolder.tv_jshare_main_title.setText(""+datas.get(pos).name);
		
		mHolder.tv_jshare_main_nick.setText(""+datas.get(pos).userName);
		
		//价格
		mHolder.tv_jshare_main_price.setVisibility(View.GONE);
		mHolder.tv_original_price.setVisibility(View.GONE);
		switch (datas.get(pos).getShareType()) {
		case 0:
		case 2:
		case 3:
		case 4:
			mHolder.tv_jshare_main_price.setVisibility(View.VISIBLE);
			mHolder.tv_original_price.setVisibility(View.VISIBLE);
			// With a discount, costPrice is shown as the current price and price is struck
			// through. For example, price 100 and costPrice 80 show "￥80" beside a struck "￥100".
			// Without a discount only price is shown, and the strike flag is cleared because a
			// recycled view may still carry it.
			if(datas.get(pos).isDiscount==1){
				mHolder.tv_jshare_main_price.setVisibility(View.VISIBLE);
				mHolder.tv_original_price.setText("￥"+datas.get(pos).price);
				mHolder.tv_jshare_main_price.setText("￥"+datas.get(pos).costPrice);
				mHolder.tv_original_price.setPaintFlags(mHolder.tv_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}else{
				mHolder.tv_jshare_main_price.setVisibility(View.GONE);
				mHolder.tv_original_price.setText("￥"+datas.get(pos).price);
				mHolder.tv_original_price.setPaintFlags(mHolder.tv_original_price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			}
			break;

		default:
			break;
		}
		
		
		
		//头像
		MyFunc.displayImage("http://203.0.113.10:8081/"+datas.get(pos).userAvatarUrl, mHolder.iv_jshare_main_header, R.drawable.default_user_bg_img);
		
		//时间
		try {
			// The formatted time is cut to its first 10 characters when longer than 12, so a
			// "yyyy-MM-dd HH:mm:ss" result of 19 characters keeps only its date part. Any
			// exception, including a null result, leaves the time blank.
			String timeStr = FormatUtil.StringToDate(datas.get(pos).addTime, "yyyy-MM-dd HH:mm:ss");
			if(timeStr.length()>12){
				timeStr = timeStr.substring(0,10);
			}
			mHolder.tv_jshare_main_time.setText(""+timeStr);
		} catch (Exception e) {
			mHolder.tv_jshare_main_time.setText("");
		}
		
		//图片
		try {
			// When attachUrl is empty, the first entry of getAttachUrls is used; a null or empty
			// list throws, and the catch shows the default banner.
			String bannerUrl = datas.get(pos).attachUrl;
			if(StringUtil.isEmpty(bannerUrl)){
				bannerUrl = datas.get(pos).getAttachUrls().get(0);
			}
			MyFunc.displayImage("http://203.0.113.10:8081/"+bannerUrl, mHolder.iv_jshare_main_logo, R.drawable.default_banner);
		} catch (Exception e) {
			mHolder.iv_jshare_main_logo.setImageResource(R.drawable.default_banner);
		}
		
		//实名认证
		mHolder.iv_jshare_main_name.setVisibility(View.GONE);
		mHolder.iv_jshare_main_shop.setVisibility(View.GONE);
		switch (datas.get(pos).userType) {
		case 1:
			//实名
			mHolder.iv_jshare_main_name.setVisibility(View.VISIBLE);
			mHolder.iv_jshare_main_shop.setVisibility(View.GONE);
			break;
		case 2:
			//商家
			mHolder.iv_jshare_main_name.setVisibility(View.VISIBLE);
			mHolder.iv_jshare_main_shop.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		//类型
		switch (datas.get(pos).getShareType()) {
		case 0:
			mHolder.iv_jshare_main_type.setImageResource(R.drawable.ic_jshare_type_all);
			break;
		case 1:
			mHolder.iv_jshare_main_type.setImageResource(R.drawable.ic_jshare_type_ip);
			break;
		case 2:
			mHolder.iv_jshare_main_type.setImageResource(R.drawable.ic_jshare_type_skill);
			break;
		case 3:
			mHolder.iv_jshare_main_type.setImageResource(R.drawable.ic_jshare_type_goods);
			break;
		case 4:
			mHolder.iv_jshare_main_type.setImageResource(R.drawable.ic_jshare_type_campagin);
			break;
		case 8:
			mHolder.iv_jshare_main_type.setImageResource(R.drawable.ic_jshare_type_other);
			break;
		default:
			break;
		}
		
		//删除
		mHolder.tv_jshare_main_delete.setVisibility(View.GONE);
		if(isFromMine){
			mHolder.tv_jshare_main_delete.setVisibility(View.VISIBLE);
			switch (datas.get(pos).getShareType()) {
			case 0:
			case 2:
			case 3:
			case 4:
				//2为下架
				if(datas.get(pos).status == 2){
					mHolder.tv_jshare_main_delete.setText("上架");
				}else{
					mHolder.tv_jshare_main_delete.setText("下架");
				}
				break;
			case 1:
				mHolder.tv_jshare_main_delete.setText("删除");
				break;
			default:
				mHolder.tv_jshare_main_delete.setVisibility(View.GONE);
				break;
			}
			
			mHolder.tv_jshare_main_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The status to send is derived from the current one. For types 0, 2, 3 and 4,
					// any status other than 2 sends 2, and status 2 sends the initial 0. Type 1
					// sends 3, and other types send 0.
					int status = 0;
					switch (datas.get(pos).getShareType()) {
					case 0:
					case 2:
					case 3:
					case 4:
						//2为下架, 3删除
						if(datas.get(pos).status != 2){
							status = 2;
						}
						break;
					case 1:
						status = 3;
						break;
					default:
						break;
					}
					// pos is the position captured when the row was bound, so it addresses that
					// same entry only while the list is unchanged.
					deleteShare(pos, datas.get(pos).id, status);
				}
			});
		}
		
		//标签
		mHolder.tv_jshare_main_tag_1.setVisibility(View.GONE);
		mHolder.tv_jshare_main_tag_2.setVisibility(View.GONE);
		try {
			String tagStr = datas.get(pos).tag;
			if(!StringUtil.isEmpty(tagStr)){
				String[] tagArr = tagStr.split(",");
				for(int i = 0;i<tagArr.length;i++){
					if(i==0 ){
						if( !StringUtil.isEmpty(tagArr[0])){
							mHolder.tv_jshare_main_tag_1.setVisibility(View.VISIBLE);
							mHolder.tv_jshare_main_tag_1.setText(tagArr[0]);
						}
					}else if(i==1){
						if( !StringUtil.isEmpty(tagArr[1])){
							mHolder.tv_jshare_main_tag_2.setVisibility(View.VISIBLE);
							mHolder.tv_jshare_main_tag_2.setText(tagArr[1]);
						}
					}else{
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		
		return convertView;
	}
	
	class Holder{
		ImageView iv_jshare_main_logo;
		ImageView iv_jshare_main_type;
		TextView tv_jshare_main_title;
		TextView tv_jshare_main_time;
		TextView tv_jshare_main_price;
		TextView tv_original_price;
		TextView tv_jshare_main_nick;
		CircleImageView iv_jshare_main_header;
		CircleImageView iv_jshare_main_name;
		CircleImageView iv_jshare_main_shop;
		TextView tv_jshare_main_tag_1;
		TextView tv_jshare_main_tag_2;
		TextView tv_jshare_main_delete;
	}
	
	/**
	 * Sends status and id to updateServiceMainStatus, with the parameters supplied in buildParams.
	 * Only a response that AbstractCustomView.jsonIsSuccess accepts updates the local entry. A
	 * failure shows a toast and leaves the list unchanged.
	 */
	private void deleteShare(final int pos, final String shareId,final int status) {
		cp = new CommitProgress(ctx, "正在提交");
		
		new MyHttpRequest(MyUrl.IP + "serviceMainController.do?updateServiceMainStatus"){

			@Override
			public void onSuccess(String result) {
				cp.hide();
				
				JsonResult jr = MyFunc.jsonParce(result, JsonResult.class);
				if (AbstractCustomView.jsonIsSuccess(jr)) {
					// The sent status is stored on the entry, so the next getView shows the
					// opposite label.
					datas.get(pos).status = status;
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String ex) {
				cp.hide();
				
				Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void buildParams() {
				addParam("status", ""+status);
				addParam("id", shareId);
			}

		};
	}

}
