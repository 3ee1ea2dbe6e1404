/*
 * Popup that shows one image for a RegardBean, either as an animated GIF or as a still picture,
 * with a close icon that dismisses it. The bean's imgPath is appended to a fixed server base URL
 * and loaded into whichever of the two views is made visible.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.RegardBean;
import com.telbera.meshequ.util.AlxGifHelper;
import com.telbera.meshequ.util.MyFunc;

import pl.droidsonroids.gif.GifImageView;

/**
 * 特效展示
 */
public class EffectShowPopWindow extends PopupWindow {
    View menuView;
    private ImageView iv_regard, iv_close;
    private GifImageView gif_regard;

    /**
     * regardDataObj must be non-null, because its type and imgPath are read during construction.
     */
    public EffectShowPopWindow(Context ctx, RegardBean regardDataObj) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.pop_effect_show, null);

        iv_regard = (ImageView) menuView.findViewById(R.id.iv_regard);
        gif_regard = (GifImageView) menuView.findViewById(R.id.gif_regard);

        // Type 0 selects the GIF view, loaded through AlxGifHelper. Any other value uses the plain
        // ImageView, loaded through MyFunc. Only one of the two views is visible at a time, so any
        // new branch must set both visibilities.
        if (regardDataObj.type == 0) {
            iv_regard.setVisibility(View.GONE);
            gif_regard.setVisibility(View.VISIBLE);
            AlxGifHelper.displayImage("http://203.0.113.10:8081/" + regardDataObj.imgPath, gif_regard,
                    0);
        } else {
            iv_regard.setVisibility(View.VISIBLE);
            gif_regard.setVisibility(View.GONE);

            MyFunc.displayImage("http://203.0.113.10:8081/"+regardDataObj.imgPath,iv_regard,R.drawable.alpha_bg);
        }

        iv_close = (ImageView) menuView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    }

}
