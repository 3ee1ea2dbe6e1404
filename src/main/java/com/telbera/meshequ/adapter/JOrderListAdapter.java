/*
 * Fills each row of an order list with one order's logo, name, status text, count, total, time and
 * buyer, then shows only the action buttons that fit the order's numeric status and whether the
 * list is for the shop side or the buyer side. A button click either opens another screen with the
 * order or its id, or calls one of three request helpers; cancel and the two agree actions ask
 * first in a TipDialog. Each helper posts the order id, hides its progress dialog, shows any
 * server message, and on success sends the "com.telbera.meshequ.update.order" broadcast for
 * whatever receives that action. The helpers, the row binding and the click handlers all use the
 * ctx field, which must be an Activity for the broadcast cast to work.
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
import com.telbera.meshequ.activity.jshare.JOrderPayActivity;
import com.telbera.meshequ.activity.order.JInputVerifyActivity;
import com.telbera.meshequ.activity.order.JOrderCommentActivity;
import com.telbera.meshequ.activity.order.JOrderEditPriceActivity;
import com.telbera.meshequ.activity.order.JOrderRefundActivity;
import com.telbera.meshequ.activity.order.JOrderReplyActivity;
import com.telbera.meshequ.activity.order.JOrderSellerConfirmActivity;
import com.telbera.meshequ.activity.order.OrderStatusUtil;
import com.telbera.meshequ.bean.JOrderBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.zxing.android.CaptureActivity;

import java.util.List;

public class JOrderListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, start screens and show toasts, and cast to Activity when a request
	 * succeeds.
	 */
	private Context ctx;
	/**
	 * Kept by reference, not copied, so later changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	private List<JOrderBean> data;
	/**
	 * True selects the seller button set in getView; false selects the buyer set.
	 */
	private boolean isShop = false;

	/**
	 * When data is null no field is assigned, so ctx stays null and isShop stays false; getCount
	 * then returns 0, so no row is bound with them.
	 */
	public JOrderListAdapter(Context ctx, List<JOrderBean> data, boolean isShop) {
		if (data != null) {
			this.ctx = ctx;
			this.data = data;
			this.isShop = isShop;
		}
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than throwing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// The position is not range checked; an out-of-range index throws from List.get.
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(final int pos) {
		// The id is just the position, so it does not follow an order when the list is reordered.
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		final Holder mHolder;
		// Rows are recycled, so each view below hides every action button before the status picks
		// which ones to show.
		if (view == null) {
			// Inflated with no parent, so the list places the row itself.
			view = View.inflate(ctx, R.layout.item_order_list, null);
			mHolder = new Holder();
			mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			mHolder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			mHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			mHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			mHolder.tv_user = (TextView) view.findViewById(R.id.tv_user);
			mHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
			mHolder.tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
			mHolder.tv_pay = (TextView) view.findViewById(R.id.tv_pay);
			mHolder.tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			mHolder.tv_confirm_service = (TextView) view.findViewById(R.id.tv_confirm_service);
			mHolder.tv_confirm_used = (TextView) view.findViewById(R.id.tv_confirm_used);
			mHolder.tv_refund = (TextView) view.findViewById(R.id.tv_refund);
			mHolder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			mHolder.tv_complain = (TextView) view.findViewById(R.id.tv_complain);
			mHolder.tv_edit_price = (TextView) view.findViewById(R.id.tv_edit_price);
			mHolder.tv_scan_verify = (TextView) view.findViewById(R.id.tv_scan_verify);
			mHolder.tv_input_verify = (TextView) view.findViewById(R.id.tv_input_verify);
			mHolder.tv_agree_refund = (TextView) view.findViewById(R.id.tv_agree_refund);
			mHolder.tv_not_agree_refund = (TextView) view.findViewById(R.id.tv_not_agree_refund);
			mHolder.tv_agree_camplain = (TextView) view.findViewById(R.id.tv_agree_camplain);

			// The holder rides in the tag so a recycled row skips the findViewById lookups.
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}
		// The logo path is appended to a fixed server base; default_banner is the image passed for
		// this view alongside the URL.
		MyFunc.displayImage("http://203.0.113.1:8081/" + data.get(pos).serviceMainLogo, mHolder.iv_icon, R.drawable.default_banner);
		// Set on every bind so the icon is a square whose side is MyConstant.squareOneThirdWidth.
		mHolder.iv_icon.setLayoutParams(new LinearLayout.LayoutParams(MyConstant.squareOneThirdWidth, MyConstant.squareOneThirdWidth));
		mHolder.tv_name.setText(data.get(pos).serviceMainName);
		mHolder.tv_status.setText(OrderStatusUtil.getStatus(data.get(pos).status));
		mHolder.tv_count.setText("数量：" + data.get(pos).campaignCount);
		mHolder.tv_total_price.setText("总价：￥" + data.get(pos).amount);
		// addTime is passed to FormatUtil with the pattern "yyyy-MM-dd HH:mm:ss".
		mHolder.tv_time.setText("时间："+FormatUtil.StringToDate(data.get(pos).addTime, "yyyy-MM-dd HH:mm:ss"));
		// Set for every row; the buyer branch below hides this line.
		mHolder.tv_user.setText("买家：" + data.get(pos).buyerName);

		// Buyer side: the buyer name and all thirteen action buttons are hidden, then the status
		// turns some back on: 1 shows pay and cancel, 3 and 5 show refund, 4 shows refund and
		// comment, 14 shows refund and confirm-used, and 8 shows complain. For example status 4
		// leaves exactly refund and comment visible; a status not listed keeps every button
		// hidden.
		if (!isShop) {
			mHolder.tv_user.setVisibility(View.GONE);
			mHolder.tv_edit_price.setVisibility(View.GONE);
			mHolder.tv_scan_verify.setVisibility(View.GONE);
			mHolder.tv_input_verify.setVisibility(View.GONE);
			mHolder.tv_agree_refund.setVisibility(View.GONE);
			mHolder.tv_confirm_service.setVisibility(View.GONE);
			mHolder.tv_confirm_used.setVisibility(View.GONE);
			mHolder.tv_not_agree_refund.setVisibility(View.GONE);
			mHolder.tv_agree_camplain.setVisibility(View.GONE);
			mHolder.tv_pay.setVisibility(View.GONE);
			mHolder.tv_cancel.setVisibility(View.GONE);
			mHolder.tv_refund.setVisibility(View.GONE);
			mHolder.tv_comment.setVisibility(View.GONE);
			mHolder.tv_complain.setVisibility(View.GONE);
			// Status 0 only repeats the hiding, so the row has no buttons.
			if (data.get(pos).status == 0) {
				mHolder.tv_pay.setVisibility(View.GONE);
				mHolder.tv_cancel.setVisibility(View.GONE);
				mHolder.tv_refund.setVisibility(View.GONE);
				mHolder.tv_comment.setVisibility(View.GONE);
				mHolder.tv_complain.setVisibility(View.GONE);
			} else if (data.get(pos).status == 1) {
				mHolder.tv_pay.setVisibility(View.VISIBLE);
				mHolder.tv_cancel.setVisibility(View.VISIBLE);
				mHolder.tv_refund.setVisibility(View.GONE);
				mHolder.tv_comment.setVisibility(View.GONE);
				mHolder.tv_complain.setVisibility(View.GONE);
			} else if (data.get(pos).status == 3) {
				mHolder.tv_pay.setVisibility(View.GONE);
				mHolder.tv_cancel.setVisibility(View.GONE);
				mHolder.tv_refund.setVisibility(View.VISIBLE);
				mHolder.tv_comment.setVisibility(View.GONE);
				mHolder.tv_complain.setVisibility(View.GONE);
			} else if (data.get(pos).status == 4) {
				mHolder.tv_pay.setVisibility(View.GONE);
				mHolder.tv_cancel.setVisibility(View.GONE);
				mHolder.tv_refund.setVisibility(View.VISIBLE);
				mHolder.tv_comment.setVisibility(View.VISIBLE);
				mHolder.tv_complain.setVisibility(View.GONE);
			} else if (data.get(pos).status == 5) {
				mHolder.tv_pay.setVisibility(View.GONE);
				mHolder.tv_cancel.setVisibility(View.GONE);
				mHolder.tv_refund.setVisibility(View.VISIBLE);
				mHolder.tv_comment.setVisibility(View.GONE);
				mHolder.tv_complain.setVisibility(View.GONE);
			} else if (data.get(pos).status == 14) {
				mHolder.tv_pay.setVisibility(View.GONE);
				mHolder.tv_cancel.setVisibility(View.GONE);
				mHolder.tv_refund.setVisibility(View.VISIBLE);
				mHolder.tv_comment.setVisibility(View.GONE);
				mHolder.tv_complain.setVisibility(View.GONE);
				mHolder.tv_confirm_used.setVisibility(View.VISIBLE);
			} else if (data.get(pos).status >= 6 && data.get(pos).status <= 11) {
				if (data.get(pos).status == 8) {
					mHolder.tv_pay.setVisibility(View.GONE);
					mHolder.tv_cancel.setVisibility(View.GONE);
					mHolder.tv_refund.setVisibility(View.GONE);
					mHolder.tv_comment.setVisibility(View.GONE);
					mHolder.tv_complain.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Seller side: time and buyer are shown and all thirteen buttons hidden, then 1 shows
			// cancel and edit price, 3 shows the confirm or verify buttons, 6 shows agree and
			// refuse refund, and 9 shows agree complaint.
			mHolder.tv_time.setVisibility(View.VISIBLE);
			mHolder.tv_user.setVisibility(View.VISIBLE);
			mHolder.tv_pay.setVisibility(View.GONE);
			mHolder.tv_cancel.setVisibility(View.GONE);
			mHolder.tv_refund.setVisibility(View.GONE);
			mHolder.tv_comment.setVisibility(View.GONE);
			mHolder.tv_complain.setVisibility(View.GONE);
			mHolder.tv_confirm_service.setVisibility(View.GONE);
			mHolder.tv_edit_price.setVisibility(View.GONE);
			mHolder.tv_scan_verify.setVisibility(View.GONE);
			mHolder.tv_input_verify.setVisibility(View.GONE);
			mHolder.tv_agree_refund.setVisibility(View.GONE);
			mHolder.tv_not_agree_refund.setVisibility(View.GONE);
			mHolder.tv_agree_camplain.setVisibility(View.GONE);
			mHolder.tv_confirm_used.setVisibility(View.GONE);
			
			if (data.get(pos).status == 0 ) {
				mHolder.tv_edit_price.setVisibility(View.GONE);
				mHolder.tv_scan_verify.setVisibility(View.GONE);
				mHolder.tv_input_verify.setVisibility(View.GONE);
				mHolder.tv_agree_refund.setVisibility(View.GONE);
				mHolder.tv_not_agree_refund.setVisibility(View.GONE);
				mHolder.tv_agree_camplain.setVisibility(View.GONE);
			} else if (data.get(pos).status == 1) {
				
				mHolder.tv_cancel.setVisibility(View.VISIBLE);
				mHolder.tv_edit_price.setVisibility(View.VISIBLE);
				mHolder.tv_scan_verify.setVisibility(View.GONE);
				mHolder.tv_input_verify.setVisibility(View.GONE);
				mHolder.tv_agree_refund.setVisibility(View.GONE);
				mHolder.tv_not_agree_refund.setVisibility(View.GONE);
				mHolder.tv_agree_camplain.setVisibility(View.GONE);
			} else if (data.get(pos).status == 3) {
				mHolder.tv_edit_price.setVisibility(View.GONE);
				mHolder.tv_agree_refund.setVisibility(View.GONE);
				mHolder.tv_not_agree_refund.setVisibility(View.GONE);
				mHolder.tv_agree_camplain.setVisibility(View.GONE);
				// Any other onlineService value, such as 0, shows the scan and manual verify
				// buttons instead.
				if(data.get(pos).onlineService==1){//在线订单显示确定服务
					mHolder.tv_confirm_service.setVisibility(View.VISIBLE);
					
				}else{
					mHolder.tv_scan_verify.setVisibility(View.VISIBLE);
					mHolder.tv_input_verify.setVisibility(View.VISIBLE);
				}
			} else if (data.get(pos).status == 4) {
				mHolder.tv_edit_price.setVisibility(View.GONE);
				mHolder.tv_scan_verify.setVisibility(View.GONE);
				mHolder.tv_input_verify.setVisibility(View.GONE);
				mHolder.tv_agree_refund.setVisibility(View.GONE);
				mHolder.tv_not_agree_refund.setVisibility(View.GONE);
				mHolder.tv_agree_camplain.setVisibility(View.GONE);
			} else if (data.get(pos).status == 14) {
				mHolder.tv_edit_price.setVisibility(View.GONE);
				mHolder.tv_scan_verify.setVisibility(View.GONE);
				mHolder.tv_input_verify.setVisibility(View.GONE);
				mHolder.tv_agree_refund.setVisibility(View.GONE);
				mHolder.tv_not_agree_refund.setVisibility(View.GONE);
				mHolder.tv_agree_camplain.setVisibility(View.GONE);
			} else if (data.get(pos).status >= 6 && data.get(pos).status <= 11) {
				// Statuses 7, 8, 10 and 11 fall through both inner tests and keep every button
				// hidden.
				if (data.get(pos).status == 6) {
					mHolder.tv_edit_price.setVisibility(View.GONE);
					mHolder.tv_scan_verify.setVisibility(View.GONE);
					mHolder.tv_input_verify.setVisibility(View.GONE);
					mHolder.tv_agree_refund.setVisibility(View.VISIBLE);
					mHolder.tv_not_agree_refund.setVisibility(View.VISIBLE);
					mHolder.tv_agree_camplain.setVisibility(View.GONE);
				}else if (data.get(pos).status == 9) {
					mHolder.tv_edit_price.setVisibility(View.GONE);
					mHolder.tv_scan_verify.setVisibility(View.GONE);
					mHolder.tv_input_verify.setVisibility(View.GONE);
					mHolder.tv_agree_refund.setVisibility(View.GONE);
					mHolder.tv_not_agree_refund.setVisibility(View.GONE);
					mHolder.tv_agree_camplain.setVisibility(View.VISIBLE);
				}
				}

		}

		// Listeners are set again on each bind because the row may be recycled; each handler reads
		// data.get(pos) when clicked, so it acts on whatever order sits at that position then.
		mHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JOrderPayActivity.launche(ctx, data.get(pos));
			}
		});
		mHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only okClick cancels; cancelClick does nothing, so dismissing leaves the order
				// as it was.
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
		
		mHolder.tv_confirm_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JOrderSellerConfirmActivity.launche(ctx, data.get(pos));
			}
		});
		mHolder.tv_confirm_used.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike cancel and the agree buttons, this sends the request at once with no
				// confirm dialog.
				buyerConfirmService(data.get(pos).id);
			}
		});
		mHolder.tv_refund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An amount of 0 stops the refund screen and only shows a toast.
				if(data.get(pos).amount == 0){
					Toast.makeText(ctx, "该订单金额为0，不能申请退款哦！", Toast.LENGTH_SHORT).show();
				}else{
					JOrderRefundActivity.launche(ctx, data.get(pos));
				}
			}
		});
		mHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JOrderCommentActivity.launche(ctx, data.get(pos));
			}
		});
		mHolder.tv_complain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the reply screen with 1; the refuse-refund button opens the same screen
				// with 0.
				JOrderReplyActivity.launche(ctx, 1, data.get(pos).id);
			}
		});
		mHolder.tv_edit_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The amount goes as a string by concatenation, so an amount of 25 is passed as
				// "25".
				JOrderEditPriceActivity.launche(ctx, data.get(pos).id,""+data.get(pos).amount);
			}
		});
		mHolder.tv_scan_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner is started with no extras, so nothing about this row's order is
				// passed to it.
				Intent intent = new Intent(ctx, CaptureActivity.class);
				ctx.startActivity(intent);
			}
		});
		mHolder.tv_input_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the scanner, this passes no order, only the context.
				JInputVerifyActivity.launche(ctx);
			}
		});
		mHolder.tv_agree_refund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TipDialog(ctx, new TipDialog.TipInterface() {
					@Override
					public void okClick() {
						// Agreeing to a refund posts status 7 for this order.
						toProcessOrder(data.get(pos).id, 7);
					}
					@Override
					public void cancelClick() {}
				}).setTip("确定同意退款吗？").show();
			}
		});
		mHolder.tv_not_agree_refund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JOrderReplyActivity.launche(ctx, 0, data.get(pos).id);
			}
		});
		mHolder.tv_agree_camplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TipDialog(ctx, new TipDialog.TipInterface() {
					@Override
					public void okClick() {
						// Agreeing to a complaint posts status 11 through the same refund request
						// as the refund button.
						toProcessOrder(data.get(pos).id, 11);
					}
					@Override
					public void cancelClick() {}
				}).setTip("确定同意该用户的申诉吗？").show();
			}
		});
		return view;
	}

	/**
	 * Holds one row's views so binding can reuse them without looking them up again.
	 */
	class Holder {
		TextView tv_name, tv_status, tv_time, tv_user, tv_cancel, tv_total_price, tv_pay, tv_count, tv_refund, tv_comment, tv_complain, tv_edit_price, tv_scan_verify, tv_confirm_service, tv_confirm_used;
		TextView tv_not_agree_refund, tv_agree_refund, tv_agree_camplain;
		TextView tv_input_verify;
		ImageView iv_icon;
	}

	/**
	 * 取消订单
	 */
	public void toCancel(final String orderId) {
		// Posts status "0" with the order id to updateServiceOrder; the progress dialog is hidden
		// in both outcomes.
		final CommitProgress cp = new CommitProgress(ctx, "正在连接");
		new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?updateServiceOrder") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				// The parse result may be null; jsonShowMsg and jsonIsSuccess both treat null as
				// nothing to show and not a success.
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					// The broadcast goes out only when success is true; a failed result just shows
					// its message.
					Intent intent = new Intent();
					intent.setAction("com.telbera.meshequ.update.order");
					((Activity) ctx).sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				// The failure text from the request is ignored in favour of the fixed connect-fail
				// string.
				Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void buildParams() {
				addParam("status", "0");
				addParam("id", orderId);
			}
		};
	}

	/**
	 * 商家处理退款或申诉
	 */
	public void toProcessOrder(final String orderId, final int status) {
		// Posts to the refund controller with the status chosen by the caller, 7 for an agreed
		// refund or 11 for an agreed complaint.
		final CommitProgress cp = new CommitProgress(ctx, "正在连接");
		new MyHttpRequest(MyUrl.IP + "serviceOrderRefundController.do?doServiceOrderRefundApply") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					Intent intent = new Intent();
					intent.setAction("com.telbera.meshequ.update.order");
					((Activity) ctx).sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void buildParams() {
				// Sends orderId, the fixed content value "content" and the status as a decimal
				// string, so 11 is sent as "11".
				addParam("orderId", orderId);
				addParam("content", "content");
				addParam("status", status + "");
			}
		};
	}

	/**
	 * 用户确认订单
	 */
	public void buyerConfirmService(final String orderId) {
		final CommitProgress cp = new CommitProgress(ctx, "正在连接");
		// Sends only the order id; the result is handled like the other two requests.
		new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?buyerUpdateServiceOrder") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					Intent intent = new Intent();
					intent.setAction("com.telbera.meshequ.update.order");
					((Activity) ctx).sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void buildParams() {
				addParam("id", orderId);
			}
		};
	}

	/**
	 * 判断jsonBean是否成功
	 */
	public boolean jsonIsSuccess(JsonResult result) {
		// False for a null result, so a response that fails to parse never triggers the broadcast.
		return result != null && result.success;
	}

	/**
	 * 显示错误或提示信息
	 */
	public void jsonShowMsg(JsonResult result) {
		// Shows a toast only for a non-null result with a non-empty message; otherwise nothing
		// appears.
		if (result != null && result.msg != null && !TextUtils.isEmpty(result.msg))
			Toast.makeText(ctx, result.msg, Toast.LENGTH_SHORT).show();
	}
}
