/*
 * Binds each ArticleItemBean in the publishing activity's list to a row with an image, an edit box
 * and insert, move and delete buttons. Row buttons either change the shared list directly (remove,
 * swap) or pass the row position to the activity's modifyPic, modifyContent and addOneItem. Every
 * change ends in notifyDataSetChanged, so all rows rebind with fresh positions. Apart from the
 * list, the only state is selectPos, which decides the one insert panel that is open.
 */
package com.telbera.meshequ.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.selectphoto.util.Bimp;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.share.PublishArticleNewActivity;
import com.telbera.meshequ.bean.ArticleItemBean;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.StringUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Editor list of article blocks. Each block is a picture and/or text, and blocks can be added,
 * removed and moved up or down.
 */
public class PublicArticleNewAdapter extends BaseAdapter{

	private List<ArticleItemBean> datas;
	/**
	 * Typed as the publishing activity, not a plain Context, because the row listeners call its
	 * methods.
	 */
	private PublishArticleNewActivity ctx;
	/**
	 * -1 means no insert panel is open. A value of pos opens the panel above row pos, and pos+1
	 * opens the bottom panel of row pos.
	 */
	private int selectPos = -1;
	
	public PublicArticleNewAdapter(PublishArticleNewActivity activity, List<ArticleItemBean> data) {
		if(data != null){
			this.ctx = activity;
			this.datas = data;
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		Holder mHolder;
		
		// Child views are looked up once per inflated row and kept in the tag Holder for reuse.
		if(convertView == null){
			convertView = View.inflate(ctx, R.layout.item_publish_article, null);
			mHolder = new Holder();
			
			mHolder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			mHolder.ll_option = (LinearLayout) convertView.findViewById(R.id.ll_option);
			mHolder.iv_op_pic = (ImageView) convertView.findViewById(R.id.iv_add_image);
			mHolder.iv_op_text = (ImageView) convertView.findViewById(R.id.iv_add_text);
			mHolder.rl_option_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_add_bottom);
			mHolder.ll_option_bottom = (LinearLayout) convertView.findViewById(R.id.ll_add_bottom);
			mHolder.iv_op_add_bottom = (ImageView) convertView.findViewById(R.id.iv_add_bottom);
			mHolder.iv_op_pic_bottom = (ImageView) convertView.findViewById(R.id.iv_add_image_bottom);
			mHolder.iv_op_text_bottom = (ImageView) convertView.findViewById(R.id.iv_add_text_bottom);
			mHolder.iv_up = (ImageView) convertView.findViewById(R.id.iv_up);
			mHolder.iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
			mHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			mHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_image);
			mHolder.et_content = (EditText) convertView.findViewById(R.id.et_content);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		
		// Example with 3 rows: tapping the top add button of row 1 sets selectPos to 1. Row 1 then
		// shows its top panel, and row 0 takes the pos+1 branch. Row 0's bottom panel still stays
		// hidden, because rl_option_bottom is shown only on the last row.
		if(selectPos == pos){
			mHolder.ll_option.setVisibility(View.VISIBLE);
			mHolder.iv_add.setVisibility(View.GONE);
			mHolder.ll_option_bottom.setVisibility(View.GONE);
			mHolder.iv_op_add_bottom.setVisibility(View.VISIBLE);
		}else{
			if(selectPos == pos+1){
				mHolder.ll_option.setVisibility(View.GONE);
				mHolder.iv_add.setVisibility(View.VISIBLE);
				mHolder.ll_option_bottom.setVisibility(View.VISIBLE);
				mHolder.iv_op_add_bottom.setVisibility(View.GONE);
			}else{
				mHolder.ll_option.setVisibility(View.GONE);
				mHolder.iv_add.setVisibility(View.VISIBLE);
				mHolder.ll_option_bottom.setVisibility(View.GONE);
				mHolder.iv_op_add_bottom.setVisibility(View.VISIBLE);
			}
		}
		
		// With a single block the delete button is hidden, and the click handler also keeps at
		// least one item.
		if(datas.size() == 1){
			mHolder.iv_del.setVisibility(View.GONE);
		}else{
			mHolder.iv_del.setVisibility(View.VISIBLE);
		}
		
		// Up is hidden on the first row and down on the last, which keeps the swaps below in
		// range.
		if(pos==0){
			mHolder.iv_up.setVisibility(View.GONE);
		}else{
			mHolder.iv_up.setVisibility(View.VISIBLE);
		}
		
		if(pos==datas.size()-1){
			mHolder.iv_down.setVisibility(View.GONE);
			// The bottom insert area appears only on the last row.
			mHolder.rl_option_bottom.setVisibility(View.VISIBLE);
		}else{
			mHolder.iv_down.setVisibility(View.VISIBLE);
			mHolder.rl_option_bottom.setVisibility(View.GONE);
		}
		
		String picLocalPath = datas.get(pos).getPicLocalPath();
		// If the bitmap cannot be loaded, or no local path is set, the placeholder image is shown.
		if(!StringUtil.isEmpty(picLocalPath)){
			Bitmap bmNew = null;
			try {
				// The bitmap is loaded again from its path on every bind, including each rebind
				// after notifyDataSetChanged, because nothing here caches it.
				bmNew = Bimp.revitionImageSize(picLocalPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bmNew != null){
				mHolder.iv_img.setImageBitmap(bmNew);
			}else{
				mHolder.iv_img.setImageResource(R.drawable.edit_text_icon_normal);
			}
		}else{
			mHolder.iv_img.setImageResource(R.drawable.edit_text_icon_normal);
		}
		String content = datas.get(pos).getContent();
		if(!StringUtil.isEmpty(content)){
			mHolder.et_content.setText(EmojiUtil.unicode2Str(content));
		}else{
			// Cleared explicitly so a recycled row doesn't keep the previous block's text.
			mHolder.et_content.setText("");
		}
		// All listeners are set again on every bind so that a recycled row acts on its current
		// pos, not on the row it showed before.
		mHolder.iv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.modifyPic(pos);
			}
		});
		mHolder.et_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.modifyContent(pos);
			}
		});
		mHolder.iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening a top panel replaces any other open panel, since selectPos holds a
				// single value.
				selectPos = pos;
				notifyDataSetChanged();
			}
		});
		mHolder.iv_op_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is closed before adding. The picture option passes 1 and the text
				// option passes 0.
				selectPos = -1;
				notifyDataSetChanged();
				ctx.addOneItem(pos, 1);
			}
		});
		mHolder.iv_op_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPos = -1;
				notifyDataSetChanged();
				ctx.addOneItem(pos, 0);
			}
		});
		mHolder.iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a removal the later rows shift up by one, and the rebind gives their
				// listeners the new positions.
				if(datas.size()>1){
					datas.remove(pos);
				}
				notifyDataSetChanged();
			}
		});
		mHolder.iv_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Collections.swap(datas, pos, pos-1);
				notifyDataSetChanged();
			}
		});
		mHolder.iv_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Collections.swap(datas, pos, pos+1);
				notifyDataSetChanged();
			}
			
		});
		
		mHolder.iv_op_add_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: on the last of 3 rows (pos 2), this sets selectPos to 3, so only that
				// row's bottom panel opens.
				selectPos = pos+1;
				notifyDataSetChanged();
			}
		});
		mHolder.iv_op_pic_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPos = -1;
				notifyDataSetChanged();
				// Bottom options insert at pos+1, which is after this row.
				ctx.addOneItem(pos+1, 1);
			}
		});
		mHolder.iv_op_text_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPos = -1;
				notifyDataSetChanged();
				ctx.addOneItem(pos+1, 0);
			}
		});
		
		
		return convertView;
	}
	
	class Holder{
		ImageView iv_add;
		LinearLayout ll_option;
		ImageView iv_op_pic;
		ImageView iv_op_text;
		RelativeLayout rl_option_bottom;
		LinearLayout ll_option_bottom;
		ImageView iv_op_add_bottom;
		ImageView iv_op_pic_bottom;
		ImageView iv_op_text_bottom;
		
		ImageView iv_up;
		ImageView iv_down;
		ImageView iv_del;
		ImageView iv_img;
		EditText et_content;
	}

}
