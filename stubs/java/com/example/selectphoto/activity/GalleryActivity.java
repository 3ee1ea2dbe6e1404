// Stand-in for the photo picker module's GalleryActivity: pages through Bimp.tempSelectBitmap
// from the "ID" extra; "删除" takes the shown photo out of the selection.
package com.example.selectphoto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.selectphoto.util.Bimp;

import java.util.Locale;

public class GalleryActivity extends Activity {

    private ViewPager pager;
    private TextView index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        index = new TextView(this);
        index.setGravity(Gravity.CENTER);
        TextView delete = new TextView(this);
        delete.setText("删除");
        delete.setPadding(pad, pad, pad, pad);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        bar.addView(back);
        bar.addView(index, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(delete);
        root.addView(bar);

        pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Bimp.tempSelectBitmap.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(GalleryActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        int start = getIntent().getIntExtra("ID", 0);
        if (start >= 0 && start < Bimp.tempSelectBitmap.size()) {
            pager.setCurrentItem(start, false);
        }
        updateIndex();
    }

    private void deleteCurrent() {
        int current = pager.getCurrentItem();
        if (current < 0 || current >= Bimp.tempSelectBitmap.size()) {
            return;
        }
        Bimp.tempSelectBitmap.remove(current);
        Bimp.max = Math.min(Bimp.max, Bimp.tempSelectBitmap.size());
        if (Bimp.tempSelectBitmap.isEmpty()) {
            finish();
            return;
        }
        pager.getAdapter().notifyDataSetChanged();
        updateIndex();
    }

    private void updateIndex() {
        index.setText(String.format(Locale.US, "%d/%d", pager.getCurrentItem() + 1,
                Bimp.tempSelectBitmap.size()));
    }
}
