/*
 * Loads the signed-in user's friends from the server, sorts them by the first letter of their
 * spelled name and lists them with a letter header at the start of each letter group. A side
 * letter bar and a floating letter overlay help the user move through the list. The adapter builds
 * alphaIndexer, a letter-to-position map that the bar listener reads to jump to a group. Fling
 * scrolls and bar touches both show the overlay, and a delayed runnable on the main Handler hides
 * it again. Tapping a friend other than yourself returns that friend's id and userName as the
 * result and closes the screen.
 */
package com.telbera.meshequ.activity.group;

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
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.view.ListGridExtend.MyAzListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 选择分配任务好友
 */

public class AssignmentSelectFriendActivity extends SwipeBackActivity implements AbsListView.OnScrollListener {

    public MyAzListView azListView;
    public ListView list_view;
    public LinearLayout null_data_layout;
    public CommitProgress cp;
    /**
     * Holds the sorted friends. The adapter is given this same list object, so a list position is
     * also an index into all_lists.
     */
    public ArrayList<FriendBean> all_lists = new ArrayList<FriendBean>();
    public BaseAdapter adapter;

    public TextView overlay;
    public OverlayThread overlayThread;
    public Handler handler;
    /**
     * mReady is set only once the overlay window exists. onScroll checks it so it never touches a
     * window that has not been added.
     */
    public boolean mReady;
    /**
     * isScroll is true only during a fling. It lets onScroll update the overlay during flings and
     * leave it alone during bar touches.
     */
    public boolean isScroll = false;
    /**
     * Maps a section letter to the first list position of its group. It is replaced each time a
     * ListAdapter is built.
     */
    public HashMap<String, Integer> alphaIndexer;
    /**
     * Holds a letter at the index where each group starts and null at every other index.
     */
    public String[] sections;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_assignment_select_friend);
        initSwipeBackView();
        titleText("选择好友");
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        list_view = (ListView) findViewById(R.id.list_view);
        azListView = (MyAzListView) findViewById(R.id.azListView);
        azListView.setOnTouchingAzChangedListener(new AzListViewListener());
        // Starts empty, so letter-bar touches made before the friends arrive find no entry and do
        // nothing.
        alphaIndexer = new HashMap<String, Integer>();
        handler = new Handler();
        overlayThread = new OverlayThread();

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                onListItemClick(position);
            }
        });
        list_view.setOnScrollListener(this);
        // The overlay is added before the data request so that it exists before any scroll or bar
        // touch can use it.
        initOverlay();
        getData();
    }

    protected void onListItemClick(int position) {
        // A tap on the row whose id matches the stored user id is refused. Any other tap returns
        // that friend and finishes.
        if (PrefereUtil.getString(PrefereUtil.USERID).equals(all_lists.get(position).id)) {
            showToast("不能选择您自己哦！");
        } else {
            setResult(RESULT_OK, new Intent().putExtra("id", all_lists.get(position).id).putExtra("userName", all_lists.get(position).userName));
            finish();
        }

    }

    protected void getData() {
        cp = new CommitProgress(this, "正在连接");

        new MyHttpRequest(MyUrl.IP + "friendController.do?myFriendAllList") {

            @Override
            public void onSuccess(String resultStr) {
                // The progress dialog is hidden before parsing, whatever the response holds.
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // If the screen is already finishing, or the result has no object, the empty-data
                // layout is shown instead of the list.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    FriendBean[] datas = MyFunc.jsonParce(result.obj, FriendBean[].class);
                    if (datas != null && datas.length > 0) {

                        // The list is cleared before refilling, so a repeated load does not pile
                        // up duplicates. Sorting happens before setAdapter because the adapter
                        // builds its letter index from the order it is given.
                        all_lists.clear();
                        ArrayList<FriendBean> friendBeanList = new ArrayList<FriendBean>();
                        friendBeanList.addAll(Arrays.asList(datas));
                        all_lists.addAll(friendBeanList);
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
                // On a connection failure only a toast is shown, and the list views keep their
                // current visibility.
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {

            }
        };

    }

    private void setAdapter(ArrayList<FriendBean> list) {
        adapter = new ListAdapter(this, list);
        list_view.setAdapter(adapter);
    }

    /**
     * Compares only the upper-cased first character of each name's first-letter spelling. For
     * initials L and W, compareTo returns a negative number, so L sorts first. Names with the same
     * initial compare as 0, and Collections.sort is stable, so those friends keep their server
     * order.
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


    /**
     * 显示字母
     */
    private void initOverlay() {
        mReady = true;
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.scroll_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // The overlay is added as an application window that cannot be touched or focused and has
        // a translucent pixel format, so it floats over the list without taking input.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    @Override
    protected void onDestroy() {
        // The pending hide is cancelled and the overlay window is removed before the activity is
        // destroyed. Otherwise the window would outlive the activity.
        if (overlay != null) {
            handler.removeCallbacks(overlayThread);
            WindowManager windowManager = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(overlay);
        }
        super.onDestroy();
    }

    /**
     * Despite its name, this is a Runnable posted to the main Handler, not a separate thread. It
     * only hides the overlay.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    private class AzListViewListener implements
            MyAzListView.OnTouchingAzChangedListener {

        @Override
        public void onTouchingAzChanged(String s) {
            // isScroll is cleared so that the onScroll calls caused by setSelection do not
            // overwrite the letter the user touched.
            isScroll = false;
            // Letters with no friends have no entry in alphaIndexer and are ignored.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                list_view.setSelection(position);
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Any earlier hide is cancelled, so each touch restarts the one-second countdown.
                handler.removeCallbacks(overlayThread);
                // 延迟一秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1000);
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling enables overlay updates. Scrolling by touch and the idle state both turn
        // them off.
        if (scrollState == SCROLL_STATE_FLING) {
            isScroll = true;
        } else {
            isScroll = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // During a fling, the letter shown is taken from the friend at firstVisibleItem in
        // all_lists.
        if (isScroll && mReady) {
            String name = all_lists.get(firstVisibleItem).userName;
            String name_pingyin = PingYinUtil.getPingYin(all_lists
                    .get(firstVisibleItem).userName);
            // Friends whose name or spelled name is empty leave the overlay unchanged.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name_pingyin)) {
                String text = PingYinUtil.converterToFirstSpell(name_pingyin)
                        .substring(0, 1).toUpperCase();
                overlay.setText(text);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1000);
            }
        }
    }

    public class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<FriendBean> list;
        private Context context;
        ViewHolder holder;

        public ListAdapter(Context context, ArrayList<FriendBean> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;
            // Rebuilds the shared alphaIndexer and sections arrays for this list. For letters A,
            // A, B the result is alphaIndexer {A:0, B:2} and sections [A, null, B].
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = getAlpha(PingYinUtil.getPingYin(list.get(i).userName));
                // 上一个汉语拼音首字母，如果不存在为“ ”
                String previewStr = (i - 1) >= 0 ? getAlpha(PingYinUtil
                        .getPingYin(list.get(i - 1).userName)) : " ";
                // A letter is recorded only where it differs from the previous row's letter. If
                // the same letter appears again later, put overwrites its position with the later
                // start.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_assignment_group_select_friend, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.iv_friend = (ImageView) convertView.findViewById(R.id.iv_friend);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The avatar URL is the fixed server base plus the friend's avatarUrl. The default
            // user image is used as the placeholder.
            MyFunc.displayImage("http://203.0.113.10:8080/" + list.get(position).avatarUrl, holder.iv_friend, R.drawable.default_user_bg_img);
            holder.name.setText(list.get(position).userName);

            // 当前汉语拼音首字母
            String currentStr = getAlpha(PingYinUtil.getPingYin(list.get(position).userName));
            // 上一个汉语拼音首字母，如果不存在为“ ”
            String previewStr = (position - 1) >= 0 ? getAlpha(PingYinUtil.getPingYin(list.get(position - 1).userName)) : " ";
            // 下一个汉语拼音首字母，如果不存在为“ ”
            String nextStr = (position + 1) < list.size() ? getAlpha(PingYinUtil.getPingYin(list.get(position + 1).userName)) : " ";

            // A row shows its letter header only when its letter differs from the previous row's
            // letter. The divider is hidden on the last row of a group. For letters A, A, B, row 0
            // shows header A with a divider, row 1 has no header and no divider, and row 2 shows
            // header B.
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }

            if (!currentStr.equals(nextStr)) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            ImageView iv_friend;
            TextView name;
            View line;
        }
    }

    /**
     * Returns the upper-cased first character of the trimmed string when that character is an
     * ASCII letter. A null string, a blank string or any other first character gives "#". For
     * example, "zhang" gives "Z" and "3abc" gives "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

}
