/*
 * Bottom popup offering three choices that all report to one click listener supplied by the
 * caller, plus a cancel button that dismisses it. The caller tells the choices apart by the
 * clicked view, and the popup does not close itself on those clicks. A touch listener on the
 * content view dismisses the popup when a touch lands above the R.id.top view.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbera.meshequ.R;

/**
 * 添加群组、活动、直播
 */
public class AddGroupCampaignLivePopupWindow extends PopupWindow {
    View menuView;
    TextView tv_group, tv_campaign, tv_live;
    Button cancel;

    public AddGroupCampaignLivePopupWindow(Context ctx, View.OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.popupwindow_add_group_campaign_live, null);
        tv_group = (TextView) menuView.findViewById(R.id.tv_group);
        tv_campaign = (TextView) menuView.findViewById(R.id.tv_campaign);
        tv_live = (TextView) menuView.findViewById(R.id.tv_live);
        // One listener is shared by all three entries, so it must dismiss the popup itself if
        // choosing an entry should close it.
        tv_group.setOnClickListener(onClickListener);
        tv_campaign.setOnClickListener(onClickListener);
        tv_live.setOnClickListener(onClickListener);

        //取消按钮
        cancel = (Button) menuView.findViewById(R.id.cancel);
        //取消按钮点击事件
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置弹出窗体的View
        this.setContentView(menuView);
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);

        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopWinAnimation);
        //menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cut-off is the top view's getTop, compared with the touch's y inside
                // menuView. A smaller y means the touch is above that view, so the popup closes.
                int height = menuView.findViewById(R.id.top).getTop();
                int y = (int) event.getY();
                if (y < height) {
                    dismiss();
                }
                // Returning true consumes every touch on menuView, including touches below the
                // cut-off that do not dismiss.
                return true;
            }
        });
    }

}
