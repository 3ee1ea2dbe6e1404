/*
 * Strips the ten bracketed emotion tags [k0]-[k3], [n0]-[n2] and [h0]-[h2] from an online answer
 * so that only the text to show or speak remains.
 */
package com.telbera.meshequ.util.robot.util;

/**
 * 过滤情感标签,替换原始字符为 ""
 *
 */
public class IFlyAnswerTextUtil { // 处理在线答案文本，并清除情感等标记符
    // 替换意图返回的Tag,改为"";
    public static String clearAnswerTextTag(String strAnswer) {
        // Each tag is removed everywhere it occurs, and other bracketed text is kept, so
        // "[k1]你好[n0]" becomes "你好". A null input throws inside the try, the exception is
        // swallowed, and null is returned unchanged.
        try {
            if (strAnswer.contains("[k0]")) {
                strAnswer = strAnswer.replace("[k0]", "");
            }
            if (strAnswer.contains("[k1]")) {
                strAnswer = strAnswer.replace("[k1]", "");
            }
            if (strAnswer.contains("[k2]")) {
                strAnswer = strAnswer.replace("[k2]", "");
            }
            if (strAnswer.contains("[k3]")) {
                strAnswer = strAnswer.replace("[k3]", "");
            }
            if (strAnswer.contains("[n0]")) {
                strAnswer = strAnswer.replace("[n0]", "");
            }
            if (strAnswer.contains("[n1]")) {
                strAnswer = strAnswer.replace("[n1]", "");
            }
            if (strAnswer.contains("[n2]")) {
                strAnswer = strAnswer.replace("[n2]", "");
            }
            if (strAnswer.contains("[h0]")) {
                strAnswer = strAnswer.replace("[h0]", "");
            }
            if (strAnswer.contains("[h1]")) {
                strAnswer = strAnswer.replace("[h1]", "");
            }
            if (strAnswer.contains("[h2]")) {
                strAnswer = strAnswer.replace("[h2]", "");
            }
        } catch (Exception e) {
        }
        return strAnswer;
    }
}
