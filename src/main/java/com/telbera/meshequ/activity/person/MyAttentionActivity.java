/*
 * Lists the user's followed entries (requested with type "seller"), opens an entry's detail page
 * on tap, and unfollows through a swipe menu. More pages load when scrolling stops with the last
 * row in view. loadData is the only fetch path: it is guarded by noMore and loading, sends the
 * current page, and on a non-empty reply clears the list when page is 1, appends, and advances
 * page. An empty or unusable reply shows the empty-data view when nothing is loaded; otherwise it
 * sets noMore, after which loadData only shows a toast. delete removes a row once the server
 * confirms and may restart loading from page 1.
 */
package com.telbera.meshequ.activity.person;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.MyAttentionAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MyAttention;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyAttentionActivity extends SwipeBackActivity {

    private SwipeMenuListView listview_data_layout;

    private LinearLayout null_data_layout;

    private MyAttentionAdapter mMyAttentionAdapter;

    /**
     * page is the next page to request; pageSize is also the minimum row count before scrolling
     * can trigger a load.
     */
    private int page = 1;
    private int pageSize = 10;
    private List<MyAttention> mMyAttentionList = new ArrayList<>();

    /**
     * Set only when a reply brings nothing while rows are already listed; nothing in this class
     * clears it again.
     */
    private boolean noMore = false;
    private boolean loading = false;//是否有分页请求未返回

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_attention);
        initSwipeBackView();

        titleText("我的关注");

        listview_data_layout = (SwipeMenuListView) findViewById(R.id.listview_data_layout);

        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from.
                GoToFriendUtil.goToDetail(MyAttentionActivity.this, mMyAttentionList.get(position).id, mMyAttentionList.get(position).userType);
            }
        });

        listview_data_layout.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Loads more only when scrolling stops, the list holds at least pageSize rows,
                    // and the last row is visible. Example: a first page of 7 rows never triggers
                    // another load; with 10 rows and row 9 in view, page 2 is requested.
                    case SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (listview_data_layout.getCount() >= pageSize) {
                            if (listview_data_layout.getLastVisiblePosition() == listview_data_layout.getCount() - 1) {
                                loadData();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The swipe menu is set up before the first load, so rows get it as soon as they appear.
        setListMenu();

        loadData();
    }

    private void loadData() {
        if (noMore) {
            showToast("没有更多数据了");
            return;
        }
        // Drops a call while a request is still pending, e.g. two quick scroll stops at the
        // bottom.
        if (loading) {
            return;
        }
        // Set before the request is sent and cleared in both callbacks, so a failed request does
        // not block later loads.
        loading = true;
        new MyHttpRequest(MyUrl.IP + "userConcernController.do?myConcernList") {
            @Override
            public void onSuccess(String resultStr) {
                loading = false;
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

                // A finishing activity and a failed result check both go to the else branch below.
                if (isFinishing() == false && jsonObjNotNull(result)) {
                    MyAttention[] datas = MyFunc.jsonParce(result.obj, MyAttention[].class);
                    ArrayList<MyAttention> mMyAttentionListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mMyAttentionListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mMyAttentionListTemp != null && mMyAttentionListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // Page 1 replaces the list, which is how the reload from delete refreshes
                        // existing rows.
                        if (page == 1) {
                            mMyAttentionList.clear();
                        }
                        page++;
                        mMyAttentionList.addAll(mMyAttentionListTemp);

                        if (mMyAttentionAdapter == null) {//空
                            mMyAttentionAdapter = new MyAttentionAdapter(MyAttentionActivity.this, mMyAttentionList);
                            listview_data_layout.setAdapter(mMyAttentionAdapter);
                        } else {
                            mMyAttentionAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty reply shows the empty-data view if nothing is loaded, or marks
                        // the end. Example: with 23 entries, pages 1 to 3 fill 23 rows and leave
                        // page at 4; the next load at the bottom gets nothing and sets noMore.
                        if (mMyAttentionList.size() == 0) {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        } else {
                            noMore = true;
                        }
                    }
                } else {
                    if (mMyAttentionList.size() == 0) {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    } else {
                        noMore = true;
                    }
                }

            }

            @Override
            public void onFailure(String msg) {
                loading = false;
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // The list type is fixed; only the page number changes between requests.
                addParam("type", "seller");
                addParam("pageNo", page + "");
                addParam("pageSize", pageSize + "");
            }
        };
    }

    /**
     * Gives every row one red 90dp item labelled 取消关注, and routes taps on it to delete.
     */
    private void setListMenu() {
        // step 1. create a MenuCreator 开始设置
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "unfollow" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        MyAttentionActivity.this);
                // set item background
                openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.text_red)));
                // set item width
                openItem.setWidth(ScreenUtil.dipToPx(MyAttentionActivity.this, 90));
                // set item title
                openItem.setTitle("取消关注");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        // set creator
        listview_data_layout.setMenuCreator(creator);
        // step 2. listener item click event
        listview_data_layout
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        // position indexes mMyAttentionList, the list the adapter shows.
                        final MyAttention item = mMyAttentionList.get(position);
                        switch (index) {
                            // Index 0 is the only menu item built by the creator above.
                            case 0:
                                delete(item);
                                break;
                        }
                    }
                });
    }

    /**
     * Asks the server to remove the follow by its id; the result is passed to jsonShowMsg first,
     * and the local list changes only when jsonIsSuccess accepts it.
     */
    private void delete(MyAttention mMyAttention) {
        new MyHttpRequest(MyUrl.IP + "userConcernController.do?delete") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    // Removes the first list element equal to the deleted entry, then refreshes
                    // the adapter.
                    mMyAttentionList.remove(mMyAttention);
                    mMyAttentionAdapter.notifyDataSetChanged();

                    // Removing the last row, or any row while more pages may remain, reloads from
                    // page 1, so later users shift into place. Either new rows fill the list or
                    // the empty-data view appears.
                    if (mMyAttentionList.size() == 0 || !noMore) {
                        // The reload clears the list and refills it with the first page only.
                        // Example: 20 loaded rows minus one become 10, and page becomes 2, until
                        // the user scrolls again.
                        page = 1;
                        loadData();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Sends the entry's id, the same id used to open its detail page.
                addParam("concernId", mMyAttention.id);
            }
        };
    }

}
