/*
 * Runs the host's side of a live room. onCreate wires the start and close buttons and asks for the
 * camera permission, and the SurfaceHolder callbacks open and release the camera as the preview
 * surface appears and goes away. Tapping start runs startLive, which checks the device, the
 * network and the login before joining the chat room. Only a successful join sets isLiving, shows
 * the room views and starts the repeating audience count in refreshUserNum. onResume and onStop
 * attach and detach the message listener, and onDestroy leaves the room and frees the camera.
 */
package com.easemob.livedemo.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.easemob.livedemo.utils.Utils;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseUI;
import com.telbera.meshequ.R;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.LogUtil;

import java.io.IOException;

/**
 * The host's live screen, opened for the owner of a live room. It shows the front camera and,
 * once "开始直播" is tapped, joins the room's chat (liveRoomId) as the host: the audience, their
 * messages and gifts appear over the picture, and the audience count is refreshed every
 * everyRefreshTime seconds. Closing asks first while live, then leaves the room.
 *
 * The publish address comes in the extra "pub_url" ("URL:" + address) and is kept in publishUrl.
 * Sending the camera picture to it needs a stream pusher, which the app does not include, so this
 * screen only previews the camera.
 */
public class StartLiveActivity extends LiveBaseActivity implements SurfaceHolder.Callback {

    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 51;

    private SurfaceView cameraPreview;
    private View btnStartLive;
    /**
     * Held open only while the surface exists; releaseCamera sets it back to null, which is how
     * openCamera knows it may open the camera again.
     */
    private Camera camera;
    /**
     * True only between surfaceCreated and surfaceDestroyed; openCamera does nothing while it is
     * false, because the preview needs a live surface to draw on.
     */
    private boolean surfaceReady = false;
    /**
     * Becomes true after a successful join and stays true until the screen ends; it blocks a
     * second startLive and makes back or close ask before finishing.
     */
    private boolean isLiving = false;
    /** The stream's publish address, without the "URL:" prefix. */
    protected String publishUrl;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_start_live);
        String pubUrl = getIntent().getStringExtra("pub_url");
        // Example: "URL:abc" becomes "abc". A value without the prefix is kept as it is, and a
        // missing extra leaves publishUrl null.
        publishUrl = pubUrl != null && pubUrl.startsWith("URL:") ? pubUrl.substring(4) : pubUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "publish url: " + publishUrl);
        tv_userid.setVisibility(View.VISIBLE);
        tv_chat_tips.setText("和观众说点什么");

        cameraPreview = (SurfaceView) findViewById(R.id.camera_preview_view);
        // Registering the callback now means surfaceCreated calls openCamera once the view is laid
        // out.
        cameraPreview.getHolder().addCallback(this);
        btnStartLive = findViewById(R.id.btn_start_live);
        btnStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLive();
            }
        });
        findViewById(R.id.img_bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without the permission the request is made here and the camera opens from
        // onRequestPermissionsResult; with it, surfaceCreated opens the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the pop and the listener removal in onStop, so messages are only handled
        // while the screen is in the foreground.
        EaseUI.getInstance().pushActivity(this);
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        // isMessageListInited guards messageView, which is not ready before the message list has
        // been set up.
        if (isMessageListInited) {
            messageView.refresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        EaseUI.getInstance().popActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving here covers both a confirmed close and a plain back press before going live; the
        // camera is released last.
        EMClient.getInstance().chatroomManager().leaveChatRoom(chatroomId);
        if (chatRoomChangeListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(chatRoomChangeListener);
        }
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        // Before going live there is nothing to end, so back closes at once. Once live, finish()
        // runs only on the dialog's OK, and cancel keeps the screen open.
        if (!isLiving) {
            super.onBackPressed();
            return;
        }
        new TipDialog(this, new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                finish();
            }

            @Override
            public void cancelClick() {
            }
        }).setTip("确定结束直播吗？").show();
    }

    /** Joins the room as the host; on success the room's views come alive. */
    private void startLive() {
        // A tap while already live does nothing. Each check below stops early with a toast and
        // leaves the button enabled.
        if (isLiving) {
            return;
        }
        if (!Utils.isLiveStreamingAvailable()) {
            showToast("当前设备不支持直播");
            return;
        }
        if (!Utils.isNetworkAvailable(this)) {
            showToast(R.string.toast_connect_fail);
            return;
        }
        if (EMClient.getInstance().getCurrentUser() == null) {
            showToast("请先登录");
            return;
        }
        // Disabled while the join is pending so further taps cannot start a second join; onError
        // enables it again and success hides it.
        btnStartLive.setEnabled(false);
        EMClient.getInstance().chatroomManager().joinChatRoom(chatroomId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom emChatRoom) {
                // Assigned on the callback's thread before the UI work is posted, so the room is
                // set by the time the posted code runs.
                chatroom = emChatRoom;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The join may finish after the user has already left; in that case the
                        // room views are not shown and no timer starts.
                        if (isFinishing()) {
                            return;
                        }
                        isLiving = true;
                        btnStartLive.setVisibility(View.GONE);
                        tv_flag.setVisibility(View.VISIBLE);
                        showMemberListInit();
                        refreshUserNum();
                    }
                });
                // Runs on the callback thread, outside the posted runnable.
                onMessageListInit();
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnStartLive.setEnabled(true);
                        showToast("进入直播间失败：" + message);
                    }
                });
            }
        });
    }

    /** Counts the audience again every everyRefreshTime seconds while the screen is open. */
    private void refreshUserNum() {
        // Each round loads the count once, then arms a one-shot timer whose onFinish calls this
        // method again, so the count repeats every everyRefreshTime seconds; for example, a value
        // of 10 gives a 10000 ms timer.
        loadChatRoomUserAuto();
        // Cancelling first keeps only one timer alive if this method is entered again.
        if (addUserTimer != null) {
            addUserTimer.cancel();
        }
        addUserTimer = new android.os.CountDownTimer(everyRefreshTime * 1000L, everyRefreshTime * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Ends the chain once the activity is finishing.
                if (!isFinishing()) {
                    refreshUserNum();
                }
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults means the request was interrupted, and it is treated as
            // refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showToast("你没有授予照相机权限，无法预览画面");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    /** Starts the preview of the front camera (or the first one) once the surface and permission are there. */
    private void openCamera() {
        // Three gates: no camera already open, a live surface, and the permission. This method is
        // called from both surfaceCreated and the permission result, and only the later of the two
        // calls gets past.
        if (camera != null || !surfaceReady
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Example: with a back camera at 0 and a front camera at 1, cameraId becomes 1; with
            // no front camera it stays 0.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            // Turns the preview by 90 degrees for portrait display.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(cameraPreview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            // releaseCamera leaves camera null, so a later surfaceCreated can try again.
            releaseCamera();
        } catch (RuntimeException e) {
            // No camera, or it is in use by another app.
            e.printStackTrace();
            releaseCamera();
            showToast("无法打开相机");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // stopPreview can throw if the preview never started; release still runs, so the
            // camera is freed either way.
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }
}
