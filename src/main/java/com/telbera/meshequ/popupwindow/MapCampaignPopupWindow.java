/*
 * Shows a horizontal strip of campaign and live items below a spacer view, as a full-width popup.
 * The spacer with id top is sized from MyConstant.twoFifthsHeight, and the list from
 * MyConstant.squareOneThirdWidth plus ScreenUtil.dipToPx of 55. Tapping an item opens the campaign
 * detail screen when its type is "campaign". Any other type hands the item's ids and stream URLs
 * to JudgeGoToLiveUtil.GoToLive. Touches above the spacer's top edge close the window.
 */
package com.telbera.meshequ.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.adapter.MapCampaignHorizontalAdapter;
import com.telbera.meshequ.bean.MapCampaignLiveBean;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.ScreenUtil;

import java.util.List;

public class MapCampaignPopupWindow extends PopupWindow {
    View menuView;
    MapCampaignHorizontalAdapter mMapCampaignHorizontalAdapter;
    RecyclerView horizon_listview;
    public MapCampaignPopupWindow(final Context ctx, final List<MapCampaignLiveBean> mCampaignList) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.popupwindow_map_campaign_list, null);

        View top = menuView.findViewById(R.id.top);
        // The view with id top gets height MyConstant.twoFifthsHeight, which pushes the list down.
        // Its top edge is also the dismiss line the touch listener checks.
        top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MyConstant.twoFifthsHeight));
        horizon_listview = (RecyclerView) menuView.findViewById(R.id.horizon_listview);
        horizon_listview.setVisibility(View.VISIBLE);
        // The layout manager is made horizontal so the items scroll sideways in a single row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizon_listview.setLayoutManager(mLayoutManager);
        // Fixed size tells RecyclerView that changes to the adapter's content do not change the
        // view's own size, which fits the explicit height set below.
        horizon_listview.setHasFixedSize(true);
        mMapCampaignHorizontalAdapter = new MapCampaignHorizontalAdapter(ctx, mCampaignList);
        horizon_listview.setAdapter(mMapCampaignHorizontalAdapter);
        // The list's height is MyConstant.squareOneThirdWidth plus the value ScreenUtil.dipToPx
        // returns for 55.0F.
        horizon_listview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (MyConstant.squareOneThirdWidth + ScreenUtil.dipToPx(ctx, 55.0F))));

        mMapCampaignHorizontalAdapter.setOnItemClickListener(new MapCampaignHorizontalAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter's position indexes straight into mCampaignList, the list the adapter
                // was built with. type must not be null, since equals is called on it. "campaign"
                // opens CampaignDetailActivity with false as the third argument; any other type
                // takes the live path.
                if (mCampaignList.get(position).type.equals("campaign")) {
                    CampaignDetailActivity.launche(ctx, mCampaignList.get(position).id, false);
                } else {
                    // This branch casts ctx to Activity, so the popup must be built with an
                    // Activity context, or a tap here throws ClassCastException.
                    JudgeGoToLiveUtil.GoToLive((Activity) ctx, mCampaignList.get(position).id,
                            mCampaignList.get(position).zhiBoId,
                            mCampaignList.get(position).hxGroupId,
                            mCampaignList.get(position).ownerId,
                            mCampaignList.get(position).rtmpPublishUrl,
                            mCampaignList.get(position).rtmpLiveUrls);
                }
            }
        });

        setContentView(menuView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        menuView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touches above the spacer's top edge dismiss the window. All touches that reach
                // the root are consumed, because onTouch returns true.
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
