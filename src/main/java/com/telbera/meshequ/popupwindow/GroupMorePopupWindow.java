/*
 * Builds a group's "more" menu and chooses which actions show from the viewer's role. An owner
 * sees assignment and dissolve; an admin or plain member sees exit, request_admin with
 * role-specific text, and report. All five action buttons share the caller's listener, so it must
 * branch on the clicked view. The cancel button and touches above the view with id top dismiss the
 * popup. line1 is hidden in every role.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.telbera.meshequ.R;

public class GroupMorePopupWindow extends PopupWindow {
    View menuView;
    Button exit;
    View line1;
    Button assignment;
    View line2;
    Button dissolve;
    View line3;
    Button request_admin;
    View line4;
    Button report;
    Button cancel;

    /**
     * is_owner takes precedence over is_admin: when both are true, the owner menu is shown.
     */
    public GroupMorePopupWindow(Context ctx, boolean is_owner, boolean is_admin, OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.popupwindow_group_more, null);

        exit = (Button) menuView.findViewById(R.id.exit);
        line1 = (View) menuView.findViewById(R.id.line1);
        assignment = (Button) menuView.findViewById(R.id.assignment);
        line2 = (View) menuView.findViewById(R.id.line2);
        dissolve = (Button) menuView.findViewById(R.id.dissolve);
        line3 = (View) menuView.findViewById(R.id.line3);
        request_admin = (Button) menuView.findViewById(R.id.request_admin);
        line4 = (View) menuView.findViewById(R.id.line4);
        report = (Button) menuView.findViewById(R.id.report);

        // Buttons are wired before their visibility is set, so the ones hidden below simply
        // receive no taps.
        exit.setOnClickListener(onClickListener);
        assignment.setOnClickListener(onClickListener);
        dissolve.setOnClickListener(onClickListener);
        request_admin.setOnClickListener(onClickListener);
        report.setOnClickListener(onClickListener);

        // Owner case: only assignment, line2 and dissolve remain visible. exit, request_admin and
        // report are hidden, and so are line1, line3 and line4.
        if (is_owner) {
            exit.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            assignment.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            dissolve.setVisibility(View.VISIBLE);
            line3.setVisibility(View.GONE);
            request_admin.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
        } else {
            // The admin and plain-member menus show the same five views and differ only in
            // request_admin's text: "放弃管理群组" for an admin and "申请成为管理员" otherwise. The shared
            // listener therefore cannot tell the two cases apart by view id and must know the role
            // itself.
            if (is_admin) {
                exit.setVisibility(View.VISIBLE);
                line1.setVisibility(View.GONE);
                assignment.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                dissolve.setVisibility(View.GONE);
                line3.setVisibility(View.VISIBLE);
                request_admin.setText("放弃管理群组");
                request_admin.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
                report.setVisibility(View.VISIBLE);
            } else {
                exit.setVisibility(View.VISIBLE);
                line1.setVisibility(View.GONE);
                assignment.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                dissolve.setVisibility(View.GONE);
                line3.setVisibility(View.VISIBLE);
                request_admin.setText("申请成为管理员");
                request_admin.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
                report.setVisibility(View.VISIBLE);
            }
        }

        cancel = (Button) menuView.findViewById(R.id.cancel);
        // Cancel is handled inside the window and never reaches the caller's listener.
        cancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(menuView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        menuView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The touch's Y is compared with the top edge of the view with id top, and touches
                // above it dismiss the menu. Returning true marks every touch that reaches the
                // root as handled.
                int height = menuView.findViewById(R.id.top).getTop();
                int selectedPosition = (int) event.getY();
                if (selectedPosition < height) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
