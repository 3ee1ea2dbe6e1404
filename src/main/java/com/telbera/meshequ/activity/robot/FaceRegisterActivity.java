/*
 * Registers one face for the robot. Taking or picking a photo goes through FaceDectorActivity's
 * static helpers. onActivityResult keeps the bitmap in facePhoto only when exactly one face is
 * found. register writes facePhoto as a JPEG to getRegisteredFaceFile and then sets the preference
 * flag. FaceDectorActivity checks that same file and flag on resume, so both must be written for a
 * registration to count.
 */
package com.telbera.meshequ.activity.robot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.face.FaceRect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 人脸注册, opened by the robot's "register my face" command. A photo is taken or picked and must
 * hold exactly one face (found with Android's FaceDetector). "注册" keeps that photo in the app's
 * files as the registered face and sets IS_ROBOT_FACE_AUDIT, after which the robot offers face
 * recognition (FaceDectorActivity) instead of registration.
 */
public class FaceRegisterActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageView iv_face_image;
    private TextView tv_face_result;
    private File cameraFile;
    /** The photo with exactly one face, or null while there is none. */
    private Bitmap facePhoto;

    /** Where the registered face is kept. */
    public static File getRegisteredFaceFile(Context context) {
        // The path sits under the app's internal files folder and is the same on every call, which
        // is how FaceDectorActivity finds the picture saved here.
        return new File(context.getFilesDir(), "robot_face.jpg");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_face_register);
        initSwipeBackView();
        titleText("人脸注册");
        iv_face_image = (ImageView) findViewById(R.id.iv_face_image);
        tv_face_result = (TextView) findViewById(R.id.tv_face_result);
        findViewById(R.id.btn_face_camera).setOnClickListener(this);
        findViewById(R.id.btn_face_pick).setOnClickListener(this);
        findViewById(R.id.btn_face_confirm).setOnClickListener(this);
        // This camera file is separate from the detection screen's, so the two screens do not
        // overwrite each other's shots.
        cameraFile = new File(MyConstant.IMAGE_DIR, "face_register_camera.jpg");
        tv_face_result.setText("请拍摄或选择一张只有您本人正脸的照片");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face_camera:
                FaceDectorActivity.takePhoto(this, cameraFile);
                break;
            case R.id.btn_face_pick:
                FaceDectorActivity.pickPhoto(this);
                break;
            case R.id.btn_face_confirm:
                register();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap photo = null;
        if (requestCode == FaceDectorActivity.REQUEST_CAMERA) {
            photo = FaceDectorActivity.loadPhoto(this, null, cameraFile.getAbsolutePath());
        } else if (requestCode == FaceDectorActivity.REQUEST_PICK && data != null) {
            photo = FaceDectorActivity.loadPhoto(this, data.getData(), null);
        }
        // facePhoto is cleared before any check, so a failed or rejected new photo cannot leave an
        // earlier valid one ready to register.
        facePhoto = null;
        if (photo == null) {
            showToast("图片信息无法正常获取！");
            return;
        }
        List<FaceRect> faces = FaceDectorActivity.findFaces(photo);
        if (faces == null) {
            iv_face_image.setImageBitmap(photo);
            tv_face_result.setText("无法进行人脸检测");
            return;
        }
        iv_face_image.setImageBitmap(FaceDectorActivity.markFaces(photo, faces));
        // Only exactly one face qualifies; zero faces and several faces each get their own message
        // and leave facePhoto null.
        if (faces.size() == 1) {
            facePhoto = photo;
            tv_face_result.setText("检测到人脸，点击“注册”完成");
        } else if (faces.size() == 0) {
            tv_face_result.setText("未检测到人脸，请重新拍照");
        } else {
            tv_face_result.setText("检测到多张人脸，请只保留您本人");
        }
    }

    private void register() {
        if (facePhoto == null) {
            showToast("请先拍摄一张有人脸的照片");
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getRegisteredFaceFile(this));
            // What is stored is the scaled, upright bitmap at JPEG quality 90, not the camera's or
            // gallery's original file.
            facePhoto.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            showToast("保存失败，请重试");
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The flag is set only after the write returned without an exception, and then the screen
        // closes.
        PrefereUtil.putBoolean(PrefereUtil.IS_ROBOT_FACE_AUDIT, true);
        showToast("人脸注册成功");
        finish();
    }
}
