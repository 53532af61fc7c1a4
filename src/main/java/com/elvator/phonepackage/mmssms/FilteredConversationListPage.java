package com.elvator.phonepackage.mmssms;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.MMSSMSList;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 会话列表首页：按 MainActivity.filterType 列出全部会话、未读信息或某个联系人分组的会话，每次显示时重新读取。
 */
class FilteredConversationListPage extends MainActivity.ConversationForm {
    private static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations?simple=true");
    // Threads holding only intercepted (type 6) messages are left out.
    private static final String VISIBLE_THREADS = "_id IN "
            + "(SELECT DISTINCT thread_id FROM sms WHERE type <> 6) OR "
            + "_id IN (SELECT DISTINCT thread_id FROM pdu WHERE msg_box <> 6)";

    final MainActivity main;
    /** The contact group listed under ConversationFilter.CONTACT_GROUP, and its title. */
    long groupId;
    String groupTitle;

    FilteredConversationListPage(MainActivity main, CommonListActivity activity, List<MainActivity.ConversationItem> conversations) {
        main.super(activity, conversations);
        this.main = main;
    }

    @Override
    public void loadItems(List<CommonListItem> items) {
        conversations.clear();
        switch (main.filterType) {
            case UNREAD_MESSAGE:
                main.loadMessagesById(conversations, unreadIds(MMSSMSList.SMS_URI, "read = 0 AND type <> 6"),
                        unreadIds(MMSSMSList.MMS_URI, "read = 0 AND msg_box <> 6"));
                break;
            case CONTACT_GROUP:
                loadThreads(groupContactIds());
                break;
            default:
                loadThreads(null);
                break;
        }
        super.loadItems(items);
    }

    /** One thread row per listed thread, newest first; with contactIds only threads of those contacts. */
    private void loadThreads(Set<Long> contactIds) {
        Cursor cur = main.getContentResolver().query(CONVERSATIONS_URI, new String[]{"_id", "date", "has_attachment"},
                VISIBLE_THREADS, null, "date DESC");
        if (cur == null) {
            return;
        }
        while (cur.moveToNext()) {
            long threadId = cur.getLong(0);
            if (contactIds != null && !contactIds.contains(main.threadContactIds.get(threadId))) {
                continue;
            }
            MainActivity.ConversationItem item = main.new ConversationItem(threadId, cur.getLong(1));
            item.isMms = cur.getLong(2) == 1;
            item.threadMode = true;
            conversations.add(item);
        }
        cur.close();
    }

    private List<Long> unreadIds(Uri uri, String selection) {
        List<Long> ids = new ArrayList<>();
        Cursor cur = main.getContentResolver().query(uri, new String[]{"_id"}, selection, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                ids.add(cur.getLong(0));
            }
            cur.close();
        }
        return ids;
    }

    private Set<Long> groupContactIds() {
        Set<Long> ids = new HashSet<>();
        Cursor cur = main.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID},
                ContactsContract.Data.MIMETYPE + " = ? AND "
                        + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ?",
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)},
                null);
        if (cur != null) {
            while (cur.moveToNext()) {
                ids.add(cur.getLong(0));
            }
            cur.close();
        }
        return ids;
    }

    /** The number of listed threads, for the title of the whole list. */
    int countConversations() {
        Cursor cur = main.getContentResolver().query(CONVERSATIONS_URI, new String[]{"_id"}, VISIBLE_THREADS, null, null);
        if (cur == null) {
            return 0;
        }
        int count = cur.getCount();
        cur.close();
        return count;
    }

    @Override
    public String getDefaultTitle() {
        switch (main.filterType) {
            case UNREAD_MESSAGE:
                return main.getString(R.string.unreadsms);
            case CONTACT_GROUP:
                return groupTitle;
            default:
                return main.getString(R.string.viewsms, countConversations());
        }
    }
}
