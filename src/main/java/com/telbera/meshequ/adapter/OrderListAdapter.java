/*
 * Shows campaign orders as list rows and carries out the order actions a buyer or a shop can take
 * on each one. getView fills each recycled row from the order at that position, then sets every
 * action button's visibility from the isShop flag and the order's status code. It attaches click
 * handlers that either open another screen for that order or confirm in a dialog and call toCancel
 * or toProcessOrder. Those two methods post to the server, toast the server's message through
 * jsonShowMsg, and send the Update_Order broadcast when jsonIsSuccess accepts the reply.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.campaign.CampaignPayActivity;
import com.telbera.meshequ.activity.order.OrderCommentActivity;
import com.telbera.meshequ.activity.order.OrderRefundActivity;
import com.telbera.meshequ.activity.order.OrderReplyActivity;
import com.telbera.meshequ.activity.order.OrderStatusUtil;
import com.telbera.meshequ.activity.shop.EditOrderPriceActivity;
import com.telbera.meshequ.activity.shop.InputVerifyActivity;
import com.telbera.meshequ.bean.CampaignOrder;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.zxing.android.CaptureActivity;

import java.util.List;

/**
 * The adapter reads its list and never copies or edits it, so any change to the caller's list
 * shows up after the caller notifies the list view.
 */
public class OrderListAdapter extends BaseAdapter {
	private List<CampaignOrder> data;
	private Context ctx;
	/**
	 * Fixed for the adapter's life; it chooses the buyer or the shop button set in getView.
	 */
	private boolean isShop = false;
	/**
	 * All three fields are set only when data is non-null. With a null list, ctx stays null and
	 * getCount returns 0, so the list shows no rows.
	 */
	public OrderListAdapter(Context ctx, List<CampaignOrder> data,boolean isShop) {
		if (data != null) {
			this.ctx = ctx;
			this.data = data;
			this.isShop = isShop;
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
		// The row id is just the position, so it points to a different order once the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final Holder mHolder;
		// A fresh row is inflated and its views are looked up once, then kept in a Holder set as
		// the view's tag. A recycled row reuses that Holder, so findViewById runs only for new
		// rows.
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.item_order_list, null);
			mHolder = new Holder();
			mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			mHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
			mHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			mHolder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
			mHolder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			mHolder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
			mHolder.tv_refund = (TextView) convertView.findViewById(R.id.tv_refund);
			mHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			mHolder.tv_complain = (TextView) convertView.findViewById(R.id.tv_complain);
			mHolder.tv_edit_price = (TextView) convertView.findViewById(R.id.tv_edit_price);  
			mHolder.tv_scan_verify = (TextView) convertView.findViewById(R.id.tv_scan_verify);
			mHolder.tv_input_verify = (TextView) convertView.findViewById(R.id.tv_input_verify);
			mHolder.tv_agree_refund = (TextView) convertView.findViewById(R.id.tv_agree_refund);
			mHolder.tv_not_agree_refund = (TextView) convertView.findViewById(R.id.tv_not_agree_refund);
			mHolder.tv_agree_camplain = (TextView) convertView.findViewById(R.id.tv_agree_camplain);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// The logo URL is a fixed server prefix joined to the order's campaignLogo path; the
		// placeholder drawable is passed along with the image view.
		MyFunc.displayImage("http://203.0.113.1:8080/" + data.get(pos).campaignLogo, mHolder.iv_icon, R.drawable.default_loading_square_img);
		// Each bind sets the icon to a square MyConstant.squareOneThirdWidth on a side, whatever
		// size the layout file gives it.
		mHolder.iv_icon.setLayoutParams(new LinearLayout.LayoutParams(
					MyConstant.squareOneThirdWidth, MyConstant.squareOneThirdWidth));
		mHolder.tv_name.setText(data.get(pos).campaignName);
		// The numeric status becomes display text through OrderStatusUtil; the same number drives
		// the button choices below.
		mHolder.tv_status.setText(OrderStatusUtil.getStatus(data.get(pos).status));
		mHolder.tv_count.setText("数量："+data.get(pos).campaignCount);
		mHolder.tv_total_price.setText("总价：￥"+data.get(pos).amount);
		mHolder.tv_time.setText("时间：" + FormatUtil.StringToDate(data.get(pos).addTime, "yyyy-MM-dd HH:mm:ss"));
		mHolder.tv_user.setText("买家："+data.get(pos).userName);
		// Buyer view: shop-only buttons are always hidden. Buyer buttons are hidden too, then follow
		// status: 0 none, 1 pay and cancel, 3 refund, 4 refund and comment, 8 complain.
		if(!isShop){
			// The buyer row hides the buyer-name line, which only the shop view shows.
			mHolder.tv_user.setVisibility(View.GONE);
			mHolder.tv_edit_price.setVisibility(View.GONE);  
			mHolder.tv_scan_verify.setVisibility(View.GONE);
			mHolder.tv_input_verify.setVisibility(View.GONE);
			mHolder.tv_agree_refund.setVisibility(View.GONE);
			mHolder.tv_not_agree_refund.setVisibility(View.GONE);
			mHolder.tv_agree_camplain.setVisibility(View.GONE);
			mHolder.tv_pay.setVisibility(View.GONE);
			mHolder.tv_cancel.setVisibility(View.GONE);
			mHolder.tv_refund.setVisibility(View.GONE);
			mHolder.tv_comment.setVisibility(View.GONE);
			mHolder.tv_complain.setVisibility(View.GONE);
			if(data.get(pos).status == 0){
				mHolder.tv_pay.setVisibility(View.GONE);
				mHolder.tv_cancel.setVisibility(View.GONE);
				mHolder.tv_refund.setVisibility(View.GONE);
				mHolder.tv_comment.setVisibility(View.GONE);
				mHolder.tv_complain.setVisibility(View.GONE);
			}else if(data.get(pos).status == 1){
				mHolder.tv_pay.setVisibility(View.VISIBLE);
				mHolder.tv_cancel.setVisibility(View.VISIBLE);
				mHolder.tv_refund.setVisibility(View.GONE);
				mHolder.tv_comment.setVisibility(View.GONE);
				mHolder.tv_complain.setVisibility(View.GONE);
			}else if(data.get(pos).status == 3){
				mHolder.tv_pay.setVisibility(View.GONE);
				mHolder.tv_cancel.setVisibility(View.GONE);
				mHolder.tv_refund.setVisibility(View.VISIBLE);
				mHolder.tv_comment.setVisibility(View.GONE);
				mHolder.tv_complain.setVisibility(View.GONE);
			}else if(data.get(pos).status == 4){
				mHolder.tv_pay.setVisibility(View.GONE);
				mHolder.tv_cancel.setVisibility(View.GONE);
				mHolder.tv_refund.setVisibility(View.VISIBLE);
				mHolder.tv_comment.setVisibility(View.VISIBLE);
				mHolder.tv_complain.setVisibility(View.GONE);
			}else if(data.get(pos).status >= 6 && data.get(pos).status <= 11){
				switch (data.get(pos).status) {
				case 8:
					mHolder.tv_pay.setVisibility(View.GONE);
					mHolder.tv_cancel.setVisibility(View.GONE);
					mHolder.tv_refund.setVisibility(View.GONE);
					mHolder.tv_comment.setVisibility(View.GONE);
					mHolder.tv_complain.setVisibility(View.VISIBLE);
					break;
				}
			}
		}else{
			// Shop view: every button is hidden up front, so the status branches below only need to
			// show the shop buttons that apply.
			mHolder.tv_time.setVisibility(View.VISIBLE);
			// Each visibility is set again on every bind because rows are recycled, and a row
			// would otherwise keep the buttons of the order it showed before.
			mHolder.tv_user.setVisibility(View.VISIBLE);
			mHolder.tv_pay.setVisibility(View.GONE);
			mHolder.tv_cancel.setVisibility(View.GONE);
			mHolder.tv_refund.setVisibility(View.GONE);
			mHolder.tv_comment.setVisibility(View.GONE);
			mHolder.tv_complain.setVisibility(View.GONE);
			mHolder.tv_edit_price.setVisibility(View.GONE);
			mHolder.tv_scan_verify.setVisibility(View.GONE);
			mHolder.tv_input_verify.setVisibility(View.GONE);
			mHolder.tv_agree_refund.setVisibility(View.GONE);
			mHolder.tv_not_agree_refund.setVisibility(View.GONE);
			mHolder.tv_agree_camplain.setVisibility(View.GONE);
			if(data.get(pos).status == 0){
				mHolder.tv_edit_price.setVisibility(View.GONE);  
				mHolder.tv_scan_verify.setVisibility(View.GONE);
				mHolder.tv_input_verify.setVisibility(View.GONE);
				mHolder.tv_agree_refund.setVisibility(View.GONE);
				mHolder.tv_not_agree_refund.setVisibility(View.GONE);
				mHolder.tv_agree_camplain.setVisibility(View.GONE);
			}else if(data.get(pos).status == 1){
				mHolder.tv_cancel.setVisibility(View.VISIBLE);
				mHolder.tv_edit_price.setVisibility(View.VISIBLE);  
				mHolder.tv_scan_verify.setVisibility(View.GONE);
				mHolder.tv_input_verify.setVisibility(View.GONE);
				mHolder.tv_agree_refund.setVisibility(View.GONE);
				mHolder.tv_not_agree_refund.setVisibility(View.GONE);
				mHolder.tv_agree_camplain.setVisibility(View.GONE);
			}else if(data.get(pos).status == 3){
				mHolder.tv_edit_price.setVisibility(View.GONE);  
				mHolder.tv_scan_verify.setVisibility(View.VISIBLE);
				mHolder.tv_input_verify.setVisibility(View.VISIBLE);
				mHolder.tv_agree_refund.setVisibility(View.GONE);
				mHolder.tv_not_agree_refund.setVisibility(View.GONE);
				mHolder.tv_agree_camplain.setVisibility(View.GONE);
			}else if(data.get(pos).status == 4){
				mHolder.tv_edit_price.setVisibility(View.GONE);  
				mHolder.tv_scan_verify.setVisibility(View.GONE);
				mHolder.tv_input_verify.setVisibility(View.GONE);
				mHolder.tv_agree_refund.setVisibility(View.GONE);
				mHolder.tv_not_agree_refund.setVisibility(View.GONE);
				mHolder.tv_agree_camplain.setVisibility(View.GONE);
			}else if(data.get(pos).status >= 6 && data.get(pos).status <= 11){
				switch (data.get(pos).status) {
				case 6:
					mHolder.tv_edit_price.setVisibility(View.GONE);  
					mHolder.tv_scan_verify.setVisibility(View.GONE);
					mHolder.tv_input_verify.setVisibility(View.GONE);
					mHolder.tv_agree_refund.setVisibility(View.VISIBLE);
					mHolder.tv_not_agree_refund.setVisibility(View.VISIBLE);
					mHolder.tv_agree_camplain.setVisibility(View.GONE);
					break;
				case 9:
					mHolder.tv_edit_price.setVisibility(View.GONE);  
					mHolder.tv_scan_verify.setVisibility(View.GONE);
					mHolder.tv_input_verify.setVisibility(View.GONE);
					mHolder.tv_agree_refund.setVisibility(View.GONE);
					mHolder.tv_not_agree_refund.setVisibility(View.GONE);
					mHolder.tv_agree_camplain.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		// Listeners are attached again on every bind so that the pos each one captures belongs to
		// the order this row now shows, not to an earlier one.
		mHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CampaignPayActivity.launche(ctx, data.get(pos));
			}
		});
		mHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing changes until the user confirms. Only okClick calls toCancel;
				// cancelClick does nothing.
				new TipDialog(ctx, new TipDialog.TipInterface() {
					@Override
					public void okClick() {
						toCancel(data.get(pos).id);
					}
					
					@Override
					public void cancelClick() {
					}
				}).setTip("确定取消该订单吗？").show();
			}
		});
		mHolder.tv_refund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An order with amount 0 gets a toast instead of the refund screen, so a
				// zero-value order never reaches the refund request.
				if(data.get(pos).amount == 0){
					Toast.makeText(ctx, "该订单金额为0，不能申请退款哦！", Toast.LENGTH_SHORT).show();
				}else{
					OrderRefundActivity.launche(ctx, data.get(pos));
				}
			}
		});
		mHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderCommentActivity.launche(ctx, data.get(pos));
			}
		});
		mHolder.tv_complain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This call and the refuse-refund button share the reply screen. Here the buyer's
				// complaint passes 1; the shop's refusal passes 0.
				OrderReplyActivity.launche(ctx, 1, data.get(pos).id);
			}
		});
		mHolder.tv_edit_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current amount is passed as text, for example 25.5 becomes "25.5", along
				// with the order id.
				EditOrderPriceActivity.launche(ctx, data.get(pos).id, ""+ data.get(pos).amount);
			}
		});
		//扫码验证
		mHolder.tv_scan_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan screen is started with no order id or extras.
				Intent intent = new Intent(ctx, CaptureActivity.class);
				ctx.startActivity(intent);
			}
		});
		mHolder.tv_input_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputVerifyActivity.launche(ctx);
				
			}
		});
		//同意退款
		mHolder.tv_agree_refund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TipDialog(ctx, new TipDialog.TipInterface() {
					@Override
					public void okClick() {
						toProcessOrder(data.get(pos).id, 7);//7- 商家同意退款
					}
					@Override
					public void cancelClick() {
					}
				}).setTip("确定同意退款吗？").show();	
			}
		});
		mHolder.tv_not_agree_refund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refusing a refund sends no request here; it opens the reply screen with 0 and
				// the order id.
				OrderReplyActivity.launche(ctx, 0, data.get(pos).id);
			}
		});
		mHolder.tv_agree_camplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On confirm, status 11 goes through the same endpoint that the agree-refund
				// button uses with 7.
				new TipDialog(ctx, new TipDialog.TipInterface() {
					@Override
					public void okClick() {
						toProcessOrder(data.get(pos).id, 11);//11 - 商家同意买家的申诉
					}
					@Override
					public void cancelClick() {
					}
				}).setTip("确定同意该用户的申诉吗？").show();	
			}
		});
		return convertView;
	}
	
	/**
	 * 取消
	 */
	public void toCancel(final String orderId){
		// The progress dialog is created before the request. Each callback hides it first, so it
		// closes on both success and failure.
		final CommitProgress cp = new CommitProgress(ctx, "正在连接");
		new MyHttpRequest(MyUrl.IP + "campaignOrderController.do?updateCampaignOrder") {
			
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				// A reply that fails to parse leads to a result that jsonShowMsg and jsonIsSuccess
				// both treat as null: no message and no broadcast.
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					Intent intent = new Intent();
					// The broadcast is how other screens learn to reload the orders; the adapter
					// itself never edits its list or calls notifyDataSetChanged. Sending it casts
					// ctx to Activity, so the adapter must be built with an Activity context.
					intent.setAction(BroadcastConstant.Update_Order);
					((Activity)ctx).sendBroadcast(intent);
				}
			}
			
			@Override
			public void onFailure(String msg) {
				cp.hide();
				Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void buildParams() {
				// Cancelling sends status "0" with the order id to the order update endpoint. The
				// buyer-cancel and shop-cancel buttons both use this.
				addParam("status", "0");
				addParam("id", orderId);
			}
		};
	}
	/**
	 * 商家处理退款/申诉，提交订单的新状态
	 * @param orderId 订单id
	 * @param statu 状态
	 */
	public void toProcessOrder(final String orderId,final int statu){
		final CommitProgress cp = new CommitProgress(ctx, "正在连接");
		// Refund and complaint answers share this endpoint; only the status number changes, for
		// example 7 to agree to a refund or 11 to accept a complaint.
		new MyHttpRequest(MyUrl.IP + "orderRefundController.do?doOrderRefundApply") {
			
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Update_Order);
					((Activity)ctx).sendBroadcast(intent);
				}
			}
			
			@Override
			public void onFailure(String msg) {
				cp.hide();
				Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void buildParams() {
				addParam("orderId", orderId);
				// The int status is sent as its decimal text, for example 7 becomes "7".
				addParam("status", statu + "");
			}
		};
	}
	
	
	/**
	 * 判断返回结果是否成功
	 */
	public boolean jsonIsSuccess(JsonResult result) {
		// A null result, or one whose success flag is false, counts as failure.
		if (result == null || !result.success)
			return false;
		return true;
	}

	/**
	 * 显示消息
	 */
	public void jsonShowMsg(JsonResult result) {
		// Toasts only a non-empty message. A null result, a null msg or an empty msg shows
		// nothing, and the toast appears on success and on failure alike.
		if (result != null) {
			if (result.msg != null) {
				if (!TextUtils.isEmpty(result.msg)) {
					Toast.makeText(ctx, result.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	/**
	 * Caches the row's child views so getView can rebind a recycled row without looking them up
	 * again. Every button field here is given a visibility and a listener on each bind.
	 */
	class Holder {
		TextView tv_name;
		TextView tv_status;
		ImageView iv_icon;
		TextView tv_time;
		TextView tv_user;
		TextView tv_count;
		TextView tv_total_price;
		TextView tv_pay;
		TextView tv_cancel;
		TextView tv_refund;
		TextView tv_comment;
		TextView tv_complain;
		TextView tv_edit_price;  
		TextView tv_scan_verify;
		TextView tv_input_verify;
		TextView tv_agree_refund;
		TextView tv_not_agree_refund;
		TextView tv_agree_camplain;
	}
}
