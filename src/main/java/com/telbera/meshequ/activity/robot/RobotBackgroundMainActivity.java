/*
 * Reuses the background picker of CreateBackgroundActivity and only retitles it, unless the
 * intent's firstLogon flag is true. In that case the right-hand title button no longer saves.
 * Instead, returnSelected reads the chosen cell straight from the parent's list and adapter, and
 * the screen closes with that cell's path as its result.
 */
package com.telbera.meshequ.activity.robot;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.seldania.xiaome.adapter.BackgroundImageAdapter;
import com.seldania.xiaome.bean.BackgroundImageBean;
import com.seldania.xiaome.ui.create.CreateBackgroundActivity;
import com.telbera.meshequ.R;

/**
 * 成长背景: choosing the home background. The gallery list, the own-photo upload and the saving
 * are those of CreateBackgroundActivity. Started with the extra "firstLogon" (first-run
 * registration), nothing is saved here: "确定" hands the chosen picture's path back as the result
 * extra "backgroundUrl" (RESULT_OK), and the registration screen sends it with the account.
 */
public class RobotBackgroundMainActivity extends CreateBackgroundActivity {

    private boolean firstLogon = false;

    @Override
    protected void initView() {
        // This must run first: it builds the parent's list and sets the save listener that the
        // firstLogon branch then replaces. In the other order the parent's listener would win.
        super.initView();
        // A missing extra reads as false, so an ordinary open keeps the parent's save behaviour.
        firstLogon = getIntent().getBooleanExtra("firstLogon", false);
        titleText("成长背景");
        if (firstLogon) {
            // Replaces the listener of the save button that CreateBackgroundActivity set.
            setRightText("确定").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnSelected();
                }
            });
        }
    }

    private void returnSelected() {
        // Looked up by the id the parent's layout uses. A null view or adapter falls through to
        // the toast below.
        ListView listView = (ListView) findViewById(R.id.listview_data_layout);
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        // The list may be wrapped (headers or footers); the gallery adapter is the wrapped one.
        if (adapter instanceof android.widget.WrapperListAdapter) {
            adapter = ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof BackgroundImageAdapter)) {
            showToast("请选择一个图片");
            return;
        }
        BackgroundImageAdapter imageAdapter = (BackgroundImageAdapter) adapter;
        // currentSelect is the adapter's own record of the tapped cell. It is only read here, not
        // reset.
        int select = imageAdapter.currentSelect;
        // The last cell of the adapter is the "add" cell, which has no item.
        if (select < 0 || select >= imageAdapter.getCount() - 1) {
            showToast("请选择一个图片");
            return;
        }
        // Example: with 5 gallery items getCount is 6, so select 0 to 4 reaches here and 5, the
        // add cell, was refused above.
        BackgroundImageBean bean = (BackgroundImageBean) imageAdapter.getItem(select);
        // A bean with an empty galleryUserPath has nothing to hand back, so it is refused like no
        // selection at all.
        if (bean == null || TextUtils.isEmpty(bean.galleryUserPath)) {
            showToast("请选择一个图片");
            return;
        }
        Intent data = new Intent();
        // The path goes back exactly as stored on the bean, with no host added.
        data.putExtra("backgroundUrl", bean.galleryUserPath);
        setResult(RESULT_OK, data);
        finish();
    }
}
