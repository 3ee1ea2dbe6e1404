/*
 * Binds a list of CouponManageBean rows to one of two row layouts, picked by each coupon's status,
 * and fills in the name, amount, usage scope, counts, date range and expandable description.
 * getItemViewType chooses the layout. getView reuses or inflates a view with its Holder, then
 * fills it, and both of its branches apply the same field formatting. currPosition, set through
 * setCurrPosition, marks the one row whose description is expanded. Tapping the select label
 * broadcasts the chosen coupon, and tapping a campaign-bound scope opens AssignCampaignActivity
 * for that campaign.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.campaign.AssignCampaignActivity;
import com.telbera.meshequ.bean.CouponManageBean;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.FormatUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CouponManageAdapter extends BaseAdapter {

	/**
	 * Read by position on every bind, so changes to this list appear once the rows are drawn
	 * again.
	 */
	private List<CouponManageBean> data;
	private Context ctx;
	/**
	 * Position of the row whose description is expanded; -1 matches no row because positions start
	 * at 0, so all rows start collapsed.
	 */
	private int currPosition = -1;
	/**
	 * Chooses where the name suffix comes from: when true it follows obtainType, otherwise it
	 * follows type.
	 */
	private boolean isShop = false;
	/**
	 * When true, can-use rows show tv_select with a click handler; not-use rows have no select
	 * label at all.
	 */
	private boolean canSelect = false;

	/**
	 * Fields are stored only when data is non-null; with a null list they keep their defaults and
	 * getCount reports 0, so the list asks for no views.
	 */
	public CouponManageAdapter(Context ctx, List<CouponManageBean> data,
			boolean isShop, boolean canSelect) {
		if (data != null) {
			this.ctx = ctx;
			this.data = data;
			this.isShop = isShop;
			this.canSelect = canSelect;
		}
	}

	/**
	 * Only status "1" maps to VALUE_CAN_USE; any other value, for example "0" or "2", gets
	 * VALUE_NOT_USE. status must be non-null, since equals is called on it and a null throws
	 * NullPointerException.
	 */
	public int getItemViewType(int position) {
		if (data.get(position).status.equals("1")) {
			return VALUE_CAN_USE;
		} else {
			return VALUE_NOT_USE;
		}
	}

	// Two layouts are used, so recycled views must be kept apart by type
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Either builds a fresh view for the row's type or reuses the tagged one, then rewrites every
	 * shown field and listener, so nothing from the row the view last showed carries over. Because
	 * getViewTypeCount reports two types, the list only hands back a convertView inflated for the
	 * same type.
	 */
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final int type = getItemViewType(pos);
		Holder mHolder = null;
		// A view without a tag has no Holder yet and is treated like a new one.
		if (convertView == null || convertView.getTag() == null) {
			if (type == VALUE_CAN_USE) {
				convertView = View
						.inflate(ctx, R.layout.item_coupon_can_use, null);
				mHolder = new Holder();
				mHolder.tv_select = (TextView) convertView
						.findViewById(R.id.tv_select);
				mHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				mHolder.tv_amount = (TextView) convertView
						.findViewById(R.id.tv_amount);
				mHolder.tv_use_scope = (TextView) convertView
						.findViewById(R.id.tv_use_scope);
				mHolder.tv_remain_status = (TextView) convertView
						.findViewById(R.id.tv_remain_status);
				mHolder.detail_layout = (LinearLayout) convertView
						.findViewById(R.id.detail_layout);
				mHolder.iv_drop = (ImageView) convertView
						.findViewById(R.id.iv_drop);
				mHolder.tv_use_time = (TextView) convertView
						.findViewById(R.id.tv_use_time);
				mHolder.tv_detail_des = (TextView) convertView
						.findViewById(R.id.tv_detail_des);
				convertView.setTag(mHolder);
			} else {
				// The not-use layout has no select label, so tv_select stays null in this Holder;
				// the VALUE_NOT_USE binding branch never reads it.
				convertView = View.inflate(ctx, R.layout.item_coupon_not_use,
						null);
				mHolder = new Holder();
				mHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				mHolder.tv_amount = (TextView) convertView
						.findViewById(R.id.tv_amount);
				mHolder.tv_use_scope = (TextView) convertView
						.findViewById(R.id.tv_use_scope);
				mHolder.tv_remain_status = (TextView) convertView
						.findViewById(R.id.tv_remain_status);
				mHolder.detail_layout = (LinearLayout) convertView
						.findViewById(R.id.detail_layout);
				mHolder.iv_drop = (ImageView) convertView
						.findViewById(R.id.iv_drop);
				mHolder.tv_use_time = (TextView) convertView
						.findViewById(R.id.tv_use_time);
				mHolder.tv_detail_des = (TextView) convertView
						.findViewById(R.id.tv_detail_des);
				convertView.setTag(mHolder);
			}
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		if (type == VALUE_CAN_USE) {
			// Setting or clearing both visibility and listener on every bind keeps a recycled row
			// from holding on to the previous coupon's handler.
			if (canSelect) {
				mHolder.tv_select.setVisibility(View.VISIBLE);
				mHolder.tv_select.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends the bean at pos under BroadcastConstant.Select_Coupon with the
						// extra key "coupon"; ctx must be an Activity, or the cast throws
						// ClassCastException.
						Intent intent = new Intent();
						intent.setAction(BroadcastConstant.Select_Coupon);
						intent.putExtra("coupon", (Serializable) data.get(pos));
						((Activity) ctx).sendBroadcast(intent);

					}
				});
			} else {
				mHolder.tv_select.setVisibility(View.GONE);
				mHolder.tv_select.setOnClickListener(null);
			}
			// obtainType or type is compared with equals, so a null in the field used throws
			// NullPointerException; any value other than "send" or "platformCoupon" gets the
			// second suffix.
			if (isShop) {
				if (data.get(pos).obtainType.equals("send")) {
					mHolder.tv_name.setText(data.get(pos).title + " (直接送)");
				} else {
					mHolder.tv_name.setText(data.get(pos).title + " (需抢购)");
				}
			} else {
				if (data.get(pos).type.equals("platformCoupon")) {
					mHolder.tv_name.setText(data.get(pos).title + " (红包)");
				} else {
					mHolder.tv_name.setText(data.get(pos).title + " (优惠券)");
				}
			}
			// A moneyType other than the three values matched here sets no amount text.
			if (data.get(pos).moneyType.equals("money")) {
				mHolder.tv_amount.setText("￥"
						+ data.get(pos).amount);
			} else if (data.get(pos).moneyType.equals("rebate")) {
				// amount is parsed, multiplied by 10 and rounded half-up to two places, then
				// printed as a double: "0.85" gives 8.5, then 8.50, shown as 8.5 with the suffix
				// character. parseDouble throws NumberFormatException for a non-numeric amount.
				BigDecimal bd = new BigDecimal(
						Double.parseDouble(data.get(pos).amount) * 10);
				mHolder.tv_amount.setText(bd
						.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()
						+ "折");
			} else if (data.get(pos).moneyType.equals("minus")) {
				// Joins totalAmount and amount between fixed characters, for example totalAmount
				// 100 and amount 20 give 满100减20.
				mHolder.tv_amount.setText("满"
						+ data.get(pos).totalAmount
						+ "减"
						+ data.get(pos).amount);
			}
			// A null, empty or "-1" campaignId means no campaign restriction; any other id makes
			// the scope label clickable.
			if (!TextUtils.isEmpty(data.get(pos).campaignId)
					&& !data.get(pos).campaignId.equals("-1")) {
				mHolder.tv_use_scope.setText("指定活动使用");
				mHolder.tv_use_scope.setTextColor(ctx.getResources().getColor(
						R.color.theme));
				mHolder.tv_use_scope.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads data.get(pos) at click time, so it opens whatever campaign the
						// list holds at that position when tapped.
						AssignCampaignActivity.launche(ctx, data.get(pos).campaignId);
					}
				});
			} else {
				// Clearing the listener matters because a recycled view may still carry the
				// campaign handler from an earlier row.
				mHolder.tv_use_scope.setOnClickListener(null);
				mHolder.tv_use_scope.setText("所有活动可使用");
				mHolder.tv_use_scope.setTextColor(Color.parseColor("#666666"));
			}
			mHolder.tv_remain_status.setText(data.get(pos).publishAccount
					+ "张 已领取" + data.get(pos).getAccount + "张");
			mHolder.tv_use_time.setText(FormatUtil.StringToDate(
					data.get(pos).startTime, "yyyy-MM-dd")
					+ " - "
					+ FormatUtil.StringToDate(data.get(pos).endTime,
							"yyyy-MM-dd"));
			// Concatenating with "" turns a null content into the text "null" instead of passing
			// null to setText.
			mHolder.tv_detail_des.setText("" + data.get(pos).content);
			// Only the row equal to currPosition shows its description and the up arrow; every
			// other row collapses, so at most one row is expanded.
			if (pos == currPosition) {
				mHolder.tv_detail_des.setVisibility(View.VISIBLE);
				mHolder.iv_drop.setImageResource(R.drawable.arrow_up);
			} else {
				mHolder.tv_detail_des.setVisibility(View.GONE);
				mHolder.iv_drop.setImageResource(R.drawable.arrow_down);
			}
		} else {
			// Same formatting as the can-use branch, minus the select label, which this layout
			// does not have.
			if (isShop) {
				if (data.get(pos).obtainType.equals("send")) {
					mHolder.tv_name.setText(data.get(pos).title + " (直接送)");
				} else {
					mHolder.tv_name.setText(data.get(pos).title + " (需抢购)");
				}
			} else {
				if (data.get(pos).type.equals("platformCoupon")) {
					mHolder.tv_name.setText(data.get(pos).title + " (红包)");
				} else {
					mHolder.tv_name.setText(data.get(pos).title + " (优惠券)");
				}
			}
			if (data.get(pos).moneyType.equals("money")) {
				mHolder.tv_amount.setText("￥"
						+ data.get(pos).amount);
			} else if (data.get(pos).moneyType.equals("rebate")) {
				BigDecimal bd = new BigDecimal(
						Double.parseDouble(data.get(pos).amount) * 10);
				mHolder.tv_amount.setText(bd
						.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()
						+ "折");
			} else if (data.get(pos).moneyType.equals("minus")) {
				mHolder.tv_amount.setText("满"
						+ data.get(pos).totalAmount
						+ "减"
						+ data.get(pos).amount);
			}
			if (!TextUtils.isEmpty(data.get(pos).campaignId)
					&& !data.get(pos).campaignId.equals("-1")) {
				mHolder.tv_use_scope.setText("指定活动使用");
				mHolder.tv_use_scope.setTextColor(ctx.getResources().getColor(
						R.color.theme));
				mHolder.tv_use_scope.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AssignCampaignActivity.launche(ctx, data.get(pos).campaignId);
					}
				});
			} else {
				mHolder.tv_use_scope.setOnClickListener(null);
				mHolder.tv_use_scope.setText("所有活动可使用");
				mHolder.tv_use_scope.setTextColor(Color.parseColor("#666666"));
			}
			mHolder.tv_remain_status.setText(data.get(pos).publishAccount
					+ "张 已领取" + data.get(pos).getAccount + "张");
			mHolder.tv_use_time.setText(FormatUtil.StringToDate(
					data.get(pos).startTime, "yyyy-MM-dd")
					+ " - "
					+ FormatUtil.StringToDate(data.get(pos).endTime,
							"yyyy-MM-dd"));
			mHolder.tv_detail_des.setText("" + data.get(pos).content);
			if (pos == currPosition) {
				mHolder.tv_detail_des.setVisibility(View.VISIBLE);
				mHolder.iv_drop.setImageResource(R.drawable.arrow_up);
			} else {
				mHolder.tv_detail_des.setVisibility(View.GONE);
				mHolder.iv_drop.setImageResource(R.drawable.arrow_down);
			}
		}
		return convertView;
	}

	/**
	 * Only stores the position; rows show the new expanded state when getView runs again, for
	 * example after notifyDataSetChanged. Passing -1 collapses all rows.
	 */
	public void setCurrPosition(int currPosition) {
		this.currPosition = currPosition;
	}

	/**
	 * View type values must stay within 0 to getViewTypeCount() - 1, here 0 and 1.
	 */
	public static final int VALUE_CAN_USE = 0;
	public static final int VALUE_NOT_USE = 1;

	/**
	 * Caches a row's child views in its tag so rebinding skips findViewById; tv_select is filled
	 * only for the can-use layout.
	 */
	class Holder {
		TextView tv_select, tv_name, tv_amount, tv_use_scope, tv_remain_status;
		LinearLayout detail_layout;
		ImageView iv_drop;
		TextView tv_use_time, tv_detail_des;
	}
}
