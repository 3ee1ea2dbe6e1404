// Stand-in for the chat demo module's ChatActivity: a plain chat screen, built in code, that shows a conversation's text messages and sends texts.
package com.hyphenate.chatuidemo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.database.GroupProvider;
import com.hyphenate.easeui.database.GroupSqlBean;
import com.hyphenate.easeui.utils.EaseStatusBarUtil;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.telbera.meshequ.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends FragmentActivity {
    /** chatType extra values: 1 single chat (the default), 2 group, 3 chat room. */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    /** The open chat screen and its root view, or null. */
    public static ChatActivity activityInstance;
    public static View parentView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EMMessage> shown = new ArrayList<EMMessage>();
    private String toChatUsername;
    private int chatType;
    private ListView messageList;
    private EditText input;
    private MessageAdapter adapter;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            postRefresh();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            postRefresh();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toChatUsername = getIntent().getStringExtra("userId");
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        if (TextUtils.isEmpty(toChatUsername)) {
            finish();
            return;
        }
        activityInstance = this;
        AppUtil.addActivity(this);
        int barColor = getResources().getColor(R.color.top_bar_normal_bg);
        EaseStatusBarUtil.setStatusBarColor(this, barColor);

        FrameLayout root = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        EaseTitleBar titleBar = new EaseTitleBar(this);
        titleBar.setBackgroundColor(barColor);
        titleBar.setTitle(chatTitle());
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        column.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageList = new ListView(this);
        messageList.setDivider(null);
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
        column.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(this);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setBackgroundColor(Color.WHITE);
        int pad = dp(6);
        inputRow.setPadding(pad, pad, pad, pad);
        input = new EditText(this);
        input.setMaxLines(4);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(input.getText().toString());
            }
        });
        inputRow.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        parentView = root;
    }

    private String chatTitle() {
        if (chatType == CHATTYPE_GROUP) {
            GroupSqlBean group = GroupProvider.findByGroupId(toChatUsername);
            return group != null && !TextUtils.isEmpty(group.getGroupName()) ? group.getGroupName() : toChatUsername;
        }
        if (chatType == CHATTYPE_CHATROOM) return toChatUsername;
        TextView probe = new TextView(this);
        EaseUserUtils.setUserNick(toChatUsername, probe);
        return probe.getText().toString();
    }

    private EMMessage.ChatType messageChatType() {
        if (chatType == CHATTYPE_GROUP) return EMMessage.ChatType.GroupChat;
        if (chatType == CHATTYPE_CHATROOM) return EMMessage.ChatType.ChatRoom;
        return EMMessage.ChatType.Chat;
    }

    /** Sends the text to this chat through the chat manager and shows it. */
    private void sendText(String text) {
        if (text == null || text.trim().length() == 0) return;
        if (EMClient.getInstance().getCurrentUser() == null) {
            Toast.makeText(this, "尚未登录，无法发送", Toast.LENGTH_SHORT).show();
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setTo(toChatUsername);
        message.setChatType(messageChatType());
        EMClient.getInstance().chatManager().sendMessage(message);
        input.setText("");
        refresh();
    }

    /** Reloads the conversation's text messages and marks them read. */
    private void refresh() {
        shown.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            for (EMMessage m : conversation.getAllMessages()) {
                // Only text messages are listed, and only texts can be sent, whereas the demo
                // module's chat screen, built on EaseChatFragment, also shows and sends images,
                // voice, files and other message types.
                if (m.getBody() instanceof EMTextMessageBody) shown.add(m);
            }
        }
        adapter.notifyDataSetChanged();
        if (!shown.isEmpty()) messageList.setSelection(shown.size() - 1);
    }

    private void postRefresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EaseUI.getInstance().pushActivity(this);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EaseUI.getInstance().popActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        if (activityInstance == this) {
            activityInstance = null;
            parentView = null;
        }
        AppUtil.finishActivity(this);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context c = parent.getContext();
            LinearLayout row;
            TextView bubble;
            if (convertView == null) {
                row = new LinearLayout(c);
                row.setPadding(dp(10), dp(4), dp(10), dp(4));
                bubble = new TextView(c);
                bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                bubble.setPadding(dp(10), dp(6), dp(10), dp(6));
                bubble.setMaxWidth(c.getResources().getDisplayMetrics().widthPixels * 3 / 4);
                row.addView(bubble);
            } else {
                row = (LinearLayout) convertView;
                bubble = (TextView) row.getChildAt(0);
            }
            EMMessage m = getItem(position);
            boolean mine = m.direct() == EMMessage.Direct.SEND;
            row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(8));
            bg.setColor(mine ? Color.rgb(0x9E, 0xEA, 0x6A) : Color.WHITE);
            bubble.setBackground(bg);
            String text = ((EMTextMessageBody) m.getBody()).getMessage();
            if (!mine && chatType != CHATTYPE_SINGLE && m.getFrom() != null) {
                TextView nick = new TextView(c);
                EaseUserUtils.setUserNick(m.getFrom(), nick);
                text = nick.getText() + ": " + text;
            }
            bubble.setText(text);
            return row;
        }
    }
}
