/*
 * Turns recognized speech text into a reply bean for a nearby-place search, using one lazily
 * created shared instance.
 */
package com.seldania.chat.util.robot.lib;

import android.text.TextUtils;

import com.seldania.chat.bean.CMRobotChatBean;
import com.seldania.chat.util.robot.util.CMRobotExtraAppUtil;

public class CMIFlyServiceLib {
    private static CMIFlyServiceLib mInstance;

    public static CMIFlyServiceLib getInstance() {
        if (mInstance == null) {
            mInstance = new CMIFlyServiceLib();
        }
        return mInstance;
    }

    /** 正在进行附近查询 */
    public CMRobotChatBean handleText2Action(String voiceText) {
        // The bean starts as a message not from the user with type -1, and keeps that type for
        // empty text or when no nearby-search keyword is found.
        CMRobotChatBean data = new CMRobotChatBean();
        data.setFromMe(false);
        data.setiFlyType(-1);// 服务类型

        if (TextUtils.isEmpty(voiceText)) {
            data.setiFlyType(-1);// 服务类型
        }
        if (TextUtils.isEmpty(voiceText)) {
            data.setiFlyType(-1);// 服务类型
        } else {
            String keywordNear = CMRobotExtraAppUtil
                    .getNearSearchTypeByChat(voiceText);
            if (!TextUtils.isEmpty(keywordNear)) {
                // Type 100 marks a nearby search; the keyword goes into showJson and is also
                // echoed in the displayed prompt.
                data.setiFlyType(100);// 服务类型
                data
                        .setShowJson(keywordNear);
                data.setContentShow("正在为您查询附近的" + keywordNear);
            }
        }
        return data;
    }
}
