/*
 * Shows a camera preview with a capture button, then polls the shared static imagePath until it is
 * filled or the camera stops capturing. It then either shows a failure toast or opens
 * FacePersonActivity with the path. A result that comes back for request code 100 has its four
 * extras copied into this activity's own OK result, and the activity finishes, so that data is
 * passed on to whichever activity launched this one.
 */
package com.seldania.xiaome.ui.compound;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.view.cameraview.CameraSurfaceView;

public class SurfaceCameraActivity extends BaseActivity {
    private CameraSurfaceView cameraSurfaceView;
    /**
     * Public and static so it can be written from outside this class. It is emptied before each
     * capture, so if it is still empty once the camera is done, the capture counts as failed.
     */
    public static String imagePath = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_surface_camera);
        titleText("正脸拍照");
        cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.cameraSurfaceView);
        findViewById(R.id.btn_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePath = "";
                cameraSurfaceView.capture();
                // The result is checked after 1000 ms, and again each second while the camera is
                // still saving the picture.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Polling goes on only while the path is empty and the view still reports
                        // capturing. For example, a save that takes 2.5 s is checked at 1 s and 2
                        // s, then succeeds at the 3 s check.
                        if (TextUtils.isEmpty(imagePath) && cameraSurfaceView.isCapturing()) {
                            new Handler().postDelayed(this, 1000);
                        } else if (TextUtils.isEmpty(imagePath)) {
                            showToast("拍照失败，请稍后重试");
                        } else {
                            FacePersonActivity.launche(SurfaceCameraActivity.this, imagePath);
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is RESULT_CANCELED, so a cancelled result skips the pass-through and the super call.
        if (resultCode != 0) {
            switch (requestCode) {
                case 100:
                    String age = data.getStringExtra("age");
                    String gender = data.getStringExtra("gender");
                    String imgUrl = data.getStringExtra("imgUrl");
                    String imgStr = data.getStringExtra("imgStr");
                    Intent intent = new Intent();
                    intent.putExtra("age", age);
                    intent.putExtra("gender", gender);
                    intent.putExtra("imgUrl", imgUrl);
                    intent.putExtra("imgStr", imgStr);
                    // Only the four named extras are forwarded; any other extras in data are
                    // dropped.
                    SurfaceCameraActivity.this.setResult(RESULT_OK, intent);
                    SurfaceCameraActivity.this.finish();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is released when the activity is destroyed, so the preview does not keep
        // holding the device.
        cameraSurfaceView.closeCamera();
    }
}
