/*
 * Runs a shop-style catalogue screen. initView copies the app's current location, binds the views
 * and starts four independent loads: banners, the top function menu, the recommended groups and
 * the "like" list. Tapping a menu entry changes shareType, which is shared state. Types 5 and 7
 * swap the lower area to an article list and type 6 swaps it to a live-room list; any other type
 * restores the recommended and like lists and reloads them. Each list lives in a field that its
 * adapter wraps, so the callbacks refill it in place with clear/addAll and then notify the
 * adapter.
 */
package com.telbera.meshequ.activity.jshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.activity.live.LiveMainListActivity;
import com.telbera.meshequ.activity.share.MoodShareMainListActivity;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.JShareMainAdapter;
import com.telbera.meshequ.adapter.JShareMainFuncAdapter;
import com.telbera.meshequ.adapter.JShareMainListAdater;
import com.telbera.meshequ.adapter.LiveAdapter;
import com.telbera.meshequ.adapter.MainMoodShareAdapter;
import com.telbera.meshequ.bean.BannerInfo;
import com.telbera.meshequ.bean.JShareBean;
import com.telbera.meshequ.bean.JShareFuncBean;
import com.telbera.meshequ.bean.JShareRecomentBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.util.BannerJumpUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.view.ListGridExtend.HorizontalListView;
import com.telbera.meshequ.view.ListGridExtend.MyListView;
import com.telbera.meshequ.view.banner.ImageCycleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * me商城 的主界面
 * 
 */

public class JShareMainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = JShareMainActivity.class.getClass()
			.getSimpleName();
	private MyListView listview_data_layout;
	private JShareMainAdapter mMainAdapter;
    /**
     * Backs mLikeAdapter as the same instance, so loadLikeDatas refills it in place instead of
     * replacing it.
     */
    private List<JShareBean> mDataLike4Show = new ArrayList<JShareBean>();

	/**
	 * Cache shared by types 5 and 7. Once it is non-empty, selecting either type binds it directly
	 * without a new request.
	 */
	ArrayList<MoodShare> mMoodShareListArticle = new ArrayList<MoodShare>();// 图文
	/**
	 * Cache for type 6. Once it is non-empty, reselecting live binds it directly without a new
	 * request.
	 */
	ArrayList<LiveBean> mMoodShareListLive = new ArrayList<LiveBean>();// 直播

	private ImageButton topLeftIB;
	private TextView topTitleTv;

	private Context ctx;
	private HorizontalListView hlv_jshare_main_func;
	private JShareMainFuncAdapter mFuncAdapter;

	/**
	 * Backs mMainAdapter. After loadRecommendDatas, each group in it ends with a placeholder child
	 * whose id is "-1".
	 */
	private List<JShareRecomentBean> mData4Show = new ArrayList<JShareRecomentBean>();
	/**
	 * Menu entries from the server, with a locally built "hot" entry inserted at index 0 after
	 * each successful load.
	 */
	private List<JShareFuncBean> mDataFunc4Show = new ArrayList<JShareFuncBean>();
	private MyListView listview_like;
	private JShareMainListAdater mLikeAdapter;

	private RelativeLayout rl_item_jshare_title_other;
	private TextView tv_item_jshare_title_other,
			tv_item_jshare_title_sub_other;
	private MyListView listview_article_other;
	private LinearLayout ll_jshare_main_banner,
			ll_item_jshare_title_other;
	private ImageCycleView scview_jshare_main_banner;
	private LinearLayout ll_like_layout;

	private ImageView iv_jshare_main_banner;

	/**
	 * The only request code that onActivityResult accepts.
	 */
	private static final int REQUEST_JSHARE_POSITION = 10003;

	/**
	 * Seeded from MyApplication in initView and replaced only by onActivityResult. loadLikeDatas
	 * sends lonPostion and latPostion, while the article and live requests read MyApplication
	 * directly.
	 */
	private String addrPostion;
	private Double latPostion = 0.0;
	private Double lonPostion = 0.0;

	/**
	 * Current banner items. The cycle view's click handler indexes this list by position to read
	 * the jump type.
	 */
	private ArrayList<BannerInfo> listBanner = new ArrayList<BannerInfo>();

	/**
	 * -1 means no menu entry has been chosen yet, and getShareStrByType maps it to "hot". The menu
	 * click handler compares each tapped entry's type against this value.
	 */
	private int shareType = -1;

	@Override
	protected void initView() {
		// The layout must be set before findViews looks up any ids.
		setContentView(R.layout.activity_jshare_main);
		this.ctx = this;
		this.addrPostion = MyApplication.currentArea;
		this.latPostion = MyApplication.curLatitude;
		this.lonPostion = MyApplication.curLongitude;
		findViews();
		setViews();
        // getShareStrByType runs while shareType is still -1, so the first recommend and like
        // requests both send type "hot". None of the four loads reads another's result.
        getShareBannerDatas();

        loadFuncDatas();

        loadRecommendDatas();

        loadLikeDatas();
	}

	/**
	 * Caches every view the handlers use and sets the title bar text, back icon and banner height.
	 * setViews depends on these fields, so this must run first.
	 */
	private void findViews() {
		this.topTitleTv = (TextView) this.findViewById(R.id.bar_title_tv);
		this.topTitleTv.setText("me商城");
		this.topLeftIB = (ImageButton) this.findViewById(R.id.bar_left_ib);
		this.topLeftIB.setVisibility(View.VISIBLE);
		this.topLeftIB.setImageResource(R.drawable.icon_back);

		this.ll_jshare_main_banner = (LinearLayout) this
				.findViewById(R.id.ll_jshare_main_banner);

		this.scview_jshare_main_banner = (ImageCycleView) this
				.findViewById(R.id.scview_jshare_main_banner);
		this.iv_jshare_main_banner = (ImageView) this
				.findViewById(R.id.iv_jshare_main_banner);

		// The banner container fills the width and takes its height from MyConstant.bannerHeight.
		LinearLayout.LayoutParams layoutParamsBanner = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, MyConstant.bannerHeight);
		this.ll_jshare_main_banner.setLayoutParams(layoutParamsBanner);

		this.listview_data_layout = (MyListView) this
				.findViewById(R.id.listview_data_layout);

		this.listview_like = (MyListView) this.findViewById(R.id.listview_like);

		this.ll_like_layout = (LinearLayout) this
				.findViewById(R.id.ll_like_layout);

		this.hlv_jshare_main_func = (HorizontalListView) this
				.findViewById(R.id.hlv_jshare_main_func);

		this.ll_item_jshare_title_other = (LinearLayout) this.findViewById(R.id.ll_item_jshare_title_other);
		this.rl_item_jshare_title_other = (RelativeLayout) this.findViewById(R.id.rl_item_jshare_title_other);
		this.tv_item_jshare_title_other = (TextView) this.findViewById(R.id.tv_item_jshare_title_other);
		this.tv_item_jshare_title_sub_other = (TextView) this.findViewById(R.id.tv_item_jshare_title_sub_other);
		this.listview_article_other = (MyListView) this.findViewById(R.id.listview_article_other);

	}

	/**
	 * Wires each adapter to its field list before any load returns, so a later
	 * notifyDataSetChanged is enough to show the data.
	 */
	private void setViews() {
		this.topLeftIB.setOnClickListener(this);

		mMainAdapter = new JShareMainAdapter(this, mData4Show);
		listview_data_layout.setAdapter(mMainAdapter);
		listview_data_layout.setVisibility(View.VISIBLE);
		
		this.mFuncAdapter = new JShareMainFuncAdapter(this, mDataFunc4Show);
		hlv_jshare_main_func.setAdapter(mFuncAdapter);
		hlv_jshare_main_func.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the entry whose type is already selected falls through and does nothing.
				int shareTypePosTmp = mDataFunc4Show.get(position).getShareType();
				if(shareType != shareTypePosTmp) {
					mFuncAdapter.setSelectPos(position);
					shareType = shareTypePosTmp;
					// Types 5 and 7 share one cached list and one request, and that request sends
					// no type parameter. Whatever it returned is shown for both types, and only
					// the header texts differ.
					if(shareType == 5 || shareType == 7) {
						ll_like_layout.setVisibility(View.GONE);
                        listview_data_layout.setVisibility(View.GONE);
                        ll_item_jshare_title_other.setVisibility(View.VISIBLE);
                        // With a cache, the list binds at once. Otherwise loadRecommendShareData
                        // binds it when the reply arrives, if shareType is still 5 or 7.
                        if(mMoodShareListArticle.size() > 0) {
                            listview_article_other.setAdapter(new MainMoodShareAdapter(ctx, mMoodShareListArticle));
                            listview_article_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ShareDetailActivity.launche(ctx, mMoodShareListArticle.get(position), false, false, false);
                                }
                            });
                        } else {

                            // The header texts below are set on both paths, so they appear even
                            // while the request is still pending.
                            loadRecommendShareData();
                        }
                        if(shareType == 5) {
                            tv_item_jshare_title_other.setText("图文");
                            tv_item_jshare_title_sub_other.setText("推荐图文");
                        } else {
                            tv_item_jshare_title_other.setText("资源");
                            tv_item_jshare_title_sub_other.setText("热门资源");
                        }
                    } else if(shareType == 6) {
						ll_like_layout.setVisibility(View.GONE);
						listview_data_layout.setVisibility(View.GONE);
						ll_item_jshare_title_other.setVisibility(View.VISIBLE);
						tv_item_jshare_title_other.setText("直播");
						tv_item_jshare_title_sub_other.setText("最新直播");
						if (mMoodShareListLive.size() > 0) {
							listview_article_other.setAdapter(new LiveAdapter(ctx, mMoodShareListLive));
							listview_article_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Status 0 opens a replay using historyId, groupName and url.
									// Any other status opens the live room using id and the RTMP
									// publish and play URLs.
									if (mMoodShareListLive.get(position).status == 0) {
										JudgeGoToLiveUtil.GoToReplay((Activity) ctx,
												mMoodShareListLive.get(position).historyId,
												mMoodShareListLive.get(position).zhiBoId,
												mMoodShareListLive.get(position).groupId,
												mMoodShareListLive.get(position).ownerId,
												mMoodShareListLive.get(position).groupName,
												mMoodShareListLive.get(position).url);
									} else {
										JudgeGoToLiveUtil.GoToLive((Activity) ctx,
												mMoodShareListLive.get(position).id,
												mMoodShareListLive.get(position).zhiBoId,
												mMoodShareListLive.get(position).groupId,
												mMoodShareListLive.get(position).ownerId,
												mMoodShareListLive.get(position).rtmpPublishUrl,
												mMoodShareListLive.get(position).rtmpLiveUrls);
									}

								}
							});
						} else {

							loadRecommendLiveData();
						}

					} else {
						// Any other type, including the first tap on "hot", restores the main
						// layout and reloads both lists, using the string getShareStrByType now
						// returns.
						ll_like_layout.setVisibility(View.VISIBLE);
                        listview_data_layout.setVisibility(View.VISIBLE);
                        ll_item_jshare_title_other.setVisibility(View.GONE);
						// The list is emptied here and refilled in the recommend callback. The
						// adapter is notified only there.
						mData4Show.clear();
						if(mMainAdapter == null) {
							mMainAdapter = new JShareMainAdapter(JShareMainActivity.this, mData4Show);
						}
						// The adapter is re-set after the lower area has been switched back from
						// the article or live view.
						listview_data_layout.setAdapter(mMainAdapter);
                        loadRecommendDatas();

                        loadLikeDatas();
                    }

				}
			}
		});

        mLikeAdapter = new JShareMainListAdater(this, mDataLike4Show, false);
        listview_like.setAdapter(mLikeAdapter);
        listview_like.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The like item's id goes to the detail screen as a string built by concatenation.
                // For example, an id of 12 is sent as "12", and the share type travels alongside
                // it.
                JShareBean shareData = mDataLike4Show.get(position);
                if(shareData != null) {
                    Intent intentAct = new Intent(JShareMainActivity.this, JShareMainDetailActivity.class);
                    intentAct.putExtra("shareId", (shareData.id + ""));
                    intentAct.putExtra("shareType", shareData.getShareType());
                    startActivity(intentAct);
                }
            }
        });

        // The header row opens the full list for the current type; see onClick.
        rl_item_jshare_title_other.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The header opens a full list with the longitude argument before the latitude. Type 5
		// maps to "article", type 7 to "resource" and type 6 to the live list. Any other type does
		// nothing. The back button closes the screen.
		switch (v.getId()) {
            case R.id.rl_item_jshare_title_other:
                if(shareType == 5) {
                    MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "article", "");
                } else if(shareType == 7) {
                    MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "resource", "");
                } else if(shareType == 6) {
					LiveMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "");
                }
                break;
			case R.id.bar_left_ib:
				finish();
				break;
            default:
            break;
		}
	}

    //获取顶部的功能菜单
	private void loadFuncDatas() {
		// Sends no parameters. The reply's obj is parsed a second time as an array of menu
		// entries.
		new MyHttpRequest(MyUrl.IP + "serviceController.do?getServiceList") {

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				ArrayList<JShareFuncBean> listTemp = new ArrayList<JShareFuncBean>();
				JShareFuncBean[] datas = MyFunc.jsonParce(result.obj,
						JShareFuncBean[].class);
				// A missing or empty array shows a toast and closes the whole screen. A connection
				// failure only shows a toast.
				if (datas != null && datas.length > 0) {
					listTemp.addAll(Arrays.asList(datas));
					if (ctx != null) {
						if (listTemp != null && listTemp.size() > 0) {
							mDataFunc4Show.clear();
							mDataFunc4Show.addAll(listTemp);

                            // The synthetic "hot" entry goes first, so the server entry at index i
                            // appears at i+1. For example, three server entries make a menu of
                            // four.
                            JShareFuncBean funcBean = new JShareFuncBean();
                            funcBean.type = "hot";
                            funcBean.seviceName = "热门";

                            mDataFunc4Show.add(0, funcBean);

                            mFuncAdapter.notifyDataSetChanged();

						}
					}
				} else {
					showToast("获取数据失败");
					finish();
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
			}

		};
	}

    //顶部推荐的数据
    private void loadRecommendDatas() {
        // The type parameter is read in buildParams, so it reflects shareType at the moment this
        // request is built.
        new MyHttpRequest(MyUrl.IP + "serviceController.do?getServiceRecommendList") {

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                ArrayList<JShareRecomentBean> listTemp = new ArrayList<JShareRecomentBean>();
                JShareRecomentBean[] datas = MyFunc.jsonParce(result.obj,
                        JShareRecomentBean[].class);
                // Cleared on every successful reply. With an empty reply, the notify below leaves
                // the recommended area empty.
                mData4Show.clear();
                if (datas != null && datas.length > 0) {
                    listTemp.addAll(Arrays.asList(datas));
                    if (ctx != null) {
                        if (listTemp != null && listTemp.size() > 0) {
                            for(int i=0; i<listTemp.size(); i++) {
                                JShareRecomentBean recomentData = listTemp.get(i);
                                // A group without children gets an empty list so that the
                                // placeholder can still be appended.
                                if(recomentData.childServiceList == null) {
                                    List<JShareBean> childList = new ArrayList<JShareBean>();
                                    recomentData.childServiceList = childList;
                                }
                                // 每组末尾追加一个 id 为 -1 的占位项
                                JShareBean shareAllData = new JShareBean();
                                shareAllData.id = "-1";
                                // A group that arrives with 3 children is shown with 4, and the
                                // last one has id "-1".
                                recomentData.childServiceList.add(shareAllData);

                                mData4Show.add(recomentData);
                            }
                        }
                    }
                }

                // Runs even when nothing was added, so the adapter sees the cleared list.
                mMainAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {

                addParam("type", getShareStrByType());
            }

        };
    }

    //喜欢列表的数据
    private void loadLikeDatas() {
        // Sends the type together with this screen's own position copy. A missing or empty reply
        // keeps the previous like list, unlike the recommend load.
        new MyHttpRequest(MyUrl.IP + "serviceController.do?getServiceLikeList") {

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                ArrayList<JShareBean> listTemp = new ArrayList<JShareBean>();
                JShareBean[] datas = MyFunc.jsonParce(result.obj,
                        JShareBean[].class);
                if (datas != null && datas.length > 0) {
                    listTemp.addAll(Arrays.asList(datas));
                    if (ctx != null) {
                        if (listTemp != null && listTemp.size() > 0) {
                            mDataLike4Show.clear();
                            mDataLike4Show.addAll(listTemp);
                            mLikeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {

                addParam("type", getShareStrByType());
                // The Double is turned into text by concatenation. For example, the initial 0.0 is
                // sent as "0.0".
                addParam("longitude", lonPostion + "");
                addParam("latitude", latPostion + "");
            }

        };
    }

    //图文  推荐列表
    private void loadRecommendShareData() {
        // Requests the first page of 10 recommended items near the app's current location.
        new MyHttpRequest(MyUrl.IP + "shareController.do?remendShareDatagrid") {

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Parsing goes ahead only when jsonObjNotNull accepts the result. Otherwise
                // neither the cache nor the list changes.
                if (jsonObjNotNull(result)) {

                    MoodShare[] datas = MyFunc.jsonParce(result.obj,
                            MoodShare[].class);
                    // Cleared even when the reply holds no items, so a later selection finds the
                    // cache empty and requests again.
                    mMoodShareListArticle.clear();
                    if (datas != null && datas.length > 0) {
                        mMoodShareListArticle.addAll(Arrays.asList(datas));
                    }
                    // The list is bound only if the user is still on 5 or 7 when the reply
                    // arrives. Otherwise the data just waits in the cache for the next selection.
                    if (shareType == 5 || shareType == 7) {
                        listview_article_other.setAdapter(new MainMoodShareAdapter(ctx, mMoodShareListArticle));
                        listview_article_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ShareDetailActivity.launche(ctx, mMoodShareListArticle.get(position), false, false, false);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast("获取数据失败");
            }

            @Override
            public void buildParams() {
                addParam("longitude", MyApplication.curLongitude + "");
                addParam("latitude", MyApplication.curLatitude + "");
                addParam("pageNo", "1");
                addParam("pageSize", "10");

            }

        };
    }

    //直播 推荐列表
    private void loadRecommendLiveData() {
        // Requests the first page of 6 recommended live rooms near the app's current location.
        new MyHttpRequest(MyUrl.IP + "chatRoomController.do?recommandChatRoomList") {

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {

                    LiveBean[] datas = MyFunc.jsonParce(result.obj,
                            LiveBean[].class);
                    mMoodShareListLive.clear();
                    if (datas != null && datas.length > 0) {
                        mMoodShareListLive.addAll(Arrays.asList(datas));
                    }
                    // If the user has left the live type, the rooms stay cached and the list is
                    // not rebound.
                    if (shareType != 6) {
                        return;
                    }
                    listview_article_other.setAdapter(new LiveAdapter(ctx, mMoodShareListLive));
                    listview_article_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (mMoodShareListLive.get(position).status == 0) {
                                JudgeGoToLiveUtil.GoToReplay((Activity) ctx,
                                        mMoodShareListLive.get(position).historyId,
                                        mMoodShareListLive.get(position).zhiBoId,
                                        mMoodShareListLive.get(position).groupId,
                                        mMoodShareListLive.get(position).ownerId,
                                        mMoodShareListLive.get(position).groupName,
                                        mMoodShareListLive.get(position).url);
                            } else {
                                JudgeGoToLiveUtil.GoToLive((Activity) ctx,
                                        mMoodShareListLive.get(position).id,
                                        mMoodShareListLive.get(position).zhiBoId,
                                        mMoodShareListLive.get(position).groupId,
                                        mMoodShareListLive.get(position).ownerId,
                                        mMoodShareListLive.get(position).rtmpPublishUrl,
                                        mMoodShareListLive.get(position).rtmpLiveUrls);
                            }

                        }
                    });
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast("获取数据失败");
            }

            @Override
            public void buildParams() {
                addParam("longitude", MyApplication.curLongitude + "");
                addParam("latitude", MyApplication.curLatitude + "");
                addParam("pageNo", "1");
                addParam("pageSize", "6");

            }

        };
    }

    //广告位
    private void getShareBannerDatas() {
    	
    	// Sends no parameters. The banner display has three cases: none, one, or several items.
    	new MyHttpRequest(MyUrl.IP
    			+ "activitiShopController.do?getActivitiShopList") {
    		
    		@Override
    		public void onSuccess(String resultStr) {
    			JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
    			ArrayList<BannerInfo> listBannerTemp = new ArrayList<BannerInfo>();
    			BannerInfo[] datas = MyFunc.jsonParce(result.obj,  BannerInfo[].class);
    			// A null array leaves the temporary list empty, which takes the default-image
    			// branch below.
    			if (datas != null) {
    				listBannerTemp.addAll(Arrays.asList(datas));
    			}
    			if (ctx != null && listBannerTemp != null && listBannerTemp.size() > 0) {
    				listBanner.clear();
    				listBanner.addAll(listBannerTemp);
    				// A single banner is shown as a static image with its own click handler. Two
    				// or more go to the cycling view.
    				if (listBanner.size() == 1) {
    					scview_jshare_main_banner.setVisibility(View.GONE);
    					iv_jshare_main_banner.setVisibility(View.VISIBLE);
    					// The logo path is appended to a fixed server base address. If the load
    					// fails or is pending, the jshare_bg_banner drawable is the fallback.
    					MyFunc.displayImage("http://203.0.113.1:8081/" +
    							listBanner.get(0).logo,
    							iv_jshare_main_banner,
    							R.drawable.jshare_bg_banner);
    					iv_jshare_main_banner.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
			    				// The jump happens only when the banner has content. An empty
			    				// content makes the tap do nothing.
			    				if (!TextUtils.isEmpty(listBanner.get(0).content) && ctx != null) {
				    				BannerJumpUtil.launche(ctx, listBanner.get(0).type, listBanner.get(0).title, listBanner.get(0).content, "");
								}
							}
						});
    				} else {
    					scview_jshare_main_banner.setVisibility(View.VISIBLE);
    					iv_jshare_main_banner.setVisibility(View.GONE);
    					scview_jshare_main_banner.setImageResources(listBanner, mAdCycleViewListener);
    				}
				} else {
					// An empty or missing reply shows the default banner drawable in the static
					// view.
					scview_jshare_main_banner.setVisibility(View.GONE);
					iv_jshare_main_banner.setVisibility(View.VISIBLE);
					iv_jshare_main_banner.setImageResource(R.drawable.jshare_bg_banner);
				}
    		}
    		
    		@Override
    		public void onFailure(String msg) {
    			showToast(R.string.toast_connect_fail);
    		}
    		
    		@Override
    		public void buildParams() {
    			
    		}
    		
    	};
    }
    
    
    
    /**
     * On a tap, the jump type comes from listBanner at the tapped position, while the title and
     * content come from the clicked info. An analytics event named "app_banner" is logged before
     * the jump.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
    	
    	@Override
    	public void onImageClick(BannerInfo info, int postion, View imageView) {
			if (!TextUtils.isEmpty(info.content) && ctx != null) {
				MobclickAgent.onEvent(MyApplication.applicationContext, "app_banner");
				BannerJumpUtil.launche(ctx, listBanner.get(postion).type, info.title, info.content, "");
			}
    	}
    	
    	@Override
    	public void displayImage(String imageURL, ImageView imageView) {
    		// Cycling images that are still loading or failed show the default_banner drawable.
    		MyFunc.displayImage(imageURL,
    				imageView, R.drawable.default_banner);
    	}
    };
    
	/*
	 * 接收返回的地址、经纬度
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result for REQUEST_JSHARE_POSITION with RESULT_OK is read. A missing latitude
		// or longitude defaults to 0.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_JSHARE_POSITION
				&& resultCode == RESULT_OK) {
			String addrPostionRet = data.getStringExtra("address");
			double latPostionRet = data.getDoubleExtra("latitude", 0);
			double lonPostionRet = data.getDoubleExtra("longitude", 0);
			// All three values change together, and only when an address came back. Nothing
			// reloads here, so the new position is first used by the next loadLikeDatas.
			if (!StringUtil.isEmpty(addrPostionRet)) {
				addrPostion = addrPostionRet;
				latPostion = latPostionRet;
				lonPostion = lonPostionRet;
			}
		}
	}

	//获取顶部的功能菜单字符串类型
	private String getShareStrByType() {
		// Maps shareType to the request's type string. -1 and any unlisted value both give "hot";
		// for example, 3 gives "commodity" and 8 gives "seekhelp".
		String shareStr = "hot";
		switch (shareType) {
			case -1:
				shareStr = "hot";
				break;
			case 0:
				shareStr = "share";
				break;
			case 1:
				shareStr = "publiship";
				break;
			case 2:
				shareStr = "skill";
				break;
			case 3:
				shareStr = "commodity";
				break;
			case 4:
				shareStr = "activity";
				break;
			case 5:
				shareStr = "article";
				break;
			case 6:
				shareStr = "live";
				break;
			case 7:
				shareStr = "resource";
				break;
			case 8:
				shareStr = "seekhelp";
				break;
			default:
				break;
		}
		return shareStr;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only asks the runtime for a collection, and the runtime may ignore the
        // request.
        System.gc();
    }

}
