/*
 * Builds the friend-card menu as a bottom sheet: one action row goes to the caller's listener and
 * a cancel row is bound to the popup inherited from BottomPopup. install runs last, on the filled
 * sheet.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.telbera.meshequ.R;

/**
 * The "more" menu on a friend's card: "删除好友" (R.id.btn_delete) goes to the caller's listener;
 * "取消" closes the menu.
 */
public class OptionUserPopupWindow extends BottomPopup {

    public OptionUserPopupWindow(Context ctx, View.OnClickListener onClickListener) {
        LinearLayout sheet = BottomMenu.sheet(ctx);
        BottomMenu.item(sheet, R.id.btn_delete, "删除好友", onClickListener);
        BottomMenu.cancel(sheet, popup);
        BottomMenu.install(popup, sheet);
    }
}
