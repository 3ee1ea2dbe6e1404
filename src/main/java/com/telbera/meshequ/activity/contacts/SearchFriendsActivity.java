/*
 * Searches users by keyword with a paged HTTP request and shows the matches in a list inside a
 * pull-to-refresh scroll view. The keyboard search action and a pull-down both reset page to 1
 * before calling loadData. A pull-up calls loadData with the current page, so the next ten results
 * are appended. loadData sends keyword, page number and page size. Its success callback replaces
 * or extends mFriendBeanList, advances page, and switches between the list and the empty-data
 * layout. Typing non-empty text clears earlier results, and tapping a row opens a chat with that
 * friend.
 */
package com.telbera.meshequ.activity.contacts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.FriendAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索联系人
 */

public class SearchFriendsActivity extends SwipeBackActivity {
    /**
     * The adapter is built on this same list object, so clear or addAll followed by
     * notifyDataSetChanged is how the displayed rows change.
     */
    private List<FriendBean> mFriendBeanList = new ArrayList<FriendBean>();
    /**
     * Stays null until the first response that has results. The list only becomes non-empty in
     * that same callback, so a non-empty list implies a non-null adapter.
     */
    private FriendAdapter mFriendAdapter;
    /**
     * The next page to request. It starts at 1, rises after each response with results, and a new
     * search resets it to 1. For example, after a first search with results it is 2, so a pull-up
     * sends pageNo=2.
     */
    private int page = 1;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;
    private EditText et_input;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_friends);
        initSwipeBackView();
        titleText("搜索用户");
        et_input = (EditText) findViewById(R.id.et_input);
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The trimmed text is used only to reject blank input. The request below is sent
                // with the untrimmed text.
                String searchStr = et_input.getText().toString().trim();
                boolean handled = false;
                // IME actions can arrive with a null event, so the event is checked before reading
                // its key code. Returning false for other actions leaves them to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (TextUtils.isEmpty(searchStr)) {
                        Toast.makeText(SearchFriendsActivity.this, "请先输入搜索关键词", Toast.LENGTH_SHORT).show();
                        handled = true;
                    } else {
                        page = 1;
                        loadData(et_input.getText().toString());
                        handled = true;
                    }
                }
                return handled;
            }
        });
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is non-empty only after loadData has created the adapter, so
                // notifyDataSetChanged here cannot hit a null adapter. Empty text hides both the
                // list and the empty-data layout.
                if (!TextUtils.isEmpty(s)) {
                    if (mFriendBeanList != null && mFriendBeanList.size() > 0) {
                        mFriendBeanList.clear();
                        mFriendAdapter.notifyDataSetChanged();
                    }
                    listview_data_layout.setVisibility(View.VISIBLE);
                    null_data_layout.setVisibility(View.GONE);
                } else {
                    listview_data_layout.setVisibility(View.GONE);
                    null_data_layout.setVisibility(View.GONE);
                }
            }
        });
        // These views are looked up after the listeners are attached, but the listeners only use
        // them once they fire, which is after initView returns.
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes mFriendBeanList directly, which assumes the list view has no
                // header rows.
                GoToFriendUtil.goToChat(SearchFriendsActivity.this, mFriendBeanList.get(position));
            }
        });
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A shown header means a pull-down, which restarts at page 1. A pull-up keeps page
                // and fetches the next one. Every branch that skips loadData must call
                // onRefreshComplete, or the indicator keeps spinning.
                if (refreshView.isHeaderShown()) {
                    if (NetUtil.isConnect()) {
                        if (!TextUtils.isEmpty(et_input.getText().toString())) {
                            page = 1;
                            loadData(et_input.getText().toString());
                        } else {
                            pull_refresh_scrollview.onRefreshComplete();
                            showToast("请先输入搜索关键词");
                        }
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                } else {
                    if (NetUtil.isConnect()) {
                        if (!TextUtils.isEmpty(et_input.getText().toString())) {
                            loadData(et_input.getText().toString());
                        } else {
                            pull_refresh_scrollview.onRefreshComplete();
                            showToast("请先输入搜索关键词");
                        }
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }

        });
    }

    /**
     * page is not captured here: buildParams reads the field, so it sends whatever page holds when
     * the parameters are built.
     */
    private void loadData(final String keyword) {
        String url = "friendController.do?findFriend";
        new MyHttpRequest(MyUrl.IP + url) {
            @Override
            public void onSuccess(String json) {
                // Ending the refresh first stops the indicator whatever the response contains.
                pull_refresh_scrollview.onRefreshComplete();
                JsonResult data = MyFunc.jsonParce(json, JsonResult.class);
                // isFinishing guards against updating views of an activity that is closing.
                if (!isFinishing() && jsonObjNotNull(data)) {
                    FriendBean[] result = MyFunc.jsonParce(data.obj, FriendBean[].class);
                    ArrayList<FriendBean> mFriendBeanListTemp = new ArrayList<>();
                    if (result != null && result.length > 0) {
                        mFriendBeanListTemp.addAll(Arrays.asList(result));
                    }
                    if (mFriendBeanListTemp != null && mFriendBeanListTemp.size() > 0) {
                        listview_data_layout.setVisibility(View.VISIBLE);
                        null_data_layout.setVisibility(View.GONE);
                        // A page-1 response replaces the list, and later pages append. For
                        // example, a search returns 10 rows and page becomes 2. A pull-up returns
                        // 4 more, so the list holds 14 and page is 3. A further empty pull-up
                        // shows the no-more-data toast.
                        if (page == 1) {
                            mFriendBeanList.clear();
                        }
                        page++;
                        mFriendBeanList.addAll(mFriendBeanListTemp);
                        if (mFriendAdapter == null) {
                            mFriendAdapter = new FriendAdapter(SearchFriendsActivity.this, mFriendBeanList);
                            listview_data_layout.setAdapter(mFriendAdapter);
                        } else {
                            mFriendAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // page of 2 or more means an earlier page returned results, so an empty
                        // reply marks the end: the list is kept and only a toast is shown. On page
                        // 1 the empty-data layout replaces the list.
                        if (page >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //当请求一个空数据时 也提示没有数据
                    if (page >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // page is left unchanged, so a retry requests the same page again.
                pull_refresh_scrollview.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("keyword", keyword);
                addParam("pageNo", page + "");
                // The fixed page size of 10 is what each increment of page steps over.
                addParam("pageSize", "10");//每页10条数据
            }
        };
    }

}
