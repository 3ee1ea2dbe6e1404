/*
 * Auto-scrolling banner: a pager of images with a row of dot indicators and an optional title and
 * "more" bar. setImageResources stores the entries, builds one dot per entry, installs an adapter
 * that recycles ImageViews and hands each URL to the caller's listener to load, then schedules the
 * timer task on a Handler. Each tick moves the pager and sets the title. The page listener then
 * updates the dots and the shared mImageIndex. When scrolling settles to idle, the listener posts
 * the next tick, so the cycle goes on through the listener rather than through the task itself.
 * Touching the pager pauses the timer until the finger lifts.
 */
package com.telbera.meshequ.view.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.BannerInfo;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 可循环滚动的Banner图片控件
 */

public class ImageCycleView extends LinearLayout {

	private Context mContext;
	private CycleViewPager mBannerPager = null;
    private ImageCycleAdapter mAdvAdapter;
	
	private ArrayList<BannerInfo> bannerList = new ArrayList<BannerInfo>();
	private TextView tv_banner_title,tv_banner_more;
	private RelativeLayout banner_bottom;
	private LinearLayout mGroup ;
	private boolean isShowBannerTitle = false ;

	//Banners的显示方式
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;
	
	//显示的图片列表
	private ImageView mImageView = null;
	/**
	 * One dot per banner entry. It is null until setImageResources runs, and while it is null the
	 * timer task does nothing.
	 */
	private ImageView[] mImageViews = null;
	/**
	 * 1-based position of the current banner, shared by the timer task and onPageSelected. The
	 * title shown on a tick is entry mImageIndex - 1 of bannerList.
	 */
	private int mImageIndex = 1;
	
	//Hander的任务
	private Handler mHandler = new Handler();
	//定义循环任务
	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			// run() never reposts itself; the next tick comes from onPageScrollStateChanged once
			// the pager settles.
			if (mImageViews != null) {
				// Advance and wrap: with 3 images the index goes 1, 2, 3, then the next increment
				// gives 4 == length + 1 and resets it to 1.
				if (++mImageIndex == mImageViews.length + 1
						) {
					mImageIndex = 1;
				}
				mBannerPager.setCurrentItem(mImageIndex);
				// Bar and title are hidden on every tick and shown again only when titles are
				// enabled, so after a plain setImageResources call they stay hidden once the first
				// tick runs.
				banner_bottom.setVisibility(View.GONE);
				tv_banner_title.setVisibility(GONE);
				tv_banner_more.setVisibility(GONE);
				// A failed title lookup is caught and printed, so the tick still finishes after
				// the pager has moved.
				try {
					if(isShowBannerTitle){  //显示Banner图的title信息
						banner_bottom.setVisibility(View.VISIBLE);
						tv_banner_title.setVisibility(View.VISIBLE);
						tv_banner_title.setText(""+bannerList.get(mImageIndex - 1).title);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}	
		}
	};	

	/**
	 * Callbacks supplied by the host. onImageClick gets the entry and its adapter position.
	 * displayImage must load the URL into the view, because the adapter itself sets no image.
	 */
	public interface ImageCycleViewListener {
		public void onImageClick(BannerInfo advInfo, int postion, View imageView);
		public void displayImage(String imageURL, ImageView imageView);
	}

	/**
	 * Inflates nothing, so every child view and mContext stay null; the setters below rely on the
	 * AttributeSet constructor having found the child views.
	 */
	public ImageCycleView(Context context) {
		super(context);
	}
	
	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_banner_content,
				this);
		mBannerPager = (CycleViewPager) findViewById(R.id.pager_banner);
		mBannerPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Any touch action other than ACTION_UP cancels the pending tick, and lifting the finger
		// schedules a new one. Returning false leaves the swipe itself to the pager.
		mBannerPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 开始图片滚动
					startImageTimerTask();
					break;
				default:
					// 停止图片滚动
					stopImageTimerTask();
					break;
				}
				return false;
			}
		});
		banner_bottom = (RelativeLayout) findViewById(R.id.banner_bottom);
		tv_banner_more = (TextView) findViewById(R.id.tv_banner_more);
		tv_banner_title = (TextView) findViewById(R.id.tv_banner_title);
		//------------------
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MyConstant.twoFifthsWidth, LayoutParams.WRAP_CONTENT );
		// Default title width is two fifths of the screen with a 10dp left margin;
		// setImageResourcesWithTitle widens it to three fifths.
		params.leftMargin = ScreenUtil.dipToPx(mContext, 10);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		tv_banner_title.setLayoutParams(params);
		//-------------------------------
		mGroup = (LinearLayout) findViewById(R.id.viewGroup);
	}

	//添加点击监听，显示的list的size>=5时才显示“更多”
	public void setBannerList( ArrayList<BannerInfo> list , View.OnClickListener bannerMoreListener ){
		// Replaces the stored entries without touching the pager or dots, and the title shows
		// entry 0. With 5 or more entries the "more" link appears and takes the listener; 4
		// entries hide it. An empty list leaves every visibility as it was.
		bannerList.clear();
		bannerList.addAll(list);
		if(bannerList.size()>0){
			banner_bottom.setVisibility(View.VISIBLE);
			tv_banner_title.setText(bannerList.get(0).title);  //第一个为默认位置
			if(bannerList.size()>=5){
				tv_banner_more.setVisibility(View.VISIBLE);
				tv_banner_more.setOnClickListener(bannerMoreListener);
			}else
				tv_banner_more.setVisibility(GONE);
		}


	}

	//滚动小点居左
	public void setDotGravityInLeft(){
		mGroup.setGravity(Gravity.LEFT);
	}
	//滚动小点居右
	public void setDotGravityInRight(){
		mGroup.setGravity(Gravity.RIGHT);
	}

	/**
	 * 设置Banners显示方式
	 * 
	 * @param type
	 */

	public void setScaleType(ImageView.ScaleType type) {
		mScaleType = type;
	}

	/**
	 * 添加BannerTitle的图片
	 * @param imageURLs
	 * @param imageCycleViewListener
	 */
	public void setImageResourcesWithTitle(ArrayList<BannerInfo> imageURLs ,
								   ImageCycleViewListener imageCycleViewListener) {
		// Turns on titles for every later tick. Nothing in this class sets the flag back to false,
		// so later plain calls still show titles.
		isShowBannerTitle = true ;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MyConstant.threeFifthsWidth, LayoutParams.WRAP_CONTENT );
		params.leftMargin = ScreenUtil.dipToPx(mContext, 10);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		tv_banner_title.setLayoutParams(params);

		banner_bottom.setVisibility(View.VISIBLE);
		tv_banner_title.setVisibility(View.VISIBLE);
		tv_banner_more.setVisibility(GONE);
		setImageResources(imageURLs, imageCycleViewListener);
		setDotGravityInRight();
	}
	
	/**
	 * 设置显示资源
	 * 
	 * @param imageURLs
	 * @param imageCycleViewListener
	 */
	public void setImageResources( ArrayList<BannerInfo> imageURLs ,
			ImageCycleViewListener imageCycleViewListener) {
		// The entries are copied into bannerList, but the adapter built below keeps a reference to
		// the caller's list itself.
		bannerList.clear();
		bannerList.addAll(imageURLs);

		// Dots are rebuilt from scratch. Dot 0 starts with icon_point_normal, the background
		// onPageSelected gives the selected page, and the others get icon_point_checked. The
		// margins are 3 raw pixels, not dp.
		mGroup.removeAllViews();
		int imageCount = imageURLs.size();
		mImageViews = new ImageView[imageCount];
		for (int i = 0; i < imageCount; i++) {
			mImageView = new ImageView(mContext);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.setMargins(3, 0, 3, 0);
			mImageView.setLayoutParams(layout);
			mImageViews[i] = mImageView;
			if (i == 0) {
				mImageViews[i].setBackgroundResource(R.drawable.icon_point_normal);
			} else {
				mImageViews[i].setBackgroundResource(R.drawable.icon_point_checked);
			}
			mGroup.addView(mImageViews[i]);
		}
		// A new adapter on each call, so views recycled by the previous adapter go with it.
		mAdvAdapter = new ImageCycleAdapter(mContext, imageURLs,
				imageCycleViewListener);
		mBannerPager.setAdapter(mAdvAdapter);
		startImageTimerTask();
	}
	
	/**
	 * 开始轮播(手动控制自动轮播与否，便于资源控制)
	 */
	public void startImageCycle() {
		startImageTimerTask();
	}
	
	/**
	 * 暂停轮播(手动控制自动轮播与否，便于资源控制)
	 */
	public void pushImageCycle() {
		stopImageTimerTask();
	}
	
	/**
	 * 开始图片滚动任务
	 */
	private void startImageTimerTask() {
		// Removing first keeps at most one pending tick, so repeated starts never shorten the
		// 3-second interval.
		stopImageTimerTask();
		// 图片每3秒滚动一次
		mHandler.postDelayed(mImageTimerTask, 3000);
	}
	
	/**
	 * 停止图片滚动任务
	 */
	private void stopImageTimerTask() {
		mHandler.removeCallbacks(mImageTimerTask);
	}

	/**
	 *
	 * 轮播控件的监听事件
	 *
	 */

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Idle after any scroll, whether a swipe or a tick, schedules the next tick 3 seconds
			// later.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				startImageTimerTask();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Positions 0 and length + 1 act as wrap pages: the title falls back to entry 0, and
			// the dots and mImageIndex keep their values. Example: with 3 images, position 2 gives
			// index 1, the title of entry 1 and mImageIndex 2.
			int select = position;
			if (position == 0 || position >= mImageViews.length + 1) {
				select = 1;
			}
			
			int index = select - 1;

			// An empty list skips the title lookup. A blank title keeps the text that was already
			// shown.
			if(bannerList.size()>0){  //防止banner获得数据失败
				if(!TextUtils.isEmpty(bannerList.get(select-1).title))
					tv_banner_title.setText(bannerList.get(select-1).title);
			}
			if (position!=0  && position < mImageViews.length + 1) {
				mImageIndex = position;
				mImageViews[index].setBackgroundResource(R.drawable.icon_point_normal);
				for (int i = 0; i < mImageViews.length; i++) {
					if (index != i) {
						mImageViews[i].setBackgroundResource(R.drawable.icon_point_checked);
					}
				}
			}
		}

	}

	/**
	 * 
	 * 轮播控件的适配器
	 *
	 */
	private class ImageCycleAdapter extends PagerAdapter {

		/**图片视图缓存列表*/
		private ArrayList<ImageView> mImageViewCacheList;
		
		/**图片资源列表*/
		private ArrayList<BannerInfo> mAdList = new ArrayList<BannerInfo>();

		/**广告图片点击监听器*/
		private ImageCycleViewListener mImageCycleViewListener;
		
		private Context mContext;

		/**
		 * Holds the caller's list and listener, and the page count is the list size. Views removed
		 * in destroyItem go into mImageViewCacheList, and instantiateItem takes from it before
		 * creating new ones.
		 */
		public ImageCycleAdapter(Context context, ArrayList<BannerInfo> adList, ImageCycleViewListener imageCycleViewListener) {
			mContext = context;
			mAdList = adList;
			mImageCycleViewListener = imageCycleViewListener;
			mImageViewCacheList = new ArrayList<ImageView>();
		}

		@Override
		public int getCount() {
			return mAdList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The URL is a fixed server prefix plus the entry's logo path. It is also stored as
			// the view's tag.
			String imageUrl = "http://203.0.113.10:8080/" + mAdList.get(position).logo;
			ImageView imageView ;
			// A new view gets the scale type in force when it is created; a recycled view keeps
			// the one it already had.
			if (mImageViewCacheList.isEmpty()) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(mScaleType);
			} else {
				imageView = mImageViewCacheList.remove(0);
			}
			// 设置图片点击监听
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mImageCycleViewListener.onImageClick(mAdList.get(position), position, v);
				}
			});
			imageView.setTag(imageUrl);
			container.addView(imageView);
			// Loading is left to the host's listener, which must be non-null here and in the click
			// handler.
			mImageCycleViewListener.displayImage(imageUrl, imageView);
			return imageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The detached view is kept for reuse instead of being thrown away.
			ImageView view = (ImageView) object;
			container.removeView(view);
			mImageViewCacheList.add(view);
		}
	}
}
