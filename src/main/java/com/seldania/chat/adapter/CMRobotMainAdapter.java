/*
 * Binds chat messages to rows of a RecyclerView, all inflated from one layout that holds every
 * kind of panel. Each bind hides all panels, then shows the one that fits the message: the user's
 * text, or the robot's text plus an extra panel chosen by getiFlyType (function grid, weather,
 * nearby places, music, news, search results). Weather, nearby-list and function-grid adapters are
 * built anew on each bind, while the nav, news and search pagers are built by CMCreate*ListView
 * helpers that receive this adapter. Row clicks reach the registered
 * OnRecyclerViewItemClickListener with the position that binding stores in the row's tag.
 */
package com.seldania.chat.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldania.chat.bean.CMRobotChatBean;
import com.seldania.chat.bean.CMRobotNavBean;
import com.seldania.chat.bean.CMWeatherBean;
import com.seldania.chat.util.CMCreateMoreListView;
import com.seldania.chat.util.CMCreateNavsListView;
import com.seldania.chat.util.CMCreateNewsListView;
import com.telbera.meshequ.util.MyFunc;
import com.seldania.chat.util.CMWeatherUtil;
import com.seldania.chat.util.robot.util.CMRobotExtraAppUtil;
import com.seldania.chat.view.ListGridExtend.CMMyListView;
import com.seldania.xiaome.adapter.RobotFuncAdapter;
import com.seldania.xiaome.bean.FuncBean;
import com.seldania.xiaome.ui.main.AiChatActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.RegexManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 机器人聊天的适配器
 */
public class CMRobotMainAdapter extends RecyclerView.Adapter<CMRobotMainAdapter.ViewHolder>
        implements View.OnClickListener {
    /** Activity句柄 */
    private AiChatActivity mAiChatActivity;
    /** 依附的数据 */
    private List<CMRobotChatBean> datas;
    /**
     * Read on each bind of a music row: the disc animation runs only while musicPlay is true and
     * lastMusicLocation equals that row's position, and -1 matches no row. Both are public so code
     * holding the adapter can set them before the rows are bound again.
     */
    public boolean musicPlay = false;
    public int lastMusicLocation = -1;
    /**
     * Fetched on the first long press and reused by every later one.
     */
    private ClipboardManager cmb;

    /**
     * Integer-keyed maps created in the constructor and public so code holding the adapter can
     * reach them; the CMCreate helpers in onBindViewHolder are handed this adapter.
     */
    public HashMap<Integer, Integer> initNewsPagerNumMap;
    public HashMap<Integer, Integer> currentPlayPositionMap;
    public HashMap<Integer, Integer> initNavsPagerNumMap;

    /**
     * Fields are set only when datas is non-null, and the same list object is kept, so later
     * changes the caller makes to it are what getItemCount and binding see.
     */
    public CMRobotMainAdapter(AiChatActivity mAiChatActivity, List<CMRobotChatBean> datas) {
        if (datas != null) {
            this.mAiChatActivity = mAiChatActivity;
            this.datas = datas;
            this.initNewsPagerNumMap = new HashMap<Integer, Integer>();
            this.currentPlayPositionMap = new HashMap<Integer, Integer>();
            this.initNavsPagerNumMap = new HashMap<Integer, Integer>();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        // Every row uses this one layout whatever the view type; the root gets this adapter as its
        // click listener, and onClick reads the position that binding leaves in the tag.
        View view = View.inflate(mAiChatActivity, R.layout.cm_item_robot_main, null);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder mHolder, final int pos) {
        // Holders are recycled, so every panel is hidden first; otherwise a panel from the row
        // last bound to this holder, say a weather card, would stay visible on a plain text row.
        mHolder.layout_me_chat.setVisibility(View.GONE);
        mHolder.layout_robot_chat.setVisibility(View.GONE);
        mHolder.float_map_data_layout.setVisibility(View.GONE);
        mHolder.layout_robot_weather.setVisibility(View.GONE);
        mHolder.layout_robot_music.setVisibility(View.GONE);
        mHolder.layout_robot_news.setVisibility(View.GONE);
        mHolder.layout_robot_more.setVisibility(View.GONE);
        // The user's avatar is loaded on every bind, robot rows included, from a base address
        // joined with the avatar path stored in preferences.
        final CMRobotChatBean data = datas.get(pos);

        // 加载我的头像
        MyFunc.displayImage(
                "http://203.0.113.1:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL),
                mHolder.iv_me_logo,R.drawable.default_user_bg_img);

        // User rows show only the user's text panel; the function grid is hidden because it
        // belongs to robot rows.
        if (data.isFromMe()) { // 我说的话
            mHolder.layout_me_chat.setVisibility(View.VISIBLE);
            mHolder.tv_robot_content.setVisibility(View.VISIBLE);
            mHolder.gv_robot_func.setVisibility(View.GONE);
            // Joining with "" turns a null content into the text "null" instead of throwing.
            mHolder.tv_me_content.setText("" + data.getContentShow());
            // A long press copies the shown text to the clipboard and returns true, so the press
            // is consumed.
            mHolder.tv_me_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (cmb == null) {
                        cmb = (ClipboardManager) mAiChatActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    if (null != cmb) {
                        Toast.makeText(mAiChatActivity, "复制内容成功", Toast.LENGTH_SHORT).show();
                        cmb.setText(data.getContentShow());
                    }
                    return true;
                }
            });
        } else {
            // 机器人说的话
            mHolder.layout_robot_chat.setVisibility(View.VISIBLE);
            mHolder.tv_robot_content.setVisibility(View.VISIBLE);
            mHolder.gv_robot_func.setVisibility(View.GONE);
            mHolder.tv_robot_content.setText("" + data.getContentShow());
            // The same copy-on-long-press behaviour as for the user's text, on the robot bubble.
            mHolder.tv_robot_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (cmb == null) {
                        cmb = (ClipboardManager) mAiChatActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    if (null != cmb) {
                        Toast.makeText(mAiChatActivity, "复制内容成功", Toast.LENGTH_SHORT).show();
                        cmb.setText(data.getContentShow());
                    }
                    return true;
                }
            });

            // The robot's text stays visible for every type except -99, where the grid replaces
            // it; each type below only adds a panel under the text.
            if (data.getiFlyType() == -99) {
                // 功能列表
                mHolder.tv_robot_content.setVisibility(View.GONE);
                mHolder.gv_robot_func.setVisibility(View.VISIBLE);
                // A grid adapter is built on each bind from the message's function list; the click
                // handler looks the item up in that same list by position and casts it to
                // FuncBean.
                RobotFuncAdapter mRobotFuncAdapter = new RobotFuncAdapter(mAiChatActivity, data.getmFuncBeanList());
                mHolder.gv_robot_func.setAdapter(mRobotFuncAdapter);
                mHolder.gv_robot_func.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mAiChatActivity.funcItemClick((FuncBean) data.getmFuncBeanList().get(position));
                    }
                });
            } else if (data.getiFlyType() == 2 && !TextUtils.isEmpty(data.getShowJson())) {
                // 天气
                List<CMWeatherBean> mCMWeatherBeanList = new ArrayList<CMWeatherBean>();
                // This local datas array shadows the field and holds the parsed weather entries; a
                // null or empty result leaves the weather panel hidden.
                CMWeatherBean[] datas = MyFunc.jsonParce(data.getShowJson(), CMWeatherBean[].class);
                if (datas != null && datas.length > 0) {
                    mCMWeatherBeanList.addAll(Arrays.asList(datas));
                    mHolder.layout_robot_weather.setVisibility(View.VISIBLE);

                    // Current temperature is the integer mean of the range ends: "15℃ ~ 25℃" loses
                    // its spaces to "15℃~25℃", the text before the first ℃ gives 15, the text
                    // between ~ and the last ℃ gives 25, and (15+25)/2 shows 20℃; 15 and 24 give
                    // 19. Without a ~, indexOf returns -1, so both ends read from the start: "20℃"
                    // yields 20 and 20.
                    if (!TextUtils.isEmpty(mCMWeatherBeanList.get(0).temp_range) && mCMWeatherBeanList.get(0).temp_range.contains("℃")) {
                        String temp_range = mCMWeatherBeanList.get(0).temp_range.replace(" ", "");
                        String temp01 = temp_range.substring(0, temp_range.indexOf("℃"));
                        String temp02 = temp_range.substring(temp_range.indexOf("~") + 1,
                                temp_range.lastIndexOf("℃"));
                        // If either end fails RegexManager.isNum, 暂无 is shown and nothing is
                        // parsed.
                        if (RegexManager.isNum(temp01) && RegexManager.isNum(temp02)) {
                            int current_temp = (Integer.parseInt(temp01) + Integer.parseInt(temp02)) / 2;
                            mHolder.tv_current_temp.setText(current_temp + "℃");
                        } else {
                            mHolder.tv_current_temp.setText("暂无");
                        }
                    } else {
                        mHolder.tv_current_temp.setText("暂无");
                    }
                    // The first entry fills the current-day card.
                    CMWeatherUtil.showImage(mHolder.iv_current_weather_status, mCMWeatherBeanList.get(0).weather);
                    mHolder.tv_current_weather.setText("" + mCMWeatherBeanList.get(0).weather);
                    mHolder.tv_temp_range.setText("" + mCMWeatherBeanList.get(0).temp_range);
                    mHolder.tv_air_quality.setText("" + mCMWeatherBeanList.get(0).air_quality);
                    mHolder.tv_weather_city.setText("" + mCMWeatherBeanList.get(0).city);

                    // Entries from index 1 on go to the list under the card, so four parsed
                    // entries give a list of three.
                    List<CMWeatherBean> mCMWeatherBeanListTemp = new ArrayList<CMWeatherBean>();
                    if (mCMWeatherBeanList != null && mCMWeatherBeanList.size() > 0) {
                        for (int i = 0; i < mCMWeatherBeanList.size(); i++) {
                            if (i != 0) {
                                mCMWeatherBeanListTemp.add(mCMWeatherBeanList.get(i));
                            }
                        }
                    }
                    CMRobotMainWeatherAdapter weatherAdapter = new CMRobotMainWeatherAdapter(mAiChatActivity,
                            mCMWeatherBeanListTemp);
                    mHolder.float_weather_data_listview.setAdapter(weatherAdapter);
                }
            } else if (data.getiFlyType() == 100) {
                // 附近地图
                if (data.getNavList() != null && data.getNavList().size() > 0) {
                    mHolder.float_map_data_layout.setVisibility(View.VISIBLE);
                    // The label comes from the first place's type, or 附近的数据 when that type is
                    // empty.
                    if (data.getNavList() != null && data.getNavList().size() > 0
                            && !TextUtils.isEmpty(((CMRobotNavBean) data.getNavList().get(0)).getType())) {
                        mHolder.tv_nav_type.setText("" + ((CMRobotNavBean) data.getNavList().get(0)).getType());
                    } else {
                        mHolder.tv_nav_type.setText("附近的数据");
                    }
                    // The layout is chosen by the label text: a match with
                    // CMRobotExtraAppUtil.type01 shows a pager built by CMCreateNavsListView,
                    // anything else a plain list, so the fallback label also decides the layout.
                    if (mHolder.tv_nav_type.getText().toString().equals(CMRobotExtraAppUtil.type01)) {
                        mHolder.layout_vp_data.setVisibility(View.VISIBLE);
                        mHolder.layout_listview_data.setVisibility(View.GONE);

                        new CMCreateNavsListView(mAiChatActivity, pos).setView(CMRobotMainAdapter.this,
                                data.getNavList(), mHolder.vp_navs, mHolder.view_group_navs);
                    } else {
                        mHolder.layout_vp_data.setVisibility(View.GONE);
                        mHolder.layout_listview_data.setVisibility(View.VISIBLE);

                        CMRobotMainNearAdapter nearAdapter = new CMRobotMainNearAdapter(mAiChatActivity, data.getNavList());
                        mHolder.layout_listview_data.setAdapter(nearAdapter);
                    }
                }
            } else if (data.getiFlyType() == 4) {
                // 音乐
                mHolder.layout_robot_music.setVisibility(View.VISIBLE);
                // A missing song name or artist shows placeholder text instead.
                if (!TextUtils.isEmpty(data.getMusicSong())) {
                    mHolder.tv_music_name.setText("" + data.getMusicSong());
                } else {
                    mHolder.tv_music_name.setText("正在加载");
                }
                if (!TextUtils.isEmpty(data.getMusicArtist())) {
                    mHolder.tv_music_singer.setText("" + data.getMusicArtist());
                } else {
                    mHolder.tv_music_singer.setText("暂无");
                }
                // Only the row at lastMusicLocation spins while musicPlay is set: a linear turn of
                // 350 degrees about the image centre every 3000 ms, restarting forever. Other rows
                // clear any animation left on a recycled holder.
                if (musicPlay && lastMusicLocation == pos) {
                    Animation anim = new RotateAnimation(0f, 350f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(3000);// 设置动画持续时间
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.RESTART);
                    mHolder.iv_play_anim.startAnimation(anim);
                } else {
                    mHolder.iv_play_anim.clearAnimation();
                }
            } else if (data.getiFlyType() == 9) {
                // 新闻类型
                mHolder.layout_robot_news.setVisibility(View.VISIBLE);
                mHolder.tv_news_type.setText("新闻");

                // News and search rows pass the raw JSON and this row's position to a helper,
                // created anew on each bind, which fills the pager and the view group beside it.
                new CMCreateNewsListView(mAiChatActivity, pos).setView(CMRobotMainAdapter.this,
                        data.getShowJson(), mHolder.vp_news, mHolder.view_group_news);
            } else if (data.getiFlyType() == 10) {
                // 搜索结果
                mHolder.layout_robot_more.setVisibility(View.VISIBLE);
                mHolder.tv_more_type.setText("搜索结果");

                new CMCreateMoreListView(mAiChatActivity, pos).setView(CMRobotMainAdapter.this,
                        data.getShowJson(), mHolder.vp_more, mHolder.view_group_more);
            }
        }
        // Stored last so onClick can report the position bound to this row's root view.
        mHolder.itemView.setTag(pos);
    }

    /**
     * 依附的数据 行数
     */
    @Override
    public int getItemCount() {
        // Counts the held list directly.
        return datas.size();
    }

    /**
     * 子控件实例化
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout_me_chat;
        RelativeLayout layout_robot_chat;
        ImageView iv_me_logo;
        TextView tv_me_content;
        TextView tv_robot_content;
        GridView gv_robot_func;
        LinearLayout float_map_data_layout;
        LinearLayout layout_vp_data;
        TextView tv_nav_type;
        ViewPager vp_navs;
        LinearLayout view_group_navs;
        CMMyListView layout_listview_data;
        RelativeLayout layout_robot_weather;
        ImageView iv_current_weather_status;
        TextView tv_current_temp;
        TextView tv_current_weather;
        TextView tv_temp_range;
        TextView tv_air_quality;
        TextView tv_weather_city;
        CMMyListView float_weather_data_listview;
        RelativeLayout layout_robot_music;
        ImageView iv_play_anim;
        TextView tv_music_name;
        TextView tv_music_singer;
        RelativeLayout layout_robot_news;
        TextView tv_news_type;
        ViewPager vp_news;
        LinearLayout view_group_news;
        RelativeLayout layout_robot_more;
        TextView tv_more_type;
        ViewPager vp_more;
        LinearLayout view_group_more;

        /**
         * Looks up every panel once per inflated row, so binding only toggles visibility and sets
         * contents.
         */
        public ViewHolder(View view) {
            super(view);
            layout_me_chat = (RelativeLayout) view.findViewById(R.id.layout_me_chat);
            layout_robot_chat = (RelativeLayout) view.findViewById(R.id.layout_robot_chat);
            iv_me_logo = (ImageView) view.findViewById(R.id.iv_me_logo);
            tv_me_content = (TextView) view.findViewById(R.id.tv_me_content);
            tv_robot_content = (TextView) view.findViewById(R.id.tv_robot_content);
            gv_robot_func = (GridView) view.findViewById(R.id.gv_robot_func);
            float_map_data_layout = (LinearLayout) view.findViewById(R.id.float_map_data_layout);
            layout_vp_data = (LinearLayout) view.findViewById(R.id.layout_vp_data);
            tv_nav_type = (TextView) view.findViewById(R.id.tv_nav_type);
            vp_navs = (ViewPager) view.findViewById(R.id.vp_navs);
            view_group_navs = (LinearLayout) view.findViewById(R.id.view_group_navs);
            layout_listview_data = (CMMyListView) view.findViewById(R.id.layout_listview_data);
            layout_robot_weather = (RelativeLayout) view.findViewById(R.id.layout_robot_weather);
            iv_current_weather_status = (ImageView) view.findViewById(R.id.iv_current_weather_status);
            tv_current_temp = (TextView) view.findViewById(R.id.tv_current_temp);
            tv_current_weather = (TextView) view.findViewById(R.id.tv_current_weather);
            tv_temp_range = (TextView) view.findViewById(R.id.tv_temp_range);
            tv_air_quality = (TextView) view.findViewById(R.id.tv_air_quality);
            tv_weather_city = (TextView) view.findViewById(R.id.tv_weather_city);
            float_weather_data_listview = (CMMyListView) view.findViewById(R.id.float_weather_data_listview);
            layout_robot_music = (RelativeLayout) view.findViewById(R.id.layout_robot_music);
            iv_play_anim = (ImageView) view.findViewById(R.id.iv_play_anim);
            tv_music_name = (TextView) view.findViewById(R.id.tv_music_name);
            tv_music_singer = (TextView) view.findViewById(R.id.tv_music_singer);
            layout_robot_news = (RelativeLayout) view.findViewById(R.id.layout_robot_news);
            tv_news_type = (TextView) view.findViewById(R.id.tv_news_type);
            vp_news = (ViewPager) view.findViewById(R.id.vp_news);
            view_group_news = (LinearLayout) view.findViewById(R.id.view_group_news);
            layout_robot_more = (RelativeLayout) view.findViewById(R.id.layout_robot_more);
            tv_more_type = (TextView) view.findViewById(R.id.tv_more_type);
            vp_more = (ViewPager) view.findViewById(R.id.vp_more);
            view_group_more = (LinearLayout) view.findViewById(R.id.view_group_more);
        }
    }

    /**
     * Null until setOnItemClickListener is called; until then onClick does nothing.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * Receives the clicked row's root view and the position taken from its tag.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the Integer set in onBindViewHolder, unboxed through the int cast.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
}
