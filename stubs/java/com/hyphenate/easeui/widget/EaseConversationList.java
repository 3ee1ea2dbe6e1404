// Stand-in for the chat UI kit's EaseConversationList: a ListView of conversations (avatar, name, last message, time, unread count).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.database.GroupProvider;
import com.hyphenate.easeui.database.GroupSqlBean;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EaseConversationList extends ListView {

    public interface EaseConversationListHelper {
        /** The second line of a row for this last message, or null for the default text. */
        String onSetItemSecondaryText(EMMessage lastMessage);
    }

    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private final ConversationAdapter adapter = new ConversationAdapter();
    private EaseConversationListHelper helper;

    public EaseConversationList(Context context) {
        super(context);
    }

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows these conversations. */
    public void init(List<EMConversation> list) {
        conversations.clear();
        if (list != null) conversations.addAll(list);
        if (getAdapter() == null) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public EMConversation getItem(int position) {
        return conversations.get(position);
    }

    public void setConversationListHelper(EaseConversationListHelper helper) {
        this.helper = helper;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** The default second line: the text, or a short tag for other message kinds. */
    static String digest(EMMessage message) {
        EMMessageBody body = message.getBody();
        if (body instanceof EMTextMessageBody) return ((EMTextMessageBody) body).getMessage();
        if (body instanceof EMCmdMessageBody) return "[" + ((EMCmdMessageBody) body).action() + "]";
        switch (message.getType()) {
            case IMAGE: return "[图片]";
            case VOICE: return "[语音]";
            case VIDEO: return "[视频]";
            case LOCATION: return "[位置]";
            case FILE: return "[文件]";
            default: return "";
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static final class Holder {
        ImageView avatar;
        TextView name;
        TextView message;
        TextView time;
        TextView unread;
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h;
            if (convertView == null) {
                convertView = buildRow(parent.getContext());
            }
            h = (Holder) convertView.getTag();
            EMConversation conversation = getItem(position);
            String id = conversation.getUserName();
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                GroupSqlBean group = GroupProvider.findByGroupId(id);
                h.name.setText(group != null && !TextUtils.isEmpty(group.getGroupName()) ? group.getGroupName() : id);
                EaseUserUtils.showAvatar(getContext(), group == null ? null : group.getLogo(), h.avatar);
            } else if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                h.name.setText(id);
                EaseUserUtils.showAvatar(getContext(), null, h.avatar);
            } else {
                EaseUserUtils.setUserNick(id, h.name);
                EaseUserUtils.setUserAvatar(getContext(), id, h.avatar);
            }
            int unread = conversation.getUnreadMsgCount();
            h.unread.setVisibility(unread > 0 ? VISIBLE : INVISIBLE);
            h.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            EMMessage last = conversation.getLastMessage();
            if (last != null) {
                String text = helper == null ? null : helper.onSetItemSecondaryText(last);
                if (text == null) text = digest(last);
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat
                        && EaseAtMessageHelper.get().hasAtMeMsg(id)) {
                    text = "[有人@我] " + text;
                }
                h.message.setText(text);
                h.time.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
            } else {
                h.message.setText("");
                h.time.setText("");
            }
            return convertView;
        }

        private View buildRow(Context context) {
            Holder h = new Holder();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));

            h.avatar = new ImageView(context);
            h.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(h.avatar, new LinearLayout.LayoutParams(dp(48), dp(48)));

            LinearLayout middle = new LinearLayout(context);
            middle.setOrientation(LinearLayout.VERTICAL);
            middle.setPadding(dp(10), 0, dp(6), 0);
            h.name = new TextView(context);
            h.name.setTextColor(Color.BLACK);
            h.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            h.name.setSingleLine(true);
            h.name.setEllipsize(TextUtils.TruncateAt.END);
            middle.addView(h.name);
            h.message = new TextView(context);
            h.message.setTextColor(Color.GRAY);
            h.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            h.message.setSingleLine(true);
            h.message.setEllipsize(TextUtils.TruncateAt.END);
            middle.addView(h.message);
            row.addView(middle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.RIGHT);
            h.time = new TextView(context);
            h.time.setTextColor(Color.GRAY);
            h.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            right.addView(h.time);
            h.unread = new TextView(context);
            h.unread.setTextColor(Color.WHITE);
            h.unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            h.unread.setGravity(Gravity.CENTER);
            h.unread.setMinWidth(dp(18));
            h.unread.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.RED);
            badge.setCornerRadius(dp(9));
            h.unread.setBackground(badge);
            right.addView(h.unread);
            row.addView(right);

            row.setTag(h);
            return row;
        }
    }
}
