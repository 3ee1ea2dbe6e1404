/*
 * Offers a camera or gallery pick and reports it through SelectInterface. onCreate inflates the
 * layout and wires three views: the camera and gallery buttons each call their callback before
 * dismissing, while tapping the empty null_view area only dismisses, so no callback fires on that
 * path.
 */
package com.telbera.meshequ.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telbera.meshequ.R;

public class SelectPicDialog extends BaseDialog {

    /**
     * Must be non-null by the time either button is tapped, since both click handlers call it
     * without a check.
     */
    private SelectInterface mInterface;

    public SelectPicDialog(Context context, SelectInterface mInterface) {
        super(context, R.style.MyDialogStyle);
        this.mInterface=mInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_pic);

        setFullScreenAndLayoutBottom();

        findViewById(R.id.null_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               dismiss();
            }});

        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInterface.cameraClick();
               dismiss();
            }});

        findViewById(R.id.btn_gallary).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInterface.gallaryClick();
               dismiss();
            }});
    }

    public interface SelectInterface {
        void cameraClick();
        void gallaryClick();
    }
}
