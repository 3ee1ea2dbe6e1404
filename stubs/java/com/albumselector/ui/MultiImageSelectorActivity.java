// Stand-in for the album selector module's MultiImageSelectorActivity: picks image files of the
// app's external Pictures folder and returns their paths in "select_result".
package com.albumselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Extras in: "select_count_mode" (0 one image, 1 several), "max_select_count", "show_camera" (a
 * first row that takes a photo with the camera app into that folder).
 */
public class MultiImageSelectorActivity extends Activity {

    private static final String EXTRA_MODE = "select_count_mode";
    private static final String EXTRA_MAX = "max_select_count";
    private static final String EXTRA_SHOW_CAMERA = "show_camera";
    private static final String EXTRA_RESULT = "select_result";
    private static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    private final List<File> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean multi;
    private boolean showCamera;
    private int maxCount;
    private File cameraFile;
    private TextView done;
    private int pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multi = getIntent().getIntExtra(EXTRA_MODE, MODE_MULTI) == MODE_MULTI;
        maxCount = getIntent().getIntExtra(EXTRA_MAX, 9);
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        // Only image files directly in the app's own external Pictures folder are listed, newest
        // first, unlike the library, which queries the device's whole image media store.
        images.addAll(findImages(picturesDir()));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barButton("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        done = barButton("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    finishWith(selected);
                }
            }
        });
        done.setVisibility(multi ? View.VISIBLE : View.GONE);
        bar.addView(cancel);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(done);
        root.addView(bar);

        // Rows form a plain one-column list of thumbnails and file names built in code, unlike the
        // library's image grid with a folder chooser.
        final ListView list = new ListView(this);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size() + (showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return showCamera && position == 0 ? cameraRow() : imageRow(images.get(position - offset()));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    takePhoto();
                    return;
                }
                String path = images.get(position - offset()).getAbsolutePath();
                if (!multi) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(path);
                    finishWith(one);
                    return;
                }
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                } else {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片",
                            Toast.LENGTH_SHORT).show();
                }
                updateDone();
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
                ArrayList<String> result = new ArrayList<>(selected);
                if (result.size() >= maxCount) {
                    result.remove(result.size() - 1);
                }
                result.add(cameraFile.getAbsolutePath());
                finishWith(result);
            } else if (cameraFile != null) {
                cameraFile.delete();
            }
        }
    }

    private int offset() {
        return showCamera ? 1 : 0;
    }

    private void takePhoto() {
        File dir = picturesDir();
        if (dir == null) {
            Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            // No camera app, or file addresses may not leave the app (Android 7 and later).
            Toast.makeText(this, "无法启动相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateDone() {
        done.setText(String.format(Locale.US, "完成(%d/%d)", selected.size(), maxCount));
        done.setEnabled(!selected.isEmpty());
    }

    private File picturesDir() {
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    private View cameraRow() {
        TextView row = new TextView(this);
        row.setText("拍摄照片");
        row.setPadding(pad, pad * 2, pad, pad * 2);
        return row;
    }

    private View imageRow(File file) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        ImageView thumb = new ImageView(this);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setImageBitmap(thumbnail(file, pad * 5));
        TextView name = new TextView(this);
        name.setText(file.getName());
        name.setPadding(pad, 0, pad, 0);
        row.addView(thumb, new LinearLayout.LayoutParams(pad * 5, pad * 5));
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (multi) {
            CheckBox box = new CheckBox(this);
            box.setChecked(selected.contains(file.getAbsolutePath()));
            box.setClickable(false);
            box.setFocusable(false);
            row.addView(box);
        }
        return row;
    }

    private TextView barButton(String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    private static Bitmap thumbnail(File file, int size) {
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
    private static List<File> findImages(File dir) {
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
