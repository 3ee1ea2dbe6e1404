// Stand-in for the photo viewer module's ImagePagerActivity: pages through image addresses
// (network or local), loaded with Glide, starting at the given index, with an "n/total" label.
package com.example.photoview.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImagePagerActivity extends Activity {

    private static final String EXTRA_INDEX = "image_index";
    private static final String EXTRA_URLS = "image_urls";
    private static final String EXTRA_PLACEHOLDER = "image_placeholder";

    private List<String> urls;
    private TextView indicator;

    public static void launche(Context context, int startIndex, List<String> urls) {
        launche(context, startIndex, urls, 0);
    }

    public static void launche(Context context, int startIndex, List<String> urls, int placeholderRes) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(EXTRA_INDEX, startIndex);
        intent.putStringArrayListExtra(EXTRA_URLS, urls == null ? new ArrayList<String>() : new ArrayList<>(urls));
        intent.putExtra(EXTRA_PLACEHOLDER, placeholderRes);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        if (urls == null) {
            urls = new ArrayList<>();
        }
        final int placeholder = getIntent().getIntExtra(EXTRA_PLACEHOLDER, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                RequestOptions options = new RequestOptions();
                if (placeholder != 0) {
                    options = options.placeholder(placeholder).error(placeholder);
                }
                Glide.with(ImagePagerActivity.this).load(urls.get(position)).apply(options).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(pager);
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        setContentView(root);

        int start = getIntent().getIntExtra(EXTRA_INDEX, 0);
        if (start > 0 && start < urls.size()) {
            pager.setCurrentItem(start, false);
        }
        updateIndicator(pager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        indicator.setText(urls.isEmpty() ? "" : String.format(Locale.US, "%d/%d", position + 1, urls.size()));
    }
}
