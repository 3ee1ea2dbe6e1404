/*
 * Settings screen that shows whether a gesture password is set and opens the edit or verify
 * screens. Each onResume reloads "drawKey" from the per-user file, so the checkbox and the modify
 * row reflect changes made by the screens it launched. Tapping the checkbox only starts another
 * activity. Its checked state is reset from storage when this screen resumes.
 */
package com.telbera.meshequ.activity.gesture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.util.PrefereUtil;

public class GestureMainActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox checkBox;
    private TextView modify_gesture;
    private View modify_gesture_line;
    private SharedPreferences preferences;

    @Override
    protected void onResume() {
        super.onResume();
        String userId = PrefereUtil.getString(PrefereUtil.USERID);
        // Reading the key in onResume rather than initView keeps preferences and the views current
        // after returning from the edit or verify screen.
        preferences = getSharedPreferences("gesture_config" + userId, 0);
        initData(preferences.getString("drawKey", ""));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gesture_main);
        checkBox = (CheckBox) generateFindViewById(R.id.checkbox);
        modify_gesture_line = generateFindViewById(R.id.modify_gesture_line);
        modify_gesture = (TextView) generateFindViewById(R.id.modify_gesture);
        titleText("手势密码");
        modify_gesture.setOnClickListener(this);
        checkBox.setOnClickListener(this);
    }

    private void initData(String drawKey) {
        if (!TextUtils.isEmpty(drawKey)) {
            modify_gesture_line.setVisibility(View.VISIBLE);
            modify_gesture.setVisibility(View.VISIBLE);
            checkBox.setChecked(true);
        } else {
            modify_gesture_line.setVisibility(View.GONE);
            modify_gesture.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                Intent intent = null;
                // With no stored key, the tap opens setup. Otherwise it opens verification with
                // "isClose", which clears the key after a correct pattern.
                if (TextUtils.isEmpty(preferences.getString("drawKey", ""))) {
                    intent = new Intent(this, GestureEditActivity.class);
                } else {
                    intent = new Intent(this, GestureVerifyActivity.class);
                    intent.putExtra("isClose", true);
                }
                startActivity(intent);
                break;
            // "isModify" makes the verify screen open GestureEditActivity after a correct pattern.
            // The intent variable here is the one declared in the checkbox case, which is in scope
            // across the whole switch block.
            case R.id.modify_gesture:
                intent = new Intent(this, GestureVerifyActivity.class);
                intent.putExtra("isModify", true);
                startActivity(intent);
                break;
        }
    }
}
