/*
 * Strips the bracketed marker tokens [k0]–[k3], [n0]–[n2] and [h0]–[h2] from an answer string and
 * returns what remains, turning null or empty input into an empty string.
 */
package com.seldania.chat.util.robot.util;

import android.text.TextUtils;

/**
 * @ClassName: CMIFlyAnswerTextUtil
 */
public class CMIFlyAnswerTextUtil {

	/**
	 * 去除结果中的标记
	 */
	public static String clearAnswerTextTag(String strAnswer) {
		// TextUtils.isEmpty covers both null and "", so a caller never gets null back from this
		// method.
		if (TextUtils.isEmpty(strAnswer)) {
			strAnswer = "";
		} else {
			try {
				// Each replace removes every occurrence of its token, so "[k1]hi[k1]" becomes
				// "hi"; tokens not in this list, such as "[k4]", are left in the text.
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
				e.printStackTrace();
			}
		}
		return strAnswer;
	}
}
