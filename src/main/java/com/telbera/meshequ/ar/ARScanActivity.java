package com.telbera.meshequ.ar;

import com.zxing.android.CaptureActivity;
import com.zxing.android.ScanDemoActivity;

/**
 * AR扫一扫. Opened without extras and without waiting for a result (HomeFragment03New,
 * JPlatformManageActivity, RobotMainAdapter). It reads a code from the camera the same way as the
 * QR scanner; a code's video is shown with the robot's shape page (ScanDemoActivity).
 */
public class ARScanActivity extends CaptureActivity {

    @Override
    protected String getScanTitle() {
        return "AR扫一扫";
    }

    @Override
    protected void openVideo(String videoUrl) {
        ScanDemoActivity.launche(this, videoUrl);
    }
}
