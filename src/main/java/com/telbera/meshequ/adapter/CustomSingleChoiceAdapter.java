/*
 * Shows a fixed array of strings as list rows, each with its checkbox hidden. A row view is built
 * once per position and kept in lmap, so getView ignores convertView and returns the same view for
 * a position every time. getItemView gives callers that cached view directly, or null if that
 * position has never been shown.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telbera.meshequ.R;

public class CustomSingleChoiceAdapter extends BaseAdapter {

	private Context mContext;
	private String[] names;
	private LayoutInflater mInflater;
	/**
	 * Maps each position to its one row view; entries are never removed, so every row shown stays
	 * in memory with the adapter.
	 */
	SparseArray<View> lmap = new SparseArray<View>();

	public CustomSingleChoiceAdapter(Context c,String[] name) {
		this.names = name;
		this.mContext = c;
	    this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reads names without a null check, so the constructor needs a non-null array.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据position 获得view
	 * 
	 * @param position
	 * @return
	 */
	public View getItemView(int position) {
		return lmap.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// The cache is keyed by position, not by the recycled convertView, so a row keeps its own
		// view and text across scrolling.
		if (lmap.get(position) == null) {
			view = mInflater.inflate(R.layout.dialog_multichoice_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.cb_button = (CheckBox) view.findViewById(R.id.cb_button);
			lmap.put(position, view);

			// The checkbox is hidden in every row, leaving only the name visible.
			holder.cb_button.setVisibility(View.GONE);
			if (names != null && names.length > 0) {
				String name =  names[position];
				holder.tv_name.setText(name);
			}
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			final ViewHolder holder = (ViewHolder) view.getTag();
		}
		return view;
	}

	private class ViewHolder {
		public TextView tv_name = null;
		public CheckBox cb_button = null;
	}
}
