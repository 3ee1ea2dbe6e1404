/*
 * Section of a recommendation screen: it inflates a shared data layout, and setData fills its grid
 * with the given friends, hides the list and titles the section by isSearch; tapping a cell opens
 * a chat with that friend. viewCreate must run before setData, because setData uses the views
 * viewCreate looks up.
 */
package com.telbera.meshequ.view.mainrecview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.TalentMainAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.List;

//达人
public class TalentView extends AbstractCustomView {
    TextView tv_title;
    MyListView listview_data_layout;
    MyGridView gridview_data_layout;
    View  line;
    /**
     * Kept so setData can build the adapter and cast it to an Activity for navigation.
     */
    Context context;
    public TalentView(Context context) {
        super(context);
        this.context=context;
    }

    public TalentView(Context context, ViewGroup parent) {
        super(context, parent);
        this.context=context;
    }

    @Override
    public View createView(Context context, LayoutInflater inflater,
                           ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the caller adds the
        // view.
        return inflater.inflate(R.layout.main_recommend_data_layout, parent,false);
    }

    @Override
    public void viewCreate(View view) {
        super.viewCreate(view);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        listview_data_layout= (MyListView) view.findViewById(R.id.listview_data_layout);
        gridview_data_layout= (MyGridView) view.findViewById(R.id.noScrollgridview);
        line=view.findViewById(R.id.line);
    }
    public void setData(final List<FriendBean> data, boolean isSearch) {
        if(isSearch){
            tv_title.setText("达人");
        }else{
            tv_title.setText("推荐达人");
        }
        // The layout holds both a list and a grid; this section shows friends only in the grid.
        listview_data_layout.setVisibility(View.GONE);
        gridview_data_layout.setVisibility(View.VISIBLE);
        gridview_data_layout.setAdapter(new TalentMainAdapter(context,data));
        gridview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from; the cast throws
                // ClassCastException if the context is not an Activity.
                GoToFriendUtil.goToChat((Activity) context, data.get(position));
            }

        });
        line.setVisibility(View.VISIBLE);
    }
}
