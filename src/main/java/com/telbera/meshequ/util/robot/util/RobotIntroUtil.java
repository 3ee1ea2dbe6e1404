/*
 * Sorts chat text into self-introduction (12), ability question (13) or neither (-1), testing
 * introduction phrases first.
 */
package com.telbera.meshequ.util.robot.util;

public class RobotIntroUtil {


    public static int getRobotIntroTypeUtil(String content) {

        int showType = -1;
        if (content.contains("你是谁") || content.contains("你是什么") || (content.contains("介绍") && content.contains("自己")) || content.contains("自我介绍")) {
            showType = 12;
        } else if ((content.contains("功能") && (content.contains("有") || content.contains("什么"))) || content.contains("能") || content.contains("干") || ((content.contains("会") || content.contains("可以") || content.contains("做")) && content.contains("什么"))) {
            showType = 13;
        }
        return showType;
    }
}
