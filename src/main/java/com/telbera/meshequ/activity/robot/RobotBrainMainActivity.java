/*
 * Shows the stored brain grade as text, as a four-step level row and as a hint, and opens the
 * training list. refreshUI needs the views bound in initView. It runs at the end of initView and
 * again on every onResume, so a grade changed while the user was on another screen shows on
 * return.
 */
package com.telbera.meshequ.activity.robot;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.seldania.xiaome.ui.robot.TrainListActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.util.PrefereUtil;

/**
 * 成长大脑: the robot's brain grade (the stored ROBOTBRAINGRADE, 1 to 4, read the same way as the
 * management screen reads it) and the way to grow it, 智能训练 (TrainListActivity), where the user
 * teaches the robot question-and-answer pairs.
 */
public class RobotBrainMainActivity extends SwipeBackActivity {

    private TextView tv_brain_grade;
    private TextView tv_brain_tips;
    /**
     * One view per level, where index i stands for Lv(i+1). The length 4 matches the top grade
     * allowed by getBrainGrade.
     */
    private TextView[] levelViews = new TextView[4];

    @Override
    protected void initView() {
        setContentView(R.layout.activity_robot_brain_main);
        initSwipeBackView();
        titleText("成长大脑");
        tv_brain_grade = (TextView) findViewById(R.id.tv_brain_grade);
        tv_brain_tips = (TextView) findViewById(R.id.tv_brain_tips);
        levelViews[0] = (TextView) findViewById(R.id.tv_brain_level_1);
        levelViews[1] = (TextView) findViewById(R.id.tv_brain_level_2);
        levelViews[2] = (TextView) findViewById(R.id.tv_brain_level_3);
        levelViews[3] = (TextView) findViewById(R.id.tv_brain_level_4);
        findViewById(R.id.tv_brain_train).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(TrainListActivity.class);
            }
        });
        // Filled once here so the screen is right before it first appears; onResume repeats the
        // same call.
        refreshUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    /**
     * The stored grade, 1 when unset. 0, negatives and values above 4 count as 1, as on the
     * management screen.
     */
    public static int getBrainGrade() {
        int grade = PrefereUtil.getInt(PrefereUtil.ROBOTBRAINGRADE, 1);
        if (grade < 1 || grade > 4) {
            grade = 1;
        }
        return grade;
    }

    private void refreshUI() {
        int grade = getBrainGrade();
        tv_brain_grade.setText("大脑等级：Lv" + grade);
        // Reached levels are shown in the theme colour, the others in grey.
        for (int i = 0; i < levelViews.length; i++) {
            // Example: grade 2 colours indices 0 and 1 (Lv1 and Lv2) with the theme colour and
            // leaves Lv3 and Lv4 grey.
            levelViews[i].setTextColor(i < grade ? getResources().getColor(R.color.theme) : Color.parseColor("#BBBBBB"));
        }
        // Below the top grade the hint names the current grade and the cap; at 4 it only says the
        // cap is reached.
        if (grade < 4) {
            tv_brain_tips.setText("当前 Lv" + grade + "，最高 Lv4。多教我一些问答，我会越来越聪明。");
        } else {
            tv_brain_tips.setText("已达到最高等级 Lv4。");
        }
    }
}
