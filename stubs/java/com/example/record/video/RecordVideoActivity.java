// Stand-in for the video recorder module's RecordVideoActivity: records with the camera app or picks
// a video from the app's external Movies folder; the path comes back in the "videoPath" extra.
package com.example.record.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class RecordVideoActivity extends Activity {

    private static final int REQUEST_RECORD = 100;

    private final List<File> videos = new ArrayList<>();
    private File recordFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        videos.addAll(findVideos(getExternalFilesDir(Environment.DIRECTORY_MOVIES)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView cancel = new TextView(this);
        cancel.setText("取消");
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView record = new TextView(this);
        record.setText("录制视频");
        record.setPadding(pad, pad, pad, pad);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        bar.addView(cancel);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(record);
        root.addView(bar);

        ListView list = new ListView(this);
        List<String> names = new ArrayList<>();
        for (File video : videos) {
            names.add(video.getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWith(videos.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void record() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            Toast.makeText(this, "无法保存视频", Toast.LENGTH_SHORT).show();
            return;
        }
        recordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(recordFile));
        try {
            startActivityForResult(intent, REQUEST_RECORD);
        } catch (RuntimeException e) {
            // No camera app, or file addresses may not leave the app (Android 7 and later).
            Toast.makeText(this, "启动摄像头失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD) {
            if (resultCode == RESULT_OK && recordFile != null && recordFile.length() > 0) {
                finishWith(recordFile);
            } else if (recordFile != null) {
                recordFile.delete();
            }
        }
    }

    private void finishWith(File video) {
        Intent data = new Intent();
        data.putExtra("videoPath", video.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /** Video files in dir, newest first. */
    private static List<File> findVideos(File dir) {
        List<File> found = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return found;
        }
        List<String> extensions = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov");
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
