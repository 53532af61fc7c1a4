package com.elvator.phonepackage.mmssms;

/**
 * 会话列表的筛选方式：全部会话、未读信息、某个联系人分组的会话。
 */
public enum ConversationFilter {
    ALL_CONVERSATION,
    UNREAD_MESSAGE,
    CONTACT_GROUP
}
