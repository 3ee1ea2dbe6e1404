/*
 * Shows the phone's contacts as matched against the server's user list, grouped by the first
 * letter of each name's pinyin, with an A–Z side bar and a floating letter overlay. initView reads
 * the local contacts once and calls getData. getData posts them to the server, rebuilds all_lists
 * and binds a new ListAdapter, whose constructor recomputes alphaIndexer for the side bar. Tapping
 * a non-friend asks the server to save the friendship, and long-pressing a friend offers chat or
 * deletion. A successful delete broadcasts Update_Contacts, which Receiver routes back to
 * updateItemData or to a full reload; click handlers, scroll listener and adapter all index the
 * same all_lists.
 */
package com.telbera.meshequ.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.bean.ContactInfo;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.FriendRecordBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.ContactInfoParser;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PingYinUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;
import com.telbera.meshequ.util.UmengUtil;
import com.telbera.meshequ.view.ListGridExtend.MyAzListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements the scroll listener itself so that flings through the list can update the letter
 * overlay.
 */
public class NewFriendsActivity extends SwipeBackActivity implements AbsListView.OnScrollListener {
    public EditText et_input;
    public ListView list_view;
    public MyAzListView azListView;
    //绘制右侧字母索引列表
    public HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * Created in initView on the thread that runs it; it posts OverlayThread with a delay to hide
     * the overlay again.
     */
    public Handler handler;
    public OverlayThread overlayThread;  //延时隐藏首字母对话框
    public TextView overlay;  //首字母对话框
    /**
     * Becomes true only in initOverlay, after the overlay is attached to the window manager;
     * onScroll checks it before touching the overlay.
     */
    public boolean mReady;
    /**
     * Rebuilt by each ListAdapter constructor; an index holds a letter only at the first row of
     * its group and stays null elsewhere.
     */
    public String[] sections;//存放存在的汉语拼音首字母
    public BaseAdapter adapter;
    /**
     * Staging list for a server response: it is filled, sorted and then copied into all_lists.
     */
    public ArrayList<FriendBean> friendBeanList = new ArrayList<FriendBean>();
    /**
     * The very list instance handed to the adapter, so a list-view position can be used directly
     * as an index here.
     */
    public ArrayList<FriendBean> all_lists = new ArrayList<>();
    public CommitProgress cp;
    public boolean isScroll = false;//列表是否处于快速滑动状态
    private Receiver mReceiver;
    /**
     * Read once from the device in initView and re-sent on every getData call.
     */
    private List<ContactInfo> infos = new ArrayList<>();

    //排序方法
    Comparator comparator = new Comparator<FriendBean>() {
        public int compare(FriendBean s1, FriendBean s2) {
            String a = PingYinUtil.converterToFirstSpell(s1.userName).substring(0, 1).toUpperCase();
            String b = PingYinUtil.converterToFirstSpell(s2.userName).substring(0, 1).toUpperCase();
            int flag = a.compareTo(b);
            if (flag == 0) {
                return a.compareTo(b);
            } else {
                return flag;
            }
        }
    };

    //===========以下是ListView控件绘制右侧字母索引列表匹配方法===========//
    private class AzListViewListener implements MyAzListView.OnTouchingAzChangedListener {
        @Override
        public void onTouchingAzChanged(String s) {
            // Clearing the fling flag keeps onScroll from overwriting the overlay while
            // setSelection moves the list.
            isScroll = false;
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                list_view.setSelection(position);
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting it again restarts the 1000 ms timer, so
                // the overlay stays visible until one second after the last touch.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1000);
            }
        }
    }

    /**
     * Applies one broadcast change without a reload. The loop walks a snapshot copy: "add_friend"
     * sets isFriend to 1 on the matching entry in all_lists, and "delete_friend" removes the entry
     * at that index. If no entry has the id, the whole list is fetched again. An empty option does
     * nothing.
     */
    private void updateItemData(String id, String option) {
        if (!TextUtils.isEmpty(option)) {
            ArrayList<FriendBean> all_lists_Temp = new ArrayList<>();
            all_lists_Temp.addAll(all_lists);
            boolean isOnList = false;
            for (int i = 0; i < all_lists_Temp.size(); i++) {
                if (!TextUtils.isEmpty(all_lists_Temp.get(i).id) && all_lists_Temp.get(i).id.equals(id)) {
                    isOnList = true;
                    if (option.equals("add_friend")) {
                        all_lists.get(i).isFriend = 1;
                    } else if (option.equals("delete_friend")) {
                        all_lists.remove(i);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // With two or fewer rows left, the side bar is hidden.
                    if (all_lists == null || all_lists.size() <= 2) {
                        azListView.setVisibility(View.GONE);
                    }
                }
            }
            if (!isOnList) {
                getData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(mReceiver);
        // Pairs with the addView call in initOverlay.
        if (overlay != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        }
    }

    @Override
    protected void initView() {
        // The receiver is registered and the overlay set up before getData, so broadcasts and
        // scroll events arriving during the first load find their objects in place.
        setContentView(R.layout.activity_new_friends);
        initSwipeBackView();
        UmengUtil.eventById(R.string.app_chat_add_friend);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Update_Contacts);
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);
        titleText("手机通讯录");
        et_input = (EditText) findViewById(R.id.et_input);
        // The search box is not focusable and acts only as a button that opens
        // SearchFriendsActivity.
        et_input.setFocusable(false);
        et_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SearchFriendsActivity.class);
            }
        });
        list_view = (ListView) findViewById(R.id.list_view);
        azListView = (MyAzListView) findViewById(R.id.azListView);
        //设置AzListView快速滑动列表
        azListView.setOnTouchingAzChangedListener(new AzListViewListener());
        //绘制右侧字母索引列表
        alphaIndexer = new HashMap<String, Integer>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        // Spaces are stripped from the mobile number before it reaches onListItemClick.
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Spaces are stripped before the mobile number is sent in the request query string.
                onListItemClick(all_lists.get(position).isFriend, all_lists.get(position), all_lists.get(position).mobile.replace(" ", ""));
            }
        });
        // Returning true consumes the long press, so the plain click handler does not also fire.
        list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemLongClick(all_lists.get(position).isFriend, all_lists.get(position), all_lists.get(position).mobile.replace(" ", ""));
                return true;
            }
        });
        list_view.setOnScrollListener(this); // 为整个ListView设置滚动监听
        initOverlay();
        // Contacts are read synchronously on this thread before the first request is built from
        // them.
        infos = ContactInfoParser.findAll(this);
        getData();
    }

    /**
     * Friends (isFriend == 1) go straight to chat when the bean has an id. Anything else first
     * calls saveFriend with the number. A success result opens chat with the same bean, and any
     * other result is treated as the number not being registered, so an invite share is offered.
     * The progress dialog is hidden in both callbacks.
     */
    protected void onListItemClick(int isFriend, final FriendBean friendBean, final String mobile) {
        if (isFriend == 1) {
            if (friendBean != null && !TextUtils.isEmpty(friendBean.id)) {
                GoToFriendUtil.goToChat(NewFriendsActivity.this, friendBean);
            } else {
                showToast(R.string.toast_connect_fail);
            }
        } else {
            cp = new CommitProgress(this, "正在连接");
            // Uri.encode percent-encodes the number for the query string; for example, a leading +
            // becomes %2B instead of being read as a space.
            new MyHttpRequest(MyUrl.IP + "friendController.do?saveFriend&mobile=" + Uri.encode(mobile)) {
                @Override
                public void buildParams() {

                }

                @Override
                public void onSuccess(String resultStr) {
                    cp.hide();
                    final JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    if (jsonIsSuccess(result)) {
                        if (friendBean != null && !TextUtils.isEmpty(friendBean.id)) {
                            GoToFriendUtil.goToChat(NewFriendsActivity.this, friendBean);
                        } else {
                            showToast(R.string.toast_connect_fail);
                        }
                    } else {
                        new TipDialog(NewFriendsActivity.this, new TipDialog.TipInterface() {
                            @Override
                            public void okClick() {
                                // The invite is shared only after checkLogin(false) passes,
                                // because the share link embeds the user's stored recommend code.
                                if (checkLogin(false)) {
                                    ShareBean share = new ShareBean("Hi 朋友，送你298元大礼包，小me请你旅行啦！",
                                            "享旅游，酒店，美食，景点门票，电影，派对，VR，人工智能等，还有免费电影和咖啡等你来。智慧生活，尽在您好小me。",
                                            MyUrl.IP + "page/about/introduce.jsp?code=" + PrefereUtil.getString(PrefereUtil.RECOMMENDCODE), R.drawable.ic_logo);
                                    ShareUtil.share(NewFriendsActivity.this, share);
                                }
                            }

                            @Override
                            public void cancelClick() {
                            }
                        }).setTip("该用户还没有注册，马上邀请好友加入您好小me！").setBtnOkTxt("去分享").show();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    cp.hide();
                    Toast.makeText(NewFriendsActivity.this, R.string.toast_connect_fail, Toast.LENGTH_LONG).show();
                }
            };
        }
    }

    /**
     * Long press first checks whether the row is the logged-in user by comparing the stored user
     * id with the bean id. For friends, it then offers a menu where code "1" opens chat and code
     * "2" deletes after a confirmation. Non-friends get an information dialog with the cancel
     * button hidden.
     */
    protected void onListItemLongClick(int isFriend, final FriendBean friendBean, final String mobile) {
        if (PrefereUtil.getString(PrefereUtil.USERID).equals(friendBean.id)) {
            showToast("这个是您自己哦！");
        } else {
            if (isFriend == 1) {
                ArrayList<MenuCenterDialog.DlgItem> arrayList = new ArrayList<MenuCenterDialog.DlgItem>();
                arrayList.add(new MenuCenterDialog.DlgItem("1", "发送消息"));
                arrayList.add(new MenuCenterDialog.DlgItem("2", "删除好友"));
                new MenuCenterDialog(this, new MenuCenterDialog.ItemClickInterface() {
                    @Override
                    public void onClick(String code) {
                        if (code.equals("1")) {
                            GoToFriendUtil.goToChat(NewFriendsActivity.this, friendBean);
                        } else if (code.equals("2")) {
                            new TipDialog(NewFriendsActivity.this, new TipDialog.TipInterface() {
                                @Override
                                public void okClick() {
                                    deleteFriend(friendBean.id);
                                }

                                @Override
                                public void cancelClick() {
                                }
                            }).setTip("是否删除" + friendBean.userName + "？").show();
                        }
                    }
                }, arrayList, "请选择").show();
            } else {
                new TipDialog(this, new TipDialog.TipInterface() {
                    @Override
                    public void okClick() {
                    }

                    @Override
                    public void cancelClick() {
                    }
                }).setTip("该用户还不是你的好友哦！").setBtnOkTxt("确定").hideCancelBtn().show();
            }
        }
    }

    /**
     * Posts the id as the "ids" parameter and shows the server's message. On success, it
     * broadcasts Update_Contacts with option "delete_friend". This activity's own Receiver
     * receives that broadcast and removes the row through updateItemData.
     */
    private void deleteFriend(final String id) {
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "friendController.do?delete") {
            @Override
            public void buildParams() {
                addParam("ids", id);
            }

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Update_Contacts);
                    intent.putExtra("id", id);
                    intent.putExtra("option", "delete_friend");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }
        };
    }

    /**
     * Reloads the whole list from the server. The response's obj is an array of records, and each
     * record's user field is parsed again into a FriendBean array. All of these are flattened into
     * one list, sorted by the comparator, copied into all_lists and bound through a fresh adapter.
     */
    public void getData() {
        cp = new CommitProgress(this, "正在连接");
        new MyHttpRequest(MyUrl.IP + "friendController.do?myContactListGroup") {
            @Override
            public void buildParams() {
                // With no local contacts, the contactList parameter is left out entirely.
                if (infos.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < infos.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("mobile", infos.get(i).getPhone());
                        jsonObject.put("userName", infos.get(i).getName());
                        array.add(jsonObject);
                    }
                    addParam("contactList", array.toString());
                }
            }

            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                final JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Nothing is updated once the activity is finishing, since its views are about to
                // go away.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    FriendRecordBean[] datas = MyFunc.jsonParce(result.obj, FriendRecordBean[].class);
                    friendBeanList.clear();
                    for (int i = 0; i < datas.length; i++) {
                        FriendBean[] users = MyFunc.jsonParce(datas[i].user, FriendBean[].class);
                        friendBeanList.addAll(Arrays.asList(users));
                    }
                    all_lists.clear();
                    if (friendBeanList != null && friendBeanList.size() > 0) {
                        Collections.sort(friendBeanList, comparator);
                        all_lists.addAll(friendBeanList);
                        azListView.setVisibility(View.VISIBLE);
                    } else {
                        azListView.setVisibility(View.GONE);
                    }
                    // A new adapter on every reload makes its constructor rebuild alphaIndexer and
                    // sections for the new order.
                    setAdapter(all_lists);
                } else {
                    azListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }
        };
    }

    private void setAdapter(ArrayList<FriendBean> list) {
        adapter = new ListAdapter(this, list);
        list_view.setAdapter(adapter);
    }

    //隐藏首字母对话框
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    //初始化汉语拼音首字母弹出提示框
    private void initOverlay() {
        mReady = true;
        LayoutInflater inflater = LayoutInflater.from(this);
        overlay = (TextView) inflater.inflate(R.layout.scroll_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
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

    /*
     * 获取汉语拼音首字母
     */
    private String getAlpha(String str) {
        String result = "";
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        //正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            result = (c + "").toUpperCase();
        } else {
            result = "#";
        }
        return result;
    }

    //listview的监听
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling counts, so slow drags and touch scrolling leave the overlay alone.
        if (scrollState == SCROLL_STATE_FLING) {
            isScroll = true;
        } else {
            isScroll = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // During a fling, the letter of the first visible row is shown in the overlay. Rows whose
        // name or pinyin is empty are skipped. The hide timer is restarted on every callback, so
        // the overlay disappears one second after the last scroll event.
        if (isScroll && mReady) {
            //当前用户的名字
            String name = all_lists.get(firstVisibleItem).userName;
            //当前用户名字的拼音
            String pinyin = PingYinUtil.getPingYin(all_lists.get(firstVisibleItem).userName);
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pinyin)) {
                return;
            }
            String str = PingYinUtil.converterToFirstSpell(pinyin).substring(0, 1).toUpperCase();
            overlay.setTextSize(30);
            overlay.setText(str);
            overlay.setVisibility(View.VISIBLE);
            handler.removeCallbacks(overlayThread);
            //延迟一秒后执行，让overlay为不可见
            handler.postDelayed(overlayThread, 1000);
        }
    }

    //适配器
    public class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<FriendBean> list;
        /**
         * One holder field is shared by the adapter and reassigned on every getView call.
         */
        ViewHolder holder;
        private Context context;

        /**
         * Besides storing the list, the constructor rewrites the activity's alphaIndexer and
         * sections. A row starts a group when its getAlpha letter differs from the previous row's
         * letter. For example, the letters A, A, B give alphaIndexer {A=0, B=2} and sections [A,
         * null, B]. The initial previous value " " can never come from getAlpha, so row 0 always
         * starts a group.
         */
        public ListAdapter(Context context, ArrayList<FriendBean> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            this.context = context;
            //在给ListView绑定适配器时，初始化alphaIndexer，sections
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                String currentStr = getAlpha(PingYinUtil.getPingYin(list.get(i).userName));
                String previewStr = (i >= 1) ? getAlpha(PingYinUtil.getPingYin(list.get(i - 1).userName)) : " ";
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view's tag, so findViewById runs only
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_has_icon_new_friend, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.iv_friend = (ImageView) convertView.findViewById(R.id.iv_friend);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_friend_flag = (TextView) convertView.findViewById(R.id.tv_friend_flag);
                holder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //显示用户头像
            if (!TextUtils.isEmpty(list.get(position).avatarUrl)) {
                // A relative avatar path is appended to a fixed server base before the image
                // loads.
                String url = "http://203.0.113.10:8080/" + list.get(position).avatarUrl;
                MyFunc.displayImage(url, holder.iv_friend, R.drawable.default_user_bg_img);
            } else {
                holder.iv_friend.setImageResource(R.drawable.default_user_bg_img);
            }
            holder.name.setText(list.get(position).userName);
            if (list.get(position).isFriend == 1) {
                holder.tv_friend_flag.setVisibility(View.VISIBLE);
                holder.btn_add.setVisibility(View.GONE);
                // The listener is cleared because a recycled row may still carry the add-button
                // listener from an earlier non-friend row.
                holder.btn_add.setOnClickListener(null);
            } else {
                holder.tv_friend_flag.setVisibility(View.GONE);
                holder.btn_add.setVisibility(View.VISIBLE);
                // The captured position indexes all_lists, which is the same list instance this
                // adapter holds.
                holder.btn_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onListItemClick(all_lists.get(position).isFriend, all_lists.get(position), all_lists.get(position).mobile.replace(" ", ""));
                    }
                });
            }

            //这个会传入这个item对应列表中的条目的position，然后返回当前用户的首字母
            String currentStr = getAlpha(PingYinUtil.getPingYin(list.get(position).userName));
            //前一个条目的首字母
            String previewStr = position >= 1 ? getAlpha(PingYinUtil.getPingYin(list.get(position - 1).userName)) : " ";
            //后一个条目的首字母
            String nextStr = (position + 1) < list.size() ? getAlpha(PingYinUtil.getPingYin(list.get(position + 1).userName)) : " ";
            //判断，如果当前的首字母和前一个item的拼音首字母不一样
            if (!previewStr.equals(currentStr)) {
                //显示首字母标题
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            //设置底部长的分割线
            if (currentStr.equals(nextStr)) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so they are looked up only when the row is first inflated.
         */
        private class ViewHolder {
            TextView name;//用户名
            ImageView iv_friend;//用户头像
            View line;
            TextView alpha;//首字母标题
            TextView tv_friend_flag;
            Button btn_add;
        }
    }

    /**
     * Routes Update_Contacts broadcasts: a missing or empty id triggers a full reload, and
     * anything else is applied to one row through updateItemData.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            String option = intent.getStringExtra("option");
            if (intent.getAction().equals(BroadcastConstant.Update_Contacts)) {
                if (TextUtils.isEmpty(id)) {
                    getData();
                } else {
                    updateItemData(id, option);
                }
            }
        }
    }
}
