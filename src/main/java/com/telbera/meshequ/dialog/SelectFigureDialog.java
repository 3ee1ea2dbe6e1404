/*
 * Presents a choice between camera, gallery and, when requested, a compound option, reporting the
 * pick through SelectInterface. The constructor stores the listener and the showCompound flag, and
 * onCreate applies that flag, so it is fixed once the dialog has been created. Each choice button
 * calls its callback and then dismisses; the empty area and the cancel button dismiss without
 * calling anything.
 */
package com.telbera.meshequ.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telbera.meshequ.R;

public class SelectFigureDialog extends BaseDialog {

    private SelectInterface mInterface;
    /**
     * Read only in onCreate; both branches set visibility explicitly, so the layout's default for
     * btn_compound does not matter.
     */
    private boolean showCompound;

    public SelectFigureDialog(Context context,SelectInterface mInterface,boolean showCompound) {
        super(context, R.style.MyDialogStyle);
        this.mInterface=mInterface;
        this.showCompound=showCompound;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_figure);

        setFullScreenAndLayoutBottom();
        if(showCompound){
            findViewById(R.id.btn_compound).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.btn_compound).setVisibility(View.GONE);
        }

        findViewById(R.id.null_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               dismiss();
            }});

        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing; a null listener would throw here.
                mInterface.cameraClick();
               dismiss();
            }});

        findViewById(R.id.btn_gallary).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInterface.gallaryClick();
                dismiss();
            }});

        findViewById(R.id.btn_compound).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInterface.compoundClick();
                dismiss();
            }});

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }});
    }

    public interface SelectInterface {
        void cameraClick();
        void gallaryClick();
        void compoundClick();
    }
}
