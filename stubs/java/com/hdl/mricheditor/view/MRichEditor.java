// Stand-in for the MRichEditor library's editor: text and image blocks, an image button (request
// 12321, answered through insertImg(Intent)), a preview button and createHtmlStr().
package com.hdl.mricheditor.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MRichEditor extends LinearLayout {

    private static final int REQUEST_PICK_IMAGE = 12321;

    private final LinearLayout blocks;
    private final List<String> imgPaths = new ArrayList<>();
    private final TextView previewButton;
    private String serverImgDir;

    public MRichEditor(Context context) {
        this(context, null);
    }

    public MRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout toolbar = new LinearLayout(context);
        TextView imageButton = new TextView(context);
        imageButton.setText("图片");
        imageButton.setPadding(pad, pad, pad, pad);
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        previewButton = new TextView(context);
        previewButton.setText("预览");
        previewButton.setPadding(pad, pad, pad, pad);
        toolbar.addView(imageButton);
        toolbar.addView(previewButton);
        addView(toolbar);

        blocks = new LinearLayout(context);
        blocks.setOrientation(VERTICAL);
        addView(blocks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addTextBlock();
    }

    public void setOnPreviewBtnClickListener(OnClickListener listener) {
        previewButton.setOnClickListener(listener);
    }

    /** The directory address put before each image's file name in the HTML. */
    public void setServerImgDir(String serverImgDir) {
        this.serverImgDir = serverImgDir;
    }

    /** Local paths of the inserted images, in the order they were inserted. */
    public List<String> getImgPath() {
        return new ArrayList<>(imgPaths);
    }

    /** Inserts the image that a picker returned for request 12321. */
    public void insertImg(Intent data) {
        if (data != null && data.getData() != null) {
            insertImg(data.getData());
        }
    }

    /** Inserts the image at uri (a file, or content that is first copied into the cache). */
    public void insertImg(Uri uri) {
        String path = localPath(uri);
        if (path == null) {
            Toast.makeText(getContext(), "无法读取图片", Toast.LENGTH_SHORT).show();
            return;
        }
        imgPaths.add(path);
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setTag(path);
        image.setImageBitmap(decodeScaled(path));
        blocks.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addTextBlock();
    }

    /**
     * Text blocks become paragraphs (HTML-escaped, line breaks kept); image blocks become img
     * tags whose address is the server image directory and the file name (or the local file
     * address while no directory is set).
     */
    public String createHtmlStr() {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < blocks.getChildCount(); i++) {
            View block = blocks.getChildAt(i);
            if (block instanceof EditText) {
                String text = ((EditText) block).getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    html.append("<p>").append(TextUtils.htmlEncode(text).replace("\n", "<br/>")).append("</p>");
                }
            } else if (block.getTag() instanceof String) {
                File file = new File((String) block.getTag());
                String src = serverImgDir == null ? Uri.fromFile(file).toString()
                        : serverImgDir + "/" + file.getName();
                html.append("<img src=\"").append(src).append("\"/>");
            }
        }
        return html.toString();
    }

    /** The image at path, halved until it is at most 1080 pixels wide. */
    private static Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > 1080) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void addTextBlock() {
        EditText text = new EditText(getContext());
        text.setBackground(null);
        text.setHint(blocks.getChildCount() == 0 ? "请输入内容" : null);
        blocks.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void pickImage() {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (RuntimeException e) {
            Toast.makeText(getContext(), "无法打开相册", Toast.LENGTH_SHORT).show();
        }
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private String localPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = getContext().getContentResolver();
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = resolver.query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // no such column: copy the content below
        }
        File copy = new File(getContext().getCacheDir(), "rich_img_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            copy.delete();
            return null;
        }
    }
}
