/*
 * Lists CouponManageBean entries, and each row shows a title tagged by type, an amount formatted
 * by moneyType, a validity range, an expandable description and a claim button. currPosition picks
 * the one row whose description is expanded; setCurrPosition only stores the index, so the rows
 * change on the next rebind. Tapping claim disables the button and posts couponId and type to the
 * saveUserCoupon endpoint. On a success reply the button stays disabled and shows the claimed
 * label; on any other outcome it is enabled again.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.CouponManageBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.math.BigDecimal;
import java.util.List;

public class GetCouponAdapter extends BaseAdapter {

	private Context ctx;
	private List<CouponManageBean> data;
	/**
	 * -1 matches no position, so every row starts collapsed.
	 */
	private int currPosition = -1; 
	public GetCouponAdapter(Context ctx, List<CouponManageBean> data) {
		
		if (data != null) {
			this.ctx = ctx;
			this.data = data;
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
	public View getView(final int pos, View view, ViewGroup parent) {
		
		Holder mHolder = null;
		
		getItemViewType(pos);
		
		// A view without a Holder tag is inflated afresh as well as a missing one.
		if (view == null || view.getTag() == null ) {
			view = View.inflate(ctx, R.layout.item_get_coupon, null);
			mHolder = new Holder();
			mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			mHolder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
			mHolder.tv_get = (TextView) view.findViewById(R.id.tv_get);
			// Keeps the claim label as inflated from the layout, so each bind can restore it on a
			// recycled row.
			mHolder.tv_get_text = mHolder.tv_get.getText();
			mHolder.detail_layout = (LinearLayout) view.findViewById(R.id.detail_layout);
			mHolder.iv_drop = (ImageView) view.findViewById(R.id.iv_drop);
			mHolder.tv_use_time = (TextView) view.findViewById(R.id.tv_use_time);
			mHolder.tv_detail_des = (TextView) view.findViewById(R.id.tv_detail_des);
			
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}
		// "platformCoupon" rows get the red-packet suffix and every other type gets the coupon
		// suffix.
		if (data.get(pos).type.equals("platformCoupon")) {
			mHolder.tv_name.setText(data.get(pos).title+" (红包)");
		}else{
			mHolder.tv_name.setText(data.get(pos).title+" (优惠券)");
		}
		if (data.get(pos).moneyType.equals("money")) {
			mHolder.tv_amount.setText("￥"+data.get(pos).amount);
		}else if(data.get(pos).moneyType.equals("rebate")){ 
			// The amount is parsed as a double, multiplied by ten, rounded half-up to two
			// decimals, and then printed as a double. For example "0.8" gives 8.0, then 8.00, and
			// is shown as "8.0折".
			BigDecimal  bd = new BigDecimal(Double.parseDouble(data.get(pos).amount)*10);
			mHolder.tv_amount.setText(bd.setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue()+"折");
		}else if(data.get(pos).moneyType.equals("minus")){
			// Shows the spend threshold and the reduction; totalAmount 100 and amount 20 give
			// "满100减20".
			mHolder.tv_amount.setText("满"+data.get(pos).totalAmount+"减"+data.get(pos).amount);
		}
		// Both ends are formatted by FormatUtil.StringToDate with the same pattern and joined with
		// a dash.
		mHolder.tv_use_time.setText(FormatUtil.StringToDate(data.get(pos).startTime, "yyyy-MM-dd")
				+" - "+
				FormatUtil.StringToDate(data.get(pos).endTime, "yyyy-MM-dd"));
		mHolder.tv_detail_des.setText(""+data.get(pos).content);
		// Only the row equal to currPosition shows its description and the up arrow; every other
		// row collapses it.
		if (pos == currPosition) {
			mHolder.tv_detail_des.setVisibility(View.VISIBLE);
			mHolder.iv_drop.setImageResource(R.drawable.arrow_up);
		}else{
			mHolder.tv_detail_des.setVisibility(View.GONE);
			mHolder.iv_drop.setImageResource(R.drawable.arrow_down);
		}
		// The enabled state and the label are reset on every bind, so a recycled row does not
		// carry another coupon's claimed look.
		mHolder.tv_get.setEnabled(true);
		mHolder.tv_get.setText(mHolder.tv_get_text);
		final TextView tv_get_temp = mHolder.tv_get;
		mHolder.tv_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled at once, so taps are ignored while the request is
				// pending.
				tv_get_temp.setEnabled(false);
				final CommitProgress cp = new CommitProgress(ctx, "正在连接");
				new MyHttpRequest(MyUrl.IP + "userCouponController.do?saveUserCoupon"){

					@Override
					public void onSuccess(String resultStr) {
						// The button is enabled first and then disabled again only on success, so
						// a reply that is not a success leaves it tappable.
						tv_get_temp.setEnabled(true);
						cp.hide();
						JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
						jsonShowMsg(result);
						if (jsonIsSuccess(result)) {
							tv_get_temp.setEnabled(false);
							tv_get_temp.setText("已领取");
						}
					}

					@Override
					public void onFailure(String msg) {
						cp.hide();
						tv_get_temp.setEnabled(true);
						Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void buildParams() {
							// The position is read when buildParams runs, so the coupon sent is
							// the one bound to this row.
							addParam("couponId", data.get(pos).id);
							addParam("type", data.get(pos).type);
					}
					
				};
			}
		});
		return view;
	}

	class Holder {
		TextView tv_name,tv_amount,tv_get,tv_use_time,tv_detail_des;
		CharSequence tv_get_text;
		ImageView iv_drop;
		LinearLayout detail_layout;
	}
	
	/**
	 * Callers pick the expanded row here; -1 or any out-of-range value collapses all rows.
	 */
	public void setCurrPosition(int currPosition){
		this.currPosition = currPosition;
	}
	
	/**
	 * Returns result.success, and false for a null result.
	 */
	public boolean jsonIsSuccess(JsonResult result){
		
		if (result != null) {
			if (result.success)
				return true;
			else
				return false;
		}
		return false;
	}
	
	/**
	 * Shows the server message whenever it is non-empty, for both success and failure replies.
	 */
	public void jsonShowMsg(JsonResult result){
		
		if (result != null) {
			if (result.msg != null && !TextUtils.isEmpty(result.msg)) {
				Toast.makeText(ctx, result.msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
