/*
 * Shows a checkbox list of Campaign rows and records the user's ticks in mItemMap, keyed by list
 * position. getView binds each row and attaches a listener that adds a ticked row to mItemMap, or
 * removes an unticked row from mItemMap and from mNewSelectData by id, then writes the current
 * count into tv_tips. Rows whose id is in mAlreadData are shown ticked but disabled, so the
 * listener ignores them. The caller reads the selection back through getmItemMap after the user is
 * done.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.util.MyFunc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择活动
 * 
 */
public class SelectCampaignAdapter extends BaseAdapter
{
	// 上下文
	public Context ctx;
	// 要显示的数据
	public List<Campaign> data;
	// 已经选中的数据
	public List<Campaign> mAlreadData;
	// 新选中的数据
	public List<Campaign> mNewSelectData;
	// 提示
	public TextView tv_tips;
	// 用于盛放被选中的数据
	public Map<Integer, Campaign> mItemMap = new HashMap<Integer, Campaign>();

	/**
	 * When data is null no field is set, so getCount reports 0 and no row is ever bound with the
	 * null lists.
	 */
	public SelectCampaignAdapter(Context ctx, List<Campaign> data, List<Campaign> mAlreadData, List<Campaign> mNewSelectData, TextView tv_tips)
	{
		if (data != null)
		{
			this.ctx = ctx;
			this.data = data;
			this.mAlreadData = mAlreadData;
			this.mNewSelectData = mNewSelectData;
			this.tv_tips = tv_tips;
		}
	}

	@Override
	public int getCount()
	{
		return null == data ? 0 : data.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null == data ? null : data.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		// The id is just the position, the same Integer used as the key in mItemMap.
		return arg0;
	}

	class Holder
	{
		CheckBox cb_button;
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_des;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup arg2)
	{
		// Rows are recycled: a view built for one position may come back here for another, so
		// every state below is reapplied on each call.
		final Holder mHolder;
		if (view == null)
		{
			view = View.inflate(this.ctx, R.layout.item_select_campaign, null);
			mHolder = new Holder();
			mHolder.cb_button = (CheckBox) view.findViewById(R.id.cb_button);
			mHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			mHolder.tv_des = (TextView) view.findViewById(R.id.tv_des);
			view.setTag(mHolder);
		}
		else
		{
			mHolder = (Holder) view.getTag();
		}

		final CheckBox cb_button = mHolder.cb_button;
		// Setting a new listener replaces the one from the row this view last showed, so pos
		// inside it always means the row now bound.
		cb_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only enabled boxes change the selection, so setChecked calls made while the box
				// is disabled leave mItemMap and the tip text alone.
				if (cb_button.isEnabled())
				{
					if (cb_button.isChecked())
					{
						mItemMap.put(pos, data.get(pos));
					}
					else
					{
						mItemMap.remove(pos);

						int optionPosition = -1;
						// The scan runs to the end and keeps the last matching index; only that
						// one entry is removed, so a repeated id would leave its earlier copies.
						for (int i = 0; i < mNewSelectData.size(); i++)
						{
							if (data.get(pos).id.equals(mNewSelectData.get(i).id))
							{
								optionPosition = i;
							}
						}
						if (optionPosition != -1)
						{
							mNewSelectData.remove(optionPosition);
						}

					}
					// The count comes from mItemMap alone; with rows 0 and 3 ticked the text shows
					// 2.
					tv_tips.setText("已选择" + mItemMap.size() + "个活动");

				}
			}
		});
		// Order matters. Already-chosen rows are disabled before being checked, so the listener
		// skips them. Rows in mNewSelectData end up enabled, so checking them puts them into
		// mItemMap. An id in both lists ends enabled.
		// The recycled box is first reset, while disabled, to this row's state in mItemMap.
		cb_button.setEnabled(false);
		cb_button.setChecked(mItemMap.containsKey(pos));
		cb_button.setEnabled(true);

		// A row with an empty id skips both id loops and keeps only the state restored from
		// mItemMap.
		for (int i = 0; i < mAlreadData.size(); i++)
		{
			if(!TextUtils.isEmpty(data.get(pos).id)){
			    if (data.get(pos).id.equals(mAlreadData.get(i).id))
				{
					cb_button.setEnabled(false);
					cb_button.setChecked(true);
				}
			}
		}

		for (int i = 0; i < mNewSelectData.size(); i++)
		{
			if(!TextUtils.isEmpty(data.get(pos).id)){
			    if (data.get(pos).id.equals(mNewSelectData.get(i).id))
				{
					cb_button.setEnabled(true);
					cb_button.setChecked(true);
				}
			}
		}

		// 显示图片
		MyFunc.displayImage("http://203.0.113.10:8080/"+data.get(pos).attachUrl1, mHolder.iv_icon, R.drawable.default_loading_square_img);
		// Concatenating with "" turns a null name into the text "null" instead of throwing.
		mHolder.tv_name.setText("" + data.get(pos).name);
		mHolder.tv_des.setText("" + data.get(pos).content);
		return view;
	}

	public Map<Integer, Campaign> getmItemMap()
	{
		return mItemMap;
	}

}
