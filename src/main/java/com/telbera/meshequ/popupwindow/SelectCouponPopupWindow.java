/*
 * Builds the coupon chooser as a bottom sheet whose body is a list driven by CouponManageAdapter.
 * Title, divider, list and cancel row are added in that order, then the finished sheet is
 * installed into the popup inherited from BottomPopup.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.widget.LinearLayout;

import com.telbera.meshequ.adapter.CouponManageAdapter;
import com.telbera.meshequ.bean.CouponManageBean;

import java.util.List;

/**
 * Bottom list for choosing a red packet or coupon at checkout ("选择" + title). Each usable coupon
 * has a select button that broadcasts it as BroadcastConstant.Select_Coupon (extra "coupon"); the
 * order screen takes the choice and dismisses this popup. ctx must be an Activity.
 */
public class SelectCouponPopupWindow extends BottomPopup {

    public SelectCouponPopupWindow(Context ctx, String title, List<CouponManageBean> coupons) {
        LinearLayout sheet = BottomMenu.sheet(ctx);
        // Without the null check, Java's string concatenation would show 选择null.
        BottomMenu.title(sheet, "选择" + (title == null ? "" : title));
        BottomMenu.divider(sheet);
        BottomMenu.list(sheet, new CouponManageAdapter(ctx, coupons, false, true));
        BottomMenu.cancel(sheet, popup);
        BottomMenu.install(popup, sheet);
    }
}
