/*
 * Shows news items as rows with a banner, a title and a play/pause button, and controls their
 * audio through the shared CMApplication.mMediaBinder. Each CMRobotMoreBean carries a playing
 * flag. playNews clears that flag across this list and the three sibling lists, sets it on the
 * chosen item, starts playback, and records a flat index in the parent CMRobotMainAdapter's
 * currentPlayPositionMap under rootPos. getView draws the pause icon for a flagged item and
 * toggles playback on tap, and both paths end in notifyDataSetChanged, so icons are always redrawn
 * from the flags.
 */
package com.seldania.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldania.chat.CMApplication;
import com.seldania.chat.bean.CMRobotMoreBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.R;

import java.util.List;

public class CMRobotMainNewsAdapter extends BaseAdapter {

	private List<CMRobotMoreBean> datas;
	private Context ctx;
	/**
	 * The parent adapter, whose currentPlayPositionMap records which news item is playing.
	 */
	private CMRobotMainAdapter mCMRobotMainAdapter;
	/**
	 * Key under which this list's playing index is stored in the parent's map.
	 */
	private int rootPos;
	/**
	 * Sibling lists whose playing flags are cleared alongside this one. They must be non-null
	 * before playNews runs.
	 */
	private List<CMRobotMoreBean> datas01;
	private List<CMRobotMoreBean> datas02;
	private List<CMRobotMoreBean> datas03;

	public CMRobotMainNewsAdapter(Context ctx,
			CMRobotMainAdapter mCMRobotMainAdapter, List<CMRobotMoreBean> datas,
			List<CMRobotMoreBean> datas01, List<CMRobotMoreBean> datas02,
			List<CMRobotMoreBean> datas03, int rootPos) {
		// Every field is set only when datas is non-null. Otherwise the adapter is empty and all
		// references stay null.
		if (datas != null) {
			this.ctx = ctx;
			this.datas = datas;
			this.datas01 = datas01;
			this.datas02 = datas02;
			this.datas03 = datas03;
			this.mCMRobotMainAdapter = mCMRobotMainAdapter;
			this.rootPos = rootPos;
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
	
	public void playNews(int position) {
		// Out-of-range positions are ignored. A negative position is not checked here.
		if(position < datas.size()) {
			if (CMApplication.mMediaBinder.isPlaying()) {
				CMApplication.mMediaBinder.pause();
			}
			CMApplication.mMediaBinder.playNewsBean(mCMRobotMainAdapter, datas.get(position));
			// Every flag in all four lists is cleared before the chosen one is set, so that, for
			// beans shared between lists, one item at most is marked playing.
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).setPlaying(false);
			}
			for (int i = 0; i < datas01.size(); i++) {
				datas01.get(i).setPlaying(false);
			}
			for (int i = 0; i < datas02.size(); i++) {
				datas02.get(i).setPlaying(false);
			}
			for (int i = 0; i < datas03.size(); i++) {
				datas03.get(i).setPlaying(false);
			}
			datas.get(position).setPlaying(true);
			
			// 记录当前播放位置
			int currentPlay = -1;
			// The flat index depends on which sibling list holds the bean, and later matches
			// override earlier ones. Position 2 in datas01 gives 2, position 1 in datas02 gives 4,
			// and any item in datas03 gives 6. A bean in none of them leaves -1 and the map
			// untouched.
			if (datas01.contains(datas.get(position)))
				currentPlay = position;
			if (datas02.contains(datas.get(position)))
				currentPlay = position + 3;
			if (datas03.contains(datas.get(position)))
				currentPlay = 6;
			if (mCMRobotMainAdapter != null && currentPlay != -1) {
				// The map is cleared first so that it holds only the latest playing entry across
				// all roots.
				mCMRobotMainAdapter.currentPlayPositionMap.clear();
				mCMRobotMainAdapter.currentPlayPositionMap.put(rootPos, currentPlay);
			}
			
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		if (convertView == null) {
			convertView = View.inflate(ctx,
					R.layout.cm_item_robot_main_news_list_item, null);
			mHolder = new Holder();
			mHolder.iv_news_logo = (ImageView) convertView
					.findViewById(R.id.iv_news_logo);
			mHolder.iv_news_status = (ImageView) convertView
					.findViewById(R.id.iv_news_status);
			mHolder.tv_news_content = (TextView) convertView
					.findViewById(R.id.tv_news_content);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		final CMRobotMoreBean data = datas.get(pos);
		if (data != null) {
			MyFunc.displayImage(data.getBannerUrl(),
					mHolder.iv_news_logo,
					R.drawable.cm_default_replay_bg_img);
			mHolder.tv_news_content.setText("" + data.getTitle());
			
			// A flagged row that the binder reports as not playing is restarted by playNews. That
			// call triggers notifyDataSetChanged, which redraws the list once more.
			if (datas.get(pos).isPlaying()) {
				mHolder.iv_news_status
						.setImageResource(R.drawable.cm_icon_video_pause);

				if (!CMApplication.mMediaBinder.isPlaying()) {
					playNews(pos);
				}

			} else {
				mHolder.iv_news_status
						.setImageResource(R.drawable.cm_icon_video_play);
			}
			// A final copy so that the click listener can update this row's icon.
			final ImageView iv_news_status_temp = mHolder.iv_news_status;
			mHolder.iv_news_status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Any exception in the toggle, for example from a null parent adapter, is
					// printed and otherwise ignored.
					try
					{
						// If the item is playing, it is unflagged, the binder is paused and the
						// parent's record cleared. Otherwise playNews starts it. The icon set in
						// either branch is replaced by the redraw that notifyDataSetChanged
						// starts, which draws from the flags.
						if (data.isPlaying()) {
							
							datas.get(pos).setPlaying(false);
							iv_news_status_temp
									.setImageResource(R.drawable.cm_icon_video_play);
							
							CMApplication.mMediaBinder.pause();
							
							mCMRobotMainAdapter.currentPlayPositionMap.clear();
							
						} else {
							datas.get(pos).setPlaying(true);
							iv_news_status_temp
									.setImageResource(R.drawable.cm_icon_video_play);
							
							playNews(pos);
						}
						
						notifyDataSetChanged();
						
					}catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

		}
		return convertView;
	}

	/**
	 * Cached child views of one news row.
	 */
	class Holder {
		ImageView iv_news_logo;
		ImageView iv_news_status;
		TextView tv_news_content;
	}
}
