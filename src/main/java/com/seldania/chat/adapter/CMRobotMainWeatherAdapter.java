/*
 * Shows weather forecast rows, each with an icon, a weekday, a weather description and a
 * temperature range. getView reuses rows through a Holder kept in the view tag and fills it from
 * the CMWeatherBean at that position. The icon is picked by CMWeatherUtil from the weather text,
 * and the weekday comes from parsing the bean's date string with DateUtils.
 */
package com.seldania.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldania.chat.bean.CMWeatherBean;
import com.seldania.chat.util.CMWeatherUtil;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.DateUtils;

import java.util.List;

/**
 * 
 * @note 描述：天气
 * 
 */
public class CMRobotMainWeatherAdapter extends BaseAdapter {

	private List<CMWeatherBean> datas;
	private Context ctx;

	/**
	 * Fields are set only for a non-null list, so a null list yields an empty adapter with no
	 * context.
	 */
	public CMRobotMainWeatherAdapter(Context ctx, List<CMWeatherBean> datas) {
		if (datas != null) {
			this.ctx = ctx;
			this.datas = datas;
		}
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		// Inflates and caches views for a new row. A recycled row returns its Holder from the tag
		// and is fully rebound below.
		if (convertView == null) {
			convertView = View.inflate(ctx,
					R.layout.cm_item_robot_main_weather_list, null);
			mHolder = new Holder();
			mHolder.iv_weather_logo = (ImageView) convertView
					.findViewById(R.id.iv_weather_logo);
			mHolder.tv_week_day = (TextView) convertView
					.findViewById(R.id.tv_week_day);
			mHolder.tv_weather_content = (TextView) convertView
					.findViewById(R.id.tv_weather_content);
			mHolder.tv_weather_range = (TextView) convertView
					.findViewById(R.id.tv_weather_range);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final CMWeatherBean data = datas.get(pos);
		// A null entry skips binding, leaving a recycled row's previous contents.
		if (data != null) {
			// The icon is chosen from the same weather string that is shown as text.
			CMWeatherUtil.showImage(mHolder.iv_weather_logo, data.weather);
			// The date string is parsed by DateUtils.convertString02 and then turned into a
			// weekday name. The empty-string prefix makes a null result show as "null".
			mHolder.tv_week_day.setText(""
					+ DateUtils.getWeekOfDate(DateUtils
							.convertString02(data.date)));
			mHolder.tv_weather_content.setText("" + data.weather);
			// The temperature range is shown as given, with null shown as "null".
			mHolder.tv_weather_range.setText("" + data.temp_range);
		}
		return convertView;
	}

	/**
	 * Cached child views of one forecast row.
	 */
	class Holder {
		ImageView iv_weather_logo;
		TextView tv_week_day;
		TextView tv_weather_content;
		TextView tv_weather_range;
	}
}
