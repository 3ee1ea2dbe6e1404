package com.seldania.chat.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldania.chat.bean.CMResultKeyWordBean;
import com.seldania.chat.util.CMMapUtil;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.telbera.meshequ.R;

/**
 * 自定义PopupWindow
 * 
 */
public class CMMapRoutePopupWindow extends PopupWindow {
	View menuView;
	TextView tv_name;
	TextView tv_address;
	View line;
	TextView tv_get_route;
	TextView tv_navigation;

	/**
	 * Shows a place name and address. "Route" broadcasts a route-planning request for the address;
	 * "navigation" opens a map at the given coordinates.
	 */
	public CMMapRoutePopupWindow(final Context ctx, final String name, final String simpleAddress, final double latitude, final double longitude) {
		super();
		// 初始化菜单
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout params are ignored; width and height are
		// set on the window below instead.
		menuView = inflater.inflate(R.layout.cm_popupwindow_map_route, null);

		tv_name = (TextView) menuView.findViewById(R.id.tv_name);
		tv_address = (TextView) menuView.findViewById(R.id.tv_address);
		line = (View) menuView.findViewById(R.id.line);
		tv_get_route = (TextView) menuView.findViewById(R.id.tv_get_route);
		tv_navigation = (TextView) menuView.findViewById(R.id.tv_navigation);

		tv_name.setText(name);
		tv_address.setText(simpleAddress);

		// 点击路线,关闭并广播路线规划请求
		tv_get_route.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CMMapRoutePopupWindow.this.dismiss();

				CMResultKeyWordBean mCMResultKeyWordBean = new CMResultKeyWordBean();
				mCMResultKeyWordBean.keyword = simpleAddress;
				mCMResultKeyWordBean.type = "路线规划";
				Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_FIND_ROUTE);
				// The "" + prefix turns a null address into the text "null", so the extra is never
				// null. The address also travels inside the keyword bean.
				broadIntent.putExtra("content", "" + simpleAddress);
				broadIntent.putExtra("mCMResultKeyWordBean", mCMResultKeyWordBean);
				ctx.sendBroadcast(broadIntent);
			}
		});
		// 点击导航,打开地图
		tv_navigation.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CMMapUtil.openMap(ctx, latitude, longitude, name, simpleAddress);
			}
		});

		// 设置弹出窗体的View
		this.setContentView(menuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 点击其他处,关闭
		menuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Touch y is in menuView coordinates. Only touches above the R.id.top view dismiss
				// the popup; every touch is consumed by returning true.
				int top = menuView.findViewById(R.id.top).getTop();
				int y = (int) event.getY();
				if (y < top) {
					CMMapRoutePopupWindow.this.dismiss();
				}
				return true;
			}
		});

	}
}
