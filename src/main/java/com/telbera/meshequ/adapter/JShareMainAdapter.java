/*
 * Each row is one recommended section: a title, a subtitle and a horizontal strip filled by a
 * nested JShareMainContentAdapter with that section's child items. Tapping the title bar opens
 * JShareMainListActivity for the section. getView inflates a new row and a new nested adapter on
 * every call and ignores the recycled view, so no state carries over between sections.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.jshare.JShareMainListActivity;
import com.telbera.meshequ.bean.JShareRecomentBean;
import com.telbera.meshequ.view.ListGridExtend.HorizontalListView;

import java.util.List;

/**
 * 共享
 * JSHARE
 */

public class JShareMainAdapter extends BaseAdapter {

  private Context ctx;
  private List<JShareRecomentBean> datas;

  /**
   * With a null list, ctx and datas stay null and getCount reports zero rows.
   */
  public JShareMainAdapter(Context ctx, List<JShareRecomentBean> data) {
    if (data != null) {
      this.ctx = ctx;
      this.datas = data;
    }
  }


  @Override
  public int getCount() {
    return datas == null ? 0 : datas.size();
  }

  @Override
  public Object getItem(int position) {
    return datas == null ? null : datas.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int pos, View view, ViewGroup parent) {

     Holder mHolder;

    // The passed-in view is overwritten rather than reused, so the Holder and tag set below are
    // not read back anywhere in this class.
    view = View.inflate(ctx, R.layout.item_jshare_main_hot, null);
    mHolder = new Holder();
    mHolder.ll_item_jshare_title = view.findViewById(R.id.ll_item_jshare_title);
    mHolder.tv_item_jshare_title = view.findViewById(R.id.tv_item_jshare_title);
    mHolder.tv_item_jshare_title_sub = view.findViewById(R.id.tv_item_jshare_title_sub);
    mHolder.hlv_item_jshare_content = view.findViewById(R.id.hlv_item_jshare_content);
    view.setTag(mHolder);

    mHolder.tv_item_jshare_title.setText(datas.get(pos).title+"");
    mHolder.tv_item_jshare_title_sub.setText(datas.get(pos).content+"");

    //填充数据
    JShareMainContentAdapter adapter = new JShareMainContentAdapter(ctx,datas.get(pos).childServiceList,datas.get(pos).getShareType(),datas.get(pos).title);
    // The section's share type and title are passed down so that the strip's "more" tile opens the
    // same list as this title bar.
    mHolder.hlv_item_jshare_content.setAdapter(adapter);

    mHolder.ll_item_jshare_title.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intentAct = new Intent(ctx, JShareMainListActivity.class);
        // Uses the same extra keys as the "more" tile in JShareMainContentAdapter, so both entry
        // points open the list the same way.
        intentAct.putExtra("shareType", datas.get(pos).getShareType());
        intentAct.putExtra("shareTitle", datas.get(pos).title);
        ctx.startActivity(intentAct);
      }
    });


    return view;
  }

  class Holder {
    HorizontalListView hlv_item_jshare_content;
    TextView tv_item_jshare_title;
    TextView tv_item_jshare_title_sub;
    RelativeLayout ll_item_jshare_title;
  }

}
