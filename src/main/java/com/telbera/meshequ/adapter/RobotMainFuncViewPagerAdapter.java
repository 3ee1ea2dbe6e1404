package com.telbera.meshequ.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the robot's function grid: one GridView of functions per page.
 */
public class RobotMainFuncViewPagerAdapter extends MyViewAdapter {

    public RobotMainFuncViewPagerAdapter(List<View> pageViews) {
        super(pageViews);
    }
}
