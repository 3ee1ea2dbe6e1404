/*
 * Shows a fixed, built-in list of ten assistant skills in a ListView through FuncDetailAdapter,
 * with no network or stored data involved. initView sets the layout, finds the ListView and only
 * then calls loadData, because loadData attaches the adapter to that view and would fail on a null
 * field if the order were swapped. Each FuncDetailBean holds an icon resource, a skill name, one
 * sample greeting and a comma-joined string of sample questions.
 */
package com.seldania.xiaome.ui.robot;

import android.widget.ListView;

import com.seldania.xiaome.adapter.FuncDetailAdapter;
import com.seldania.xiaome.bean.FuncDetailBean;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;

import java.util.ArrayList;

public class FuncDetailListActivity extends SwipeBackActivity {

    private ListView listview_data_layout;
    /**
     * Passed to FuncDetailAdapter when the adapter is created, so entries added here are what the
     * list shows.
     */
    private ArrayList<FuncDetailBean> mFuncDetailBeanList = new ArrayList<FuncDetailBean>();
    private FuncDetailAdapter mFuncDetailAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.cm_activity_func_detail_list);
        initSwipeBackView();
        titleText("我拥有一下的技能");
        findView();
        loadData();
    }

    private void findView() {
        listview_data_layout = (ListView) findViewById(R.id.listview_data_layout);
    }

    /**
     * Appends all ten entries on every call, so calling it twice would list each skill twice; only
     * initView calls it here.
     */
    private void loadData() {
        FuncDetailBean mFuncDetailBean1 = new FuncDetailBean();
        mFuncDetailBean1.skillIcon = R.drawable.cm_icon_func_detail_wenbaike;
        mFuncDetailBean1.skillName = "问百科";
        mFuncDetailBean1.greetings = "周杰伦是谁";
        // The sample questions stay in one string separated by ASCII commas; this first entry
        // holds three questions, and the greeting repeats one of the sample questions in the same
        // topic.
        mFuncDetailBean1.questionList = "刘德华是谁,周杰伦的百科,习近平的资料";
        mFuncDetailBeanList.add(mFuncDetailBean1);

        FuncDetailBean mFuncDetailBean2 = new FuncDetailBean();
        mFuncDetailBean2.skillIcon = R.drawable.cm_icon_func_detail_dianhua;
        mFuncDetailBean2.skillName = "打电话";
        mFuncDetailBean2.greetings = "我要打电话";
        mFuncDetailBean2.questionList = "打电话给10086,我要打电话,打电话给妈妈";
        mFuncDetailBeanList.add(mFuncDetailBean2);

        FuncDetailBean mFuncDetailBean3 = new FuncDetailBean();
        mFuncDetailBean3.skillIcon = R.drawable.cm_icon_func_detail_hangban;
        mFuncDetailBean3.skillName = "查航班";
        mFuncDetailBean3.greetings = "明天广州到上海的航班";
        mFuncDetailBean3.questionList = "看一下去北京的航班,明天广州到上海的航班";
        mFuncDetailBeanList.add(mFuncDetailBean3);

        FuncDetailBean mFuncDetailBean4 = new FuncDetailBean();
        mFuncDetailBean4.skillIcon = R.drawable.cm_icon_func_detail_jisuanqi;
        mFuncDetailBean4.skillName = "计算器";
        mFuncDetailBean4.greetings = "15乘13等于多少";
        mFuncDetailBean4.questionList = "15乘13等于多少,根号2等于多少,3的三次方等于多少";
        mFuncDetailBeanList.add(mFuncDetailBean4);

        FuncDetailBean mFuncDetailBean5 = new FuncDetailBean();
        mFuncDetailBean5.skillIcon = R.drawable.cm_icon_func_detail_shijian;
        mFuncDetailBean5.skillName = "当前时间";
        mFuncDetailBean5.greetings = "伦敦现在几点了";
        mFuncDetailBean5.questionList = "现在几点了,纽约现在几点了,伦敦现在几点了";
        mFuncDetailBeanList.add(mFuncDetailBean5);

        FuncDetailBean mFuncDetailBean6 = new FuncDetailBean();
        mFuncDetailBean6.skillIcon = R.drawable.cm_icon_func_detail_xingzuo;
        mFuncDetailBean6.skillName = "星座";
        mFuncDetailBean6.greetings = "射手座今天运势怎么样";
        mFuncDetailBean6.questionList = "9月11日是什么星座,射手座今天运势怎么样";
        mFuncDetailBeanList.add(mFuncDetailBean6);

        FuncDetailBean mFuncDetailBean7 = new FuncDetailBean();
        mFuncDetailBean7.skillIcon = R.drawable.cm_icon_func_detail_shoudu;
        mFuncDetailBean7.skillName = "查首都";
        mFuncDetailBean7.greetings = "美国首都";
        mFuncDetailBean7.questionList = "俄罗斯的首都在哪里,美国首都";
        mFuncDetailBeanList.add(mFuncDetailBean7);

        FuncDetailBean mFuncDetailBean8 = new FuncDetailBean();
        mFuncDetailBean8.skillIcon = R.drawable.cm_icon_func_detail_jianggushi;
        mFuncDetailBean8.skillName = "讲个故事";
        mFuncDetailBean8.greetings = "讲个故事给我听";
        // A single question with no comma, so this entry's string holds just one question.
        mFuncDetailBean8.questionList = "讲个故事给我听";
        mFuncDetailBeanList.add(mFuncDetailBean8);

        FuncDetailBean mFuncDetailBean9 = new FuncDetailBean();
        mFuncDetailBean9.skillIcon = R.drawable.cm_icon_func_detail_jiangxiaohua;
        mFuncDetailBean9.skillName = "讲笑话";
        mFuncDetailBean9.greetings = "给我讲个笑话";
        mFuncDetailBean9.questionList = "给我讲个笑话,来个爱因斯坦的笑话";
        mFuncDetailBeanList.add(mFuncDetailBean9);

        FuncDetailBean mFuncDetailBean10 = new FuncDetailBean();
        mFuncDetailBean10.skillIcon = R.drawable.cm_icon_func_detail_cesuo;
        mFuncDetailBean10.skillName = "查厕所";
        mFuncDetailBean10.greetings = "附近的厕所";
        mFuncDetailBean10.questionList = "附近的厕所,帮我找一下厕所";
        mFuncDetailBeanList.add(mFuncDetailBean10);

        // On the first call the adapter is created and attached; the notify branch runs only if
        // loadData runs again on the same activity.
        if (mFuncDetailAdapter == null) {
            mFuncDetailAdapter = new FuncDetailAdapter(this, mFuncDetailBeanList);
            listview_data_layout.setAdapter(mFuncDetailAdapter);
        } else {
            mFuncDetailAdapter.notifyDataSetChanged();
        }
    }

}
