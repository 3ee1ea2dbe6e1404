/*
 * Drives one camera from the life of its preview surface. The surface callbacks open the camera
 * and start the preview when the surface appears, restart the preview when it changes, and release
 * the camera when it goes. capture() reopens the camera if needed and allows one picture at a time
 * through mCapturing. The picture callback writes the JPEG bytes to a new file and then restarts
 * the preview. mCamera and mCapturing are shared by all these paths, and closeCamera resets both.
 */
package com.telbera.meshequ.view.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seldania.xiaome.ui.compound.SurfaceCameraActivity;
import com.telbera.meshequ.util.Tools;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview for the face photo. It opens the front camera (or the first one there is) when
 * its surface appears and shows the preview; capture() takes a JPEG, saves it in the image folder
 * and puts its path in SurfaceCameraActivity.imagePath; closeCamera() releases the camera.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraSurfaceView";
    /**
     * Null while no camera is open or opening failed; each method that uses it checks it first.
     */
    private Camera mCamera;
    private boolean mCapturing;

    public CameraSurfaceView(Context context) {
        super(context);
        // Both constructors register the callbacks, so the surface's life drives the camera.
        getHolder().addCallback(this);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    private void openCamera() {
        // If a camera is already open it is kept, rather than opening a second one.
        if (mCamera != null) {
            return;
        }
        try {
            // Stays 0 when no camera faces the front, so the first camera is used.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }
            mCamera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "camera unavailable", e);
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
        if (mCamera != null) {
            try {
                // Turns the preview a quarter turn clockwise.
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "preview failed", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            try {
                // The preview is stopped before the display is set again for the changed surface.
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "preview restart failed", e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    /** Takes a picture; when it is saved its path is put in SurfaceCameraActivity.imagePath. */
    public void capture() {
        if (mCamera == null) {
            openCamera();
        }
        // A second capture while one is still pending is ignored.
        if (mCamera == null || mCapturing) {
            return;
        }
        mCapturing = true;
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // Cleared first, so a failed save still allows the next capture.
                    mCapturing = false;
                    if (data != null && data.length > 0) {
                        // The timestamp in the name gives each picture its own file.
                        String path = Tools.createImagePath("face_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(path);
                            out.write(data);
                            // The path is published only after the bytes have been written.
                            SurfaceCameraActivity.imagePath = path;
                        } catch (IOException e) {
                            Log.e(TAG, "saving picture failed", e);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                    try {
                        // The preview stops after a picture is taken, so it is started again; an
                        // error here is ignored.
                        camera.startPreview();
                    } catch (RuntimeException ignored) {
                    }
                }
            });
        } catch (RuntimeException e) {
            // takePicture threw, so no callback will come to clear the flag.
            mCapturing = false;
            Log.e(TAG, "takePicture failed", e);
        }
    }

    /** True from capture() until the picture taken is handed back (saved or not). */
    public boolean isCapturing() {
        return mCapturing;
    }

    /** Stops the preview and releases the camera. */
    public void closeCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            mCamera.release();
            mCamera = null;
        }
        // Reset even when no camera is open, so a capture pending at close does not block the next
        // one.
        mCapturing = false;
    }
}
