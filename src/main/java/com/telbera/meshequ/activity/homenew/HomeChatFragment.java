/*
 * Shows the chat conversation list and adds a banner and a notice entry to the inherited list
 * screen. initView inflates the banner into errorItemContainer and wires the notice entry.
 * setUpView wires row taps, long presses and the secondary text for red-packet messages. onResume
 * shows the banner with the stored notice unread count only while a user is logged in. A long
 * press opens an OptionPopWindow whose two buttons both go through deleteConversation, which
 * removes the conversation, refreshes the list and closes the popup.
 */
package com.telbera.meshequ.activity.homenew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.util.NetUtils;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.contacts.NoticeMsgActivity;
import com.telbera.meshequ.activity.login.QuickLoginActivity;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

/**
 * 首页-聊天-fragment
 */
public class HomeChatFragment extends EaseConversationListFragmentNew {

    private TextView errorText;
    private View errorView;
    private Context ctx;

    public boolean toLogin=false;/*防止重复跳转登录页的标志*/

    /**
     * This constructor leaves ctx null; initView then takes the host activity, which inflating,
     * login checks, toasts and the popup all use.
     */
    public HomeChatFragment () {

    }

    /**
     * Used when the host already has a context at creation, as HomeChatActivity does; initView
     * keeps this value rather than replacing it.
     */
    public HomeChatFragment (Context ctx) {
        this.ctx=ctx;
    }

    @Override
    public void onResume() {
        super.onResume();

        /*已登录则显示并刷新通知未读数，未登录则隐藏*/
        if(!Tools.isUnLogin()){
            // errorView is created in initView, so this relies on initView having run before the
            // first resume.
            errorView.setVisibility(View.VISIBLE);

            refreshNoticeUnreadNum();

        }else{
            errorView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initView() {
        super.initView();
        if (ctx == null) {
            ctx = getActivity();
        }
        // The banner is inflated without a parent and then added to the inherited container;
        // onResume toggles its visibility and onConnectionDisconnected writes into errorText.
        errorView = (LinearLayout) View.inflate(ctx,R.layout.em_chat_neterror_item, null);
        errorItemContainer.addView(errorView);
        errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
        // This listener does not use checkLogin: a logged-in user goes to the notice messages and
        // anyone else to the login screen, with no guard against opening the login screen
        // repeatedly.
        applicationItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Tools.isUnLogin()) {
                    Intent intent = new Intent(getActivity(), NoticeMsgActivity.class);
                    startActivity(intent);
                }else{
                    //到登录界面
                    Intent intent = new Intent(getActivity(), QuickLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 刷新提醒
     */
    private void refreshNoticeUnreadNum(){
        /*获取未读数*/
        int unreadNum= PrefereUtil.getInt(PrefereUtil.getString(PrefereUtil.USERID) + "_" + PrefereUtil.NOTICE_UNREADNUM, 0);
        // Both values are stored per user under the stored user id, an underscore, then the
        // constant, so for user id 42 the tips key is "42_" followed by NOTICE_UNREADTIPS; the
        // count falls back to 0 when nothing is stored.
        String unreadTips = PrefereUtil.getString(PrefereUtil.getString(PrefereUtil.USERID) + "_" + PrefereUtil.NOTICE_UNREADTIPS);

        updateApplicationAndNotification(unreadNum, unreadTips);
    }

    /**
     * 在点击需要登录的按钮时会自动跳转到登录界面
     */
    public boolean checkLogin(boolean backNoLoginToFinish) {

        // Returns true only when a user is logged in; otherwise it starts QuickLoginActivity and
        // returns false.
        boolean ret = false;
        if (Tools.isUnLogin()) {
            //到登录界面
            Intent intent = new Intent(ctx, QuickLoginActivity.class);
            // With true, the login screen is started only on the first call, because toLogin is
            // set and nothing in this class resets it; with false it starts on every call.
            if(backNoLoginToFinish){
                if (!toLogin){
                    toLogin=true;
                    startActivity(intent);
                }

            }else{
                startActivity(intent);
            }

        } else {
            ret = true;
        }
        return ret;
    }


    @Override
    protected void setUpView() {
        super.setUpView();

        // A tap on the user's own conversation only shows a toast; any other tap opens
        // ChatActivity with the conversation id as userId.
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                EMConversation conversation = conversationListView.getItem(position);
                String username = conversation.getUserName();
                if (username.equals(EMClient.getInstance().getCurrentUser()))
                    Toast.makeText(ctx, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                else {
                    // start chat acitivity
                    Intent intent = new Intent(ctx, ChatActivity.class);
                    // chatType is 3 for a chat room and 2 for any other group conversation;
                    // one-to-one chats get no chatType extra.
                    if(conversation.isGroup()){
                        if(conversation.getType() == EMConversation.EMConversationType.ChatRoom){
                            intent.putExtra("chatType", 3);
                        }else{
                            intent.putExtra("chatType", 2);
                        }

                    }
                    intent.putExtra("userId", username);
                    startActivity(intent);
                }
            }
        });


        conversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // An earlier popup is closed first, and every visible row is reset to white before
                // the pressed row is shaded, so only one row is highlighted at a time.
                dismissPopupWindow();
                for (int i = 0; i < parent.getChildCount() ; i++) {
                    parent.getChildAt(i).setBackgroundColor(Color.WHITE);
                }

                view.setBackgroundColor(ctx.getResources().getColor(R.color.lower_gray));
                Object item= conversationListView.getItemAtPosition(position);
                // Constructing the popup also shows it; if the item is not an EMConversation, the
                // constructor returns early and nothing appears.
                mOptionPopWindow = new OptionPopWindow(view,item);
                // On dismissal each visible row gets the selector drawable back, undoing both the
                // white reset and the highlight.
                mOptionPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            parent.getChildAt(i).setBackgroundResource(R.drawable.listview_item_selecter);
                        }
                    }
                });



                // Returning true consumes the long press, so the list does not also deliver it as
                // an item click.
                return true;
            }
        });

        // Secondary text is built only for messages flagged is_open_money_msg; for every other
        // message this returns null.
        conversationListView.setConversationListHelper(new EaseConversationList.EaseConversationListHelper() {
            @Override
            public String onSetItemSecondaryText(EMMessage lastMessage) {
                String messageStr = null;
                if (lastMessage.getBooleanAttribute("is_open_money_msg", false)) {
                    String sender = lastMessage.getStringAttribute("money_sender", "");
                    String receiver = lastMessage.getStringAttribute("money_receiver", "");
                    // A received message names the receiver. A sent one uses the plain text when
                    // sender and receiver match, and otherwise names the sender. Both attributes
                    // default to an empty string, so two missing names count as equal.
                    if (lastMessage.direct() == EMMessage.Direct.RECEIVE) {
                        messageStr = String.format(getResources().getString(R.string.msg_someone_take_red_packet),
                                receiver);
                    } else {
                        if (sender.equals(receiver)) {
                            messageStr = getResources().getString(R.string.msg_take_red_packet);
                        } else {
                            messageStr = String.format(getResources().getString(R.string.msg_take_someone_red_packet),
                                    sender);
                        }
                    }

                }
                return messageStr;
            }
        });

        super.setUpView();
    }

    @Override
    protected void onConnectionDisconnected() {
        super.onConnectionDisconnected();
        // With a network, the chat server is reported unreachable; without one, the
        // current-network message is shown.
        if(NetUtils.hasNetwork(ctx)){
            errorText.setText(R.string.can_not_connect_chat_server_connection);
        }else{
            errorText.setText(R.string.the_current_network);

        }
    }

    private OptionPopWindow mOptionPopWindow;

    /**
     * 关闭长按出现的弹出窗口
     */
    private void dismissPopupWindow(){
        if(mOptionPopWindow!=null){
            mOptionPopWindow.dismiss();
            mOptionPopWindow = null;
        }
    }
    /**
     * Popup for one long-pressed conversation, anchored to the pressed row, which sizes, places,
     * animates and shows itself from its constructor.
     */
    public class OptionPopWindow extends PopupWindow{
        public OptionPopWindow(View view ,Object obj){
            if(obj==null||!(obj instanceof EMConversation)){
                return;
            }
            else{

                final EMConversation clickedEMConversation = (EMConversation)obj;

                View queueView = View.inflate(getActivity().getApplicationContext(), R.layout.popwindow_delete_conversation, null);
                setContentView(queueView);
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

                setFocusable(true);
                setOutsideTouchable(false);
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                TextView tv_delete_conversation = (TextView) queueView.findViewById(R.id.tv_delete_conversation);
                TextView tv_delete_message = (TextView) queueView.findViewById(R.id.tv_delete_message);

                // Both buttons delete the conversation; this one passes false as isDeleteMessage
                // and the other passes true.
                tv_delete_conversation.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteConversation(clickedEMConversation, false);
                    }
                });
                tv_delete_message.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteConversation(clickedEMConversation, true);
                    }
                });




                DisplayMetrics localDisplayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
                int width = localDisplayMetrics.widthPixels;
                int hight = localDisplayMetrics.heightPixels;

                int ItemWidth = view.getWidth();
                int ItemHight = view.getHeight();

                // queueView has not been laid out yet, so it is measured here to get the size used
                // for placement.
                queueView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                int moreItemWidth = queueView.getMeasuredWidth();
                int moreItemHight = queueView.getMeasuredHeight();

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                // The division happens before the multiply: on a 1080 px wide screen with a 300 px
                // popup, (1080-300)/10 is 78, and times 4 gives an x offset of 312.
                int popupXoffset = (width-moreItemWidth)/10*4;
                int popupYoffset = 0 ;/*default*/

                /**此popupwindow实现上下跟随功能*/
                if(y+ItemHight*2+moreItemHight>hight){/*向上*/
                    popupYoffset = - moreItemHight ;

                    // showAtLocation takes screen coordinates, so the offset is added to the row's
                    // absolute y; showAsDropDown below instead takes offsets from the anchor's
                    // bottom-left corner.
                    showAtLocation(view, Gravity.NO_GRAVITY, popupXoffset, y+popupYoffset);
                }else{/*向下*/

                    showAsDropDown(view, popupXoffset, popupYoffset);
                }
                //实例化缩放动画
                ScaleAnimation sa = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0 , Animation.RELATIVE_TO_SELF, 0f);
                // The scale grows from zero with its pivot at the popup's top-left corner while
                // the alpha fades in; both last 100 ms.
                sa.setDuration(100);

                //实例化透明度动画
                AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
                aa.setDuration(100);

                //定义一个组合动画
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(aa);
                animationSet.addAnimation(sa);

                //popupview使用组合动画
                queueView.startAnimation(animationSet);


            }

        }
    }

    /**
     * delete conversation
     */
    public void deleteConversation(EMConversation clickedEMConversation ,boolean isDeleteMessage) {

        // For group chats the id is also dropped from the @-me group list kept by
        // EaseAtMessageHelper.
        if (clickedEMConversation.getType() == EMConversation.EMConversationType.GroupChat) {
            EaseAtMessageHelper.get().removeAtMeGroup(clickedEMConversation.getUserName());
        }

        // A failure in the SDK delete or the local invite-message delete is printed and ignored;
        // the list is still refreshed and the popup closed.
        try {
            EMClient.getInstance().chatManager().deleteConversation(clickedEMConversation.getUserName(), isDeleteMessage);

            InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(ctx);
            inviteMessgeDao.deleteMessage(clickedEMConversation.getUserName());
        }catch (Exception e){
            e.printStackTrace();
        }

        refresh();

        dismissPopupWindow();
    }
}
