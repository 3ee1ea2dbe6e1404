/*
 * Uses the chat UI kit's conversation list with one change: initView hides the list's own title
 * bar after the base class has set it up. The other overrides only call through to the base class.
 */
package com.telbera.meshequ.activity.homenew;

import android.view.View;

import com.hyphenate.easeui.ui.EaseConversationListFragment;

/**
 * 首页-聊天 的会话列表基类: the conversation list of the chat page (HomeChatFragment). It is the chat UI kit's
 * conversation list without its own title bar, since HomeChatActivity shows one above the fragment.
 */
public class EaseConversationListFragmentNew extends EaseConversationListFragment {

    @Override
    protected void initView() {
        super.initView();
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
    }

    @Override
    protected void onConnectionDisconnected() {
        super.onConnectionDisconnected();
    }
}
