// Stand-in for the photo picker module's AlbumActivity: ticks image files of the app's external
// Pictures folder and adds them to Bimp.tempSelectBitmap, up to PublicWay.num in all.
package com.example.selectphoto.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.selectphoto.util.Bimp;
import com.example.selectphoto.util.ImageItem;
import com.example.selectphoto.util.PublicWay;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AlbumActivity extends Activity {

    private final List<File> images = new ArrayList<>();
    private final Set<File> checked = new LinkedHashSet<>();
    private TextView done;
    private int pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        images.addAll(findImages(getExternalFilesDir(Environment.DIRECTORY_PICTURES)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barButton("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        done = barButton("");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCheckedAndFinish();
            }
        });
        bar.addView(cancel);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(done);
        root.addView(bar);

        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<File>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(getItem(position));
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
                ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (images.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有图片");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);
        updateDone();
    }

    private int room() {
        return Math.max(0, PublicWay.num - Bimp.tempSelectBitmap.size());
    }

    private void toggle(File file) {
        if (checked.contains(file)) {
            checked.remove(file);
        } else if (checked.size() < room()) {
            checked.add(file);
        } else {
            Toast.makeText(this, "最多选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
        }
        updateDone();
    }

    private void updateDone() {
        done.setText(String.format(Locale.US, "完成(%d/%d)",
                Bimp.tempSelectBitmap.size() + checked.size(), PublicWay.num));
    }

    private void addCheckedAndFinish() {
        long id = System.currentTimeMillis();
        for (File file : checked) {
            try {
                Bitmap bitmap = Bimp.revitionImageSize(file.getAbsolutePath());
                ImageItem item = new ImageItem();
                item.setImageId(String.valueOf(id++));
                item.setImagePath(file.getAbsolutePath());
                item.setBitmap(bitmap);
                Bimp.tempSelectBitmap.add(item);
            } catch (IOException e) {
                Toast.makeText(this, "无法读取 " + file.getName(), Toast.LENGTH_SHORT).show();
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    private View row(File file) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        ImageView thumb = new ImageView(this);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setImageBitmap(thumbnail(file, pad * 5));
        TextView name = new TextView(this);
        name.setText(file.getName());
        name.setPadding(pad, 0, pad, 0);
        CheckBox box = new CheckBox(this);
        box.setChecked(checked.contains(file));
        box.setClickable(false);
        box.setFocusable(false);
        row.addView(thumb, new LinearLayout.LayoutParams(pad * 5, pad * 5));
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(box);
        return row;
    }

    private TextView barButton(String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    static Bitmap thumbnail(File file, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** Image files in dir, newest first. */
    static List<File> findImages(File dir) {
        List<File> found = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return found;
        }
        List<String> extensions = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            int dot = name.lastIndexOf('.');
            if (file.isFile() && dot >= 0 && extensions.contains(name.substring(dot + 1))) {
                found.add(file);
            }
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return found;
    }
}
