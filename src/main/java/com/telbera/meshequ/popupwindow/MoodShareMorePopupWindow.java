/*
 * Builds an action sheet followed by the cancel row, in a fixed order: praise, collect, share,
 * then delete or report. All action rows share one listener. The praise and collect labels follow
 * isPraise and isCollect, so each row offers the opposite of the current state.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.telbera.meshequ.R;

/**
 * The "more" menu of a shared mood: like / unlike (R.id.praise), collect / uncollect
 * (R.id.collect), share (R.id.share), and delete (R.id.delete) on the user's own share or report
 * (R.id.report) on someone else's. All go to the caller's listener, which tells them apart by id.
 */
public class MoodShareMorePopupWindow extends BottomPopup {

    public MoodShareMorePopupWindow(Context ctx, boolean isCollect, boolean isPraise, boolean isMine,
                                    View.OnClickListener onClickListener) {
        LinearLayout sheet = BottomMenu.sheet(ctx);
        // The action rows do not close the popup themselves; it stays open unless the caller's
        // listener dismisses it.
        BottomMenu.item(sheet, R.id.praise, isPraise ? "取消点赞" : "点赞", onClickListener);
        BottomMenu.item(sheet, R.id.collect, isCollect ? "取消收藏" : "收藏", onClickListener);
        BottomMenu.item(sheet, R.id.share, "分享", onClickListener);
        // isMine picks exactly one of delete or report, so the sheet always has four action rows.
        if (isMine) {
            BottomMenu.item(sheet, R.id.delete, "删除", onClickListener);
        } else {
            BottomMenu.item(sheet, R.id.report, "举报", onClickListener);
        }
        BottomMenu.cancel(sheet, popup);
        BottomMenu.install(popup, sheet);
    }
}
