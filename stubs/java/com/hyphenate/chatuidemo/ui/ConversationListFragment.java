// Stand-in for the chat demo module's ConversationListFragment: the home page's conversation list, with an assistant row
// (opens the AI assistant) and a notices row (opens the notices, as the app's own chat lists do) on top.
package com.hyphenate.chatuidemo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.seldania.xiaome.ui.main.AiChatActivity;
import com.telbera.meshequ.activity.contacts.NoticeMsgActivity;

public class ConversationListFragment extends EaseConversationListFragment {
    private TextView msgSubContent;
    private TextView aiSubContent;
    private String pendingMsgSub;
    private String pendingAiSub;

    @Override
    protected void initView() {
        super.initView();
        titleBar.setVisibility(View.GONE);
        TextView[] texts = new TextView[2];
        View aiItem = createHeaderItem(getActivity(), "智能助理", texts);
        aiSubContent = texts[0];
        headerLayout.addView(aiItem, 0);
        aiItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AiChatActivity.class));
            }
        });
        applicationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NoticeMsgActivity.class));
            }
        });
        msgSubContent = applicationContent;
        if (pendingMsgSub != null) msgSubContent.setText(pendingMsgSub);
        if (pendingAiSub != null) aiSubContent.setText(pendingAiSub);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversationListView.getItem(position);
                String username = conversation.getUserName();
                if (username.equals(EMClient.getInstance().getCurrentUser())) return;
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_CHATROOM);
                } else if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                }
                intent.putExtra("userId", username);
                startActivity(intent);
            }
        });
    }

    /** The second line of the notices row. */
    public void setMsgSubContent(String text) {
        pendingMsgSub = text;
        if (msgSubContent != null) msgSubContent.setText(text);
    }

    /** The second line of the assistant row. */
    public void setAiSubContent(String text) {
        pendingAiSub = text;
        if (aiSubContent != null) aiSubContent.setText(text);
    }
}
