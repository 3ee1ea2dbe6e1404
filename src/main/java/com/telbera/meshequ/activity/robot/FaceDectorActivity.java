/*
 * Detects faces in one photo at a time. On every resume it checks that a face is registered, and
 * if not a dialog offers registration or closes the screen. The buttons start the camera or the
 * gallery. onActivityResult loads the returned picture with loadPhoto, runs findFaces, and shows
 * the framed copy from markFaces with the face count. The helpers and request codes are
 * package-visible, so FaceRegisterActivity runs through the same load, detect and frame steps.
 */
package com.telbera.meshequ.activity.robot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.face.FaceRect;
import com.telbera.meshequ.util.face.FaceUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 人脸识别, opened by the robot's "face recognition" command. A photo is taken or picked, the
 * faces in it are found with Android's FaceDetector and framed, and their number is shown next to
 * the face registered in FaceRegisterActivity. Without a registered face the user is first asked
 * to register one.
 *
 * The static helpers (loading a photo upright, finding and framing faces) are shared with
 * FaceRegisterActivity.
 */
public class FaceDectorActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * FaceRegisterActivity starts the same intents through the shared helpers, so it tells camera
     * and gallery results apart with these same codes.
     */
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_PICK = 2;
    /** Photos are scaled down to at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 1024;
    /**
     * Upper limit on faces FaceDetector reports; a photo with more still gives at most this many
     * boxes.
     */
    private static final int MAX_FACES = 5;

    private ImageView iv_face_registered;
    private ImageView iv_face_image;
    private TextView tv_face_result;
    /**
     * A fixed file that the camera writes into, overwritten on every shot.
     */
    private File cameraFile;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_face_dector);
        initSwipeBackView();
        titleText("人脸识别");
        iv_face_registered = (ImageView) findViewById(R.id.iv_face_registered);
        iv_face_image = (ImageView) findViewById(R.id.iv_face_image);
        tv_face_result = (TextView) findViewById(R.id.tv_face_result);
        findViewById(R.id.btn_face_camera).setOnClickListener(this);
        findViewById(R.id.btn_face_pick).setOnClickListener(this);
        cameraFile = new File(MyConstant.IMAGE_DIR, "face_dector_camera.jpg");
        tv_face_result.setText("请拍摄或选择一张照片");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from FaceRegisterActivity after a successful
        // registration shows the new face without a dialog.
        showRegisteredFace();
    }

    private void showRegisteredFace() {
        File faceFile = FaceRegisterActivity.getRegisteredFaceFile(this);
        // Both the preference flag and the file must be present; either one alone counts as
        // unregistered.
        if (PrefereUtil.getBoolean(PrefereUtil.IS_ROBOT_FACE_AUDIT, false) && faceFile.exists()) {
            iv_face_registered.setImageBitmap(BitmapFactory.decodeFile(faceFile.getAbsolutePath()));
        } else {
            iv_face_registered.setImageDrawable(null);
            askToRegister();
        }
    }

    private void askToRegister() {
        // No dialog is shown on an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        new TipDialog(this, new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                openActivity(FaceRegisterActivity.class);
            }

            @Override
            public void cancelClick() {
                // Cancelling closes this screen as well.
                finish();
            }
        }).setTip("您还未添加面部注册，请先注册面部图像").show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face_camera:
                takePhoto(this, cameraFile);
                break;
            case R.id.btn_face_pick:
                pickPhoto(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns here with nothing changed.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap photo = null;
        if (requestCode == REQUEST_CAMERA) {
            // Camera photos are read by file path and so get the EXIF rotation; picked ones come
            // by URI with no path and are not rotated.
            photo = loadPhoto(this, null, cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_PICK && data != null) {
            photo = loadPhoto(this, data.getData(), null);
        }
        if (photo == null) {
            showToast("图片信息无法正常获取！");
            return;
        }
        List<FaceRect> faces = findFaces(photo);
        // Null means the detector could not run, unlike an empty list; the plain photo is shown
        // without frames.
        if (faces == null) {
            iv_face_image.setImageBitmap(photo);
            tv_face_result.setText("无法进行人脸检测");
            return;
        }
        iv_face_image.setImageBitmap(markFaces(photo, faces));
        if (faces.size() == 0) {
            tv_face_result.setText("未检测到人脸，请重新拍照");
        } else {
            tv_face_result.setText("检测到 " + faces.size() + " 张人脸");
        }
    }

    /** Opens the camera, which writes the photo to file. */
    static void takePhoto(Activity activity, File file) {
        // The parent folder is created first so the camera has a place to write the file.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Tools.getUriFromFile(file));
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            // No camera app, or the file URI is refused.
            android.widget.Toast.makeText(activity, "无法打开相机", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the gallery to pick one picture. */
    static void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            android.widget.Toast.makeText(activity, "无法打开相册", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the picture at uri (or at filePath), scaled down to at most MAX_SIDE pixels and
     * turned upright by its EXIF orientation when a file path is known. Null when it cannot be
     * read.
     */
    static Bitmap loadPhoto(Context context, Uri uri, String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass decodes only the size into outWidth and outHeight, with no pixels
            // allocated.
            options.inJustDecodeBounds = true;
            decode(context, uri, filePath, options);
            int longer = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            // inSampleSize doubles until the longer side fits MAX_SIDE. Example: 4000 gives
            // 4000/1, then 4000/2 = 2000, then 4000/4 = 1000, so the sample size is 4. If the size
            // could not be read, longer is not positive and the sample size stays 1.
            while (longer / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(context, uri, filePath, options);
            // Only a file path can be checked for EXIF rotation, so URI pictures are returned as
            // decoded.
            if (bitmap != null && filePath != null) {
                int degree = FaceUtil.readPictureDegree(filePath);
                if (degree != 0) {
                    bitmap = FaceUtil.rotateImage(degree, bitmap);
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, String filePath, BitmapFactory.Options options) throws Exception {
        // A file path wins over the uri when both are given.
        if (filePath != null) {
            return BitmapFactory.decodeFile(filePath, options);
        }
        if (uri == null) {
            return null;
        }
        // Each call opens its own stream, so the URI is opened once for the bounds pass and once
        // for the pixels; finally closes it whether decoding returns or throws.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The faces in the picture, found by Android's FaceDetector: for each, a box around the face
     * worked out from the point between the eyes and the eye distance, the confidence as score and
     * that point. Null when the detector cannot run on this device.
     */
    static List<FaceRect> findFaces(Bitmap photo) {
        try {
            // The detector needs an RGB_565 bitmap of even width.
            int width = photo.getWidth() - (photo.getWidth() % 2);
            int height = photo.getHeight();
            if (width <= 0 || height <= 0) {
                return new ArrayList<FaceRect>();
            }
            // The photo is drawn at 0,0 onto the even-width copy, so an odd-width photo loses its
            // last column. Example: a width of 1001 becomes 1000.
            Bitmap rgb565 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            new Canvas(rgb565).drawBitmap(photo, 0, 0, null);
            FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
            // count is how many entries of found were filled, at most MAX_FACES.
            int count = new FaceDetector(width, height, MAX_FACES).findFaces(rgb565, found);
            List<FaceRect> faces = new ArrayList<FaceRect>();
            PointF mid = new PointF();
            for (int i = 0; i < count; i++) {
                FaceDetector.Face face = found[i];
                if (face == null) {
                    continue;
                }
                face.getMidPoint(mid);
                float eyes = face.eyesDistance();
                FaceRect rect = new FaceRect();
                rect.score = face.confidence();
                rect.point = new Point[]{new Point((int) mid.x, (int) mid.y)};
                rect.raw_point = rect.point;
                // The box reaches one eye distance left, right and above the mid-point and 1.5 eye
                // distances below it. Example: mid (200,150) with eyes 40 gives left 160, top 110,
                // right 240 and bottom 210.
                rect.bound.set((int) (mid.x - eyes), (int) (mid.y - eyes), (int) (mid.x + eyes), (int) (mid.y + eyes * 1.5f));
                rect.raw_bound.set(rect.bound);
                faces.add(rect);
            }
            return faces;
        } catch (Throwable e) {
            // The detector is native code; without it there is no detection.
            e.printStackTrace();
            return null;
        }
    }

    /** A copy of the photo with a frame drawn round each face. */
    static Bitmap markFaces(Bitmap photo, List<FaceRect> faces) {
        // Drawing needs a mutable bitmap, so an ARGB_8888 copy is made and the caller's bitmap
        // stays unmarked; if the copy fails, the unmarked photo is returned.
        Bitmap marked = photo.copy(Bitmap.Config.ARGB_8888, true);
        if (marked == null) {
            return photo;
        }
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke grows with the width and is never under 2. Example: a width of 1000 gives
        // 1000/200 = 5.
        paint.setStrokeWidth(Math.max(2, photo.getWidth() / 200));
        for (FaceRect face : faces) {
            canvas.drawRect(face.bound, paint);
        }
        return marked;
    }
}
