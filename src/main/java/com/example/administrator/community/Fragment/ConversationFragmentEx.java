package com.example.administrator.community.Fragment;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * 会话界面的聊天 Fragment（消息列表和输入框），由 ConversationActivity 放进 rong_content
 */
public class ConversationFragmentEx extends ConversationFragment {
}
