/*
 * Lets the user choose the robot's gender, storing "1" for the man option or "0" for the woman
 * option in the static TrainConstant.sex, then opens the figure editing screen; later creation
 * screens read that field when they send their requests.
 */
package com.seldania.xiaome.ui.create;

import android.view.View;
import android.widget.TextView;

import com.seldania.xiaome.util.TrainConstant;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;

public class CreateSexActivity extends SwipeBackActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.cm_activity_create_sex);
        titleText("创建虚拟机器人");
        findView();
    }

    // 初始化view
    private TextView tv_man;
    private TextView tv_woman;

    private void findView(){
        tv_man = (TextView)findViewById(R.id.tv_man);
        tv_woman = (TextView)findViewById(R.id.tv_woman);

        // 点击事件
        tv_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is stored before the next screen opens, so it is already set whenever
                // a later request reads it.
                TrainConstant.sex = "1";
                openActivity(CreateEditFigureActivity.class);
            }
        });

        tv_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainConstant.sex = "0";
                openActivity(CreateEditFigureActivity.class);
            }
        });
    }
}
