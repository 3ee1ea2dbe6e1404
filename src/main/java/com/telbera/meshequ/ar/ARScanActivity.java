package com.telbera.meshequ.ar;

import com.zxing.android.CaptureActivity;

/**
 * AR扫一扫. Opened without extras and without waiting for a result (HomeFragment03New,
 * JPlatformManageActivity, RobotMainAdapter). It reads a code from a picture the same way as the
 * QR scanner and opens the matching scan-result screen; only the title differs.
 */
public class ARScanActivity extends CaptureActivity {

    @Override
    protected String getScanTitle() {
        return "AR扫一扫";
    }
}
