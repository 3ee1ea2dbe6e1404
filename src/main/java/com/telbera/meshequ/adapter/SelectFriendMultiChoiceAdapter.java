/*
 * Builds one row per entry in names, pairing it by index with checkedItem and mSearchResultList,
 * and caches each inflated row in lmap so later getView calls return it unchanged. Entries already
 * true in checkedItem start ticked, disabled and labelled 已选择. Unticked entries whose FriendBean
 * has an empty id are disabled and labelled 未注册. getCheckedItem builds any missing rows and copies
 * every checkbox state back into checkedItem.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.util.MyFunc;

import java.util.ArrayList;
import java.util.List;

 /**
 * 好友多选项Adapter
 * 
 */
 public class SelectFriendMultiChoiceAdapter extends BaseAdapter
 { 
	 
	 private Context mContext;
	 private String[] names;
	 private boolean[] checkedItem;
	 private LayoutInflater mInflater; 
	 private SparseArray<View> lmap = new SparseArray<View>();
	 
	 private List<FriendBean> mSearchResultList = new ArrayList<FriendBean>();
 	
	 /**
	  * checkedItem is kept as given, so the caller's array is both the start state and the result
	  * written by getCheckedItem.
	  */
	 public SelectFriendMultiChoiceAdapter(Context context, String[] names, boolean[] checkedItem, List<FriendBean> mSearchResultList)
	 { 
		 this.names = names;
		 this.checkedItem = checkedItem;
		 this.mContext = context; 
		 this.mSearchResultList = mSearchResultList;
		 mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	 } 
	 
	 @Override
	 public int getCount() 
	 {
	 	 return names.length; 
	 } 
	  
	 @Override
	 public Object getItem(int position) 
	 { 
		 return names[position];
	 }  
	 
	 @Override
	 public long getItemId(int position) 
	 { 
		 return position;
	 } 
	 
	 /**
	  * Returns null for a position that getView has not built yet.
	  */
	 public View getItemView(int position) 
	 {
		 return  lmap.get(position); 
	 } 
	 
	 public boolean[] getCheckedItem() 
	 { 
		 for(int i=0;i<getCount();i++)
		 { 
		 	// getView reads neither convertView nor parent, so nulls are accepted; calling it here
		 	// builds any row the list never showed.
		 	View v = getView(i, null, null);
		 	CheckBox cb_button = (CheckBox)v.findViewById(R.id.cb_button);
		 	checkedItem[i] = cb_button.isChecked();
		 }
		 return checkedItem;
	 } 
	 
	 /**
	  * 定义一个 ViewHolder
	  */
	 private class ViewHolder
	 {
		public ImageView iv_head;
	 	public CheckBox cb_button;  
	 	public TextView tv_name;
	 	public TextView tv_status;
	 } 
	 
	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) 
	 {
		 final ViewHolder holder;
		 View view;
		 // Rows are cached per position and never rebound, so a state set when a row is built
		 // stays until the adapter is replaced.
		 if(lmap.get(position)==null) 
		 {  
			 view = mInflater.inflate(R.layout.dialog_select_friend_item, null);
			 holder = new ViewHolder();  
			 holder.iv_head = (ImageView)view.findViewById(R.id.iv_head); 
			 holder.cb_button = (CheckBox)view.findViewById(R.id.cb_button);
			 holder.tv_name = (TextView)view.findViewById(R.id.tv_name);
			 holder.tv_status = (TextView)view.findViewById(R.id.tv_status);
			 
			 lmap.put(position, view);
			 // 设置Item数据

			 if (names != null && names.length > 0)
			 {
				
				String name = names[position];
				holder.tv_name.setText(name);    
				holder.cb_button.setChecked(checkedItem[position]);
				if(checkedItem[position])
				{
					holder.cb_button.setEnabled(false);
					holder.tv_status.setText("已选择");
				}
				else if(TextUtils.isEmpty(mSearchResultList.get(position).id))
				{
					holder.cb_button.setEnabled(false);
					holder.tv_status.setText("未注册");
				}
				else
				{
					holder.cb_button.setEnabled(true);
					holder.tv_status.setText("");
				}
				//设置图片
				MyFunc.displayImage("http://203.0.113.10:8080/"+mSearchResultList.get(position).avatarUrl, holder.iv_head, R.drawable.default_user_bg_img);

			 } 
			 view.setTag(holder);
		 }
		 else
		 {
			 view = lmap.get(position);
			 holder = (ViewHolder)view.getTag();
		 }
		  
		 return view; 
	 } 
 
 }
