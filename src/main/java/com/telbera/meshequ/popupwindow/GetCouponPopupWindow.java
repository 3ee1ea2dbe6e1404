/*
 * Lists coupons in a popup as an accordion in which at most one row's description is expanded.
 * Each tap first collapses whichever on-screen row shows its description. It then either leaves
 * every row collapsed, when the open row was tapped again, or expands the tapped row.
 * currentPosition records the expanded row, with -1 for none, and is handed to the adapter after
 * every tap. The OK button and touches above the view with id top dismiss the window.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.adapter.GetCouponAdapter;
import com.telbera.meshequ.bean.CouponManageBean;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.List;

public class GetCouponPopupWindow extends PopupWindow {
    MyListView listview_data_layout;
    Button btn_ok;
    GetCouponAdapter mGetCouponAdapter;
    /**
     * Position of the expanded coupon row, or -1 when none is open. Only the item click handler
     * below writes it.
     */
    private int currentPosition = -1;
    View menuView;

    public GetCouponPopupWindow(final Context ctx, List<CouponManageBean> mCouponManageBeanList) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.popupwindow_get_coupon, null);

        listview_data_layout = (MyListView) menuView.findViewById(R.id.listview_data_layout);
        listview_data_layout.setVisibility(View.VISIBLE);
        mGetCouponAdapter = new GetCouponAdapter((ctx), mCouponManageBeanList);
        listview_data_layout.setAdapter(mGetCouponAdapter);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loop walks only the rows currently on screen and treats those whose class is
                // exactly LinearLayout as coupon rows. It hides the first visible description it
                // meets and turns that row's arrow back down.
                for (int i = 0; i < listview_data_layout.getChildCount(); i++) {
                    View layoutView = listview_data_layout.getChildAt(i);
                    String class_name = layoutView.getClass().getName();
                    if (class_name.equals("android.widget.LinearLayout")) {
                        TextView tmpView = (TextView) layoutView.findViewById(R.id.tv_detail_des);
                        if (tmpView.getVisibility() == View.VISIBLE) {
                            ImageView imageView = (ImageView) layoutView.findViewById(R.id.iv_drop);
                            imageView.setImageResource(R.drawable.arrow_down);

                            tmpView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }

                final TextView content = (TextView) view.findViewById(R.id.tv_detail_des);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_drop);

                // When the open row is tapped again, the loop above has already collapsed it, so
                // only the index is cleared. Example: with row 2 open, a tap on row 2 sets
                // currentPosition to -1. A later tap on row 4 expands row 4 and sets
                // currentPosition to 4.
                if (position == currentPosition) {
                    currentPosition = -1;
                } else {
                    currentPosition = position;
                    content.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.arrow_up);
                }

                // Handing the index to the adapter after every tap, -1 included, keeps its record
                // of the open row equal to currentPosition.
                mGetCouponAdapter.setCurrPosition(currentPosition);
            }
        });

        btn_ok = (Button) menuView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(menuView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        menuView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = menuView.findViewById(R.id.top).getTop();
                int selectedPosition = (int) event.getY();
                if (selectedPosition < height) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
