/*
 * Shows the user's friends as a list sorted by the first letter of each name's pinyin, lets the
 * user jump to a letter from a side index bar, and returns the chosen friend to the caller.
 * initView wires the views and listeners, adds a floating letter overlay to the window, then
 * getData fetches the friend list. On success the list is sorted with comparator and handed to
 * ListAdapter, whose constructor rebuilds alphaIndexer, mapping each letter to the first row that
 * carries it. The index bar listener and onScroll read that map or the sorted list to show the
 * overlay letter, and a delayed OverlayThread hides it one second later. Tapping a row ends the
 * activity with RESULT_OK and the friend's id under "username".
 */
package com.telbera.meshequ.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PingYinUtil;
import com.telbera.meshequ.view.ListGridExtend.MyAzListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * @describe 转发消息    选择好友
 */
public class ForwardSelectFriendActivity extends SwipeBackActivity implements AbsListView.OnScrollListener {
    /**
     * Progress dialog shown while the friend list loads; both the success and failure callbacks
     * hide it.
     */
    public CommitProgress cp;
    /**
     * Sorted friends backing the list; ListAdapter wraps this same list object, so row positions
     * from the ListView index directly into it.
     */
    public ArrayList<FriendBean> all_lists = new ArrayList<>();
    public HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
    public ListView list_view;
    /**
     * Side letter index bar; touches on it are handled by AzListViewListener.
     */
    public MyAzListView azListView;

    public LinearLayout null_data_layout;

    public BaseAdapter adapter;

    public TextView overlay;// 存放界面中间显示的字母
    public OverlayThread overlayThread;// 隐藏中间显示字母的线程
    public Handler handler;// 显示中间的字母用到的handler
    /**
     * Set true only in initOverlay, so onScroll updates the overlay only after it has been added
     * to the window.
     */
    public boolean mReady;// 存放是否准备好显示中间的字母
    /**
     * Sized to the list length and filled only at the first row of each letter, so every other
     * slot stays null.
     */
    public String[] sections;//存放存在的汉语拼音首字母
    /**
     * True only while the list is flinging; onScrollStateChanged sets it and a letter touch clears
     * it, so onScroll shows the overlay only during a fling.
     */
    public boolean isScroll = false;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_forward_select_friend);
        initSwipeBackView();
        titleText("选择好友");

        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        list_view = (ListView) findViewById(R.id.list_view);
        azListView = (MyAzListView) findViewById(R.id.azListView);

        azListView.setOnTouchingAzChangedListener(new AzListViewListener());

        // Each new ListAdapter replaces this map; until data arrives it stays empty, so letter
        // touches do nothing.
        alphaIndexer = new HashMap<>();
        handler = new Handler();
        // A single Runnable instance, so removeCallbacks can cancel a pending hide before a new
        // one is posted.
        overlayThread = new OverlayThread();

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
        list_view.setOnScrollListener(this);
        // The overlay must exist before data arrives, because the scroll and index callbacks write
        // to it.
        initOverlay();
        getData();
    }

    /**
     * position is a ListView row, which matches the index in all_lists because the adapter wraps
     * that same list.
     */
    protected void onListItemClick(int position) {
        setResult(RESULT_OK, new Intent().putExtra("username", all_lists.get(position).id));
        finish();
    }

    /**
     * Loads the full friend list; the empty buildParams means the request sends no extra
     * parameters.
     */
    public void getData() {
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "friendController.do?myFriendAllList") {
            @Override
            public void buildParams() {
            }

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // A finishing activity or a result failing jsonObjNotNull falls through to the
                // empty-state layout, just like an empty or unparsable array.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    FriendBean[] datas = MyFunc.jsonParce(result.obj, FriendBean[].class);
                    if (datas != null && datas.length > 0) {
                        // Cleared before refilling so a repeated load does not duplicate friends.
                        all_lists.clear();
                        ArrayList<FriendBean> arrayList = new ArrayList<>();
                        arrayList.addAll(Arrays.asList(datas));
                        all_lists.addAll(arrayList);
                        // Sorting must come before setAdapter, because the adapter's constructor
                        // computes letter positions from the list order.
                        Collections.sort(all_lists, comparator);
                        setAdapter(all_lists);
                        list_view.setVisibility(View.VISIBLE);
                        azListView.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                    } else {
                        list_view.setVisibility(View.GONE);
                        azListView.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    list_view.setVisibility(View.GONE);
                    azListView.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the visibility of the list and the empty layout is left as it was.
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }
        };
    }


    /**
     * A new adapter is built each time, which also rebuilds alphaIndexer and sections.
     */
    private void setAdapter(ArrayList<FriendBean> list) {
        adapter = new ListAdapter(this, list);
        list_view.setAdapter(adapter);
    }

    /**
     * The overlay is added to the window directly, not to the layout, so it floats over the
     * screen. FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let input pass through to the list
     * beneath, and it starts invisible.
     */
    private void initOverlay() {
        mReady = true;
        LayoutInflater inflater = LayoutInflater.from(this);
        overlay = (TextView) inflater.inflate(R.layout.scroll_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    @Override
    protected void onDestroy() {
        // The pending hide is cancelled and the overlay removed before the activity goes, because
        // the overlay lives in the window rather than in the activity's own view tree.
        handler.removeCallbacks(overlayThread);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(WINDOW_SERVICE);
        windowManager.removeView(overlay);
        super.onDestroy();
    }

    //ListAdapter
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<FriendBean> list;
        private Context context;

        /**
         * Walks the sorted list once and records each row whose letter differs from the previous
         * row's. For example, letters A, A, B, # give alphaIndexer {A:0, B:2, #:3}. Row 0 is
         * compared against " ", which getAlpha never returns, so row 0 always starts a section.
         */
        public ListAdapter(Context context, ArrayList<FriendBean> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;
            alphaIndexer = new HashMap<>();
            sections = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                String currentStr = getAlpha(PingYinUtil.getPingYin(list.get(i).userName));
                String previewStr = (i - 1) >= 0 ? getAlpha(PingYinUtil.getPingYin(list.get(i - 1).userName)) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(PingYinUtil.getPingYin(list.get(i).userName));
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The holder is a field reused across getView calls, so it only ever refers to the row
         * currently being bound.
         */
        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the list supplies no recycled view; a recycled view
            // carries its holder in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_forward_message_select_friend, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.iv_friend = (ImageView) convertView.findViewById(R.id.iv_friend);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The avatar path is appended to a fixed server base, with a default drawable passed
            // as the fallback image.
            MyFunc.displayImage("http://203.0.113.10:8080/" + list.get(position).avatarUrl,
                    holder.iv_friend, R.drawable.default_user_bg_img);

            holder.name.setText(list.get(position).userName);
            String currentStr = getAlpha(PingYinUtil.getPingYin(list.get(position).userName));
            String previewStr = (position - 1) >= 0 ? getAlpha(PingYinUtil.getPingYin(list.get(position - 1).userName)) : " ";
            String nextStr = (position + 1) < list.size() ? getAlpha(PingYinUtil.getPingYin(list.get(position + 1).userName)) : " ";
            // The header letter appears only on the first row of a letter group, the same rows
            // recorded in alphaIndexer.
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            // The divider is hidden on the last row of a group, so no line sits directly above the
            // next group's header.
            if (!currentStr.equals(nextStr)) {//下一个位置的字母不相等
                holder.line.setVisibility(View.GONE);
            } else {//下一个位置的字母相等
                holder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
            ImageView iv_friend;
            View line;
        }
    }


    /**
     * Each overlay update removes any pending run before posting this one with a one-second delay,
     * so the letter hides one second after the last change.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    private class AzListViewListener implements MyAzListView.OnTouchingAzChangedListener {

        @Override
        public void onTouchingAzChanged(String s) {
            // Clearing isScroll stops onScroll from overwriting the touched letter while
            // setSelection moves the list.
            isScroll = false;
            // Letters with no friends are absent from the map, so touching them neither moves the
            // list nor shows the overlay.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                list_view.setSelection(position);
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1000);
            }
        }
    }

    //获取拼音的首字母，非字母返回#
    private String getAlpha(String str) {
        // Only the first non-blank character is checked: "  zhang" gives "Z", while "1abc", a
        // blank string or null give "#".
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");//正则表达式
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Orders friends only by the uppercased first letter from converterToFirstSpell. Names sharing
     * a letter compare as equal, and because Collections.sort is stable they keep the order the
     * server sent.
     */
    Comparator comparator = new Comparator<FriendBean>() {
        @Override
        public int compare(FriendBean lhs, FriendBean rhs) {
            String a = PingYinUtil.converterToFirstSpell(lhs.userName).substring(0, 1).toUpperCase();
            String b = PingYinUtil.converterToFirstSpell(rhs.userName).substring(0, 1).toUpperCase();
            int flag = a.compareTo(b);
            if (flag == 0) {
                return a.compareTo(b);
            } else {
                return flag;
            }
        }
    };


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling counts; a touch scroll or idle state clears the flag, so dragging the list
        // does not show the overlay.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {//惯性滑动
            isScroll = true;
        } else {
            isScroll = false;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem indexes all_lists directly, which matches the rows only because the
        // adapter wraps that list.
        if (isScroll && mReady) {
            String name = all_lists.get(firstVisibleItem).userName;
            String pinyin = PingYinUtil.getPingYin(all_lists.get(firstVisibleItem).userName);
            // Rows with an empty name or pinyin skip the update, which leaves the previous letter
            // and its pending hide in place.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pinyin)) {
                // The letter here comes from converterToFirstSpell on the pinyin rather than from
                // getAlpha, which the row headers use.
                String s = PingYinUtil.converterToFirstSpell(pinyin).substring(0, 1).toUpperCase();
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1000);
            }
        }
    }

}
