/*
 * Builds the picture-source menu as a bottom sheet: two rows share one listener, a cancel row
 * follows, and the finished sheet is installed into the inherited popup.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.telbera.meshequ.R;

/**
 * Bottom menu for adding a picture: "拍照" (R.id.takephoto) and "从相册选择"
 * (R.id.selectfromalbum) go to the caller's listener, which tells them apart by id and dismisses
 * the menu; "取消" just closes it.
 */
public class SelectImagePopupWindow extends BottomPopup {

    public SelectImagePopupWindow(Context ctx, View.OnClickListener onClickListener) {
        LinearLayout sheet = BottomMenu.sheet(ctx);
        // Both rows pass the same listener, so the id given here is the only way it can tell the
        // two choices apart.
        BottomMenu.item(sheet, R.id.takephoto, "拍照", onClickListener);
        BottomMenu.item(sheet, R.id.selectfromalbum, "从相册选择", onClickListener);
        BottomMenu.cancel(sheet, popup);
        BottomMenu.install(popup, sheet);
    }
}
