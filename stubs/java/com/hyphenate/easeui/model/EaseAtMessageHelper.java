// Stand-in for the chat UI kit's EaseAtMessageHelper: remembers the groups where someone @-mentioned the signed-in user.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EaseAtMessageHelper {
    /** The message attribute that lists the @-mentioned user names (comma separated), or "ALL". */
    public static final String AT_LIST = "em_at_list";

    private static final EaseAtMessageHelper INSTANCE = new EaseAtMessageHelper();
    private final Set<String> atMeGroups = new HashSet<String>();

    private EaseAtMessageHelper() {
    }

    public static EaseAtMessageHelper get() {
        return INSTANCE;
    }

    /** Notes the groups of received group messages that @-mention the signed-in user. */
    public synchronized void parseMessages(List<EMMessage> messages) {
        String me = EMClient.getInstance().getCurrentUser();
        if (messages == null || me == null) return;
        for (EMMessage m : messages) {
            if (m.getChatType() != EMMessage.ChatType.GroupChat || m.direct() != EMMessage.Direct.RECEIVE) continue;
            String list = m.getStringAttribute(AT_LIST, "");
            if ("ALL".equalsIgnoreCase(list) || ("," + list.replace(" ", "") + ",").contains("," + me + ",")) {
                atMeGroups.add(m.getTo());
            }
        }
    }

    public synchronized boolean hasAtMeMsg(String groupId) {
        return atMeGroups.contains(groupId);
    }

    public synchronized void removeAtMeGroup(String groupId) {
        atMeGroups.remove(groupId);
    }
}
