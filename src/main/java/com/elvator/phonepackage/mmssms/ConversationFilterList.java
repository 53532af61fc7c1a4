package com.elvator.phonepackage.mmssms;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

/**
 * 会话列表的筛选页：全部会话、未读信息和每个联系人分组；选中后回到列表并按所选重新读取。
 */
class ConversationFilterList extends ListPage {
    final MainActivity main;

    ConversationFilterList(MainActivity main, CommonListActivity activity) {
        super(activity);
        this.main = main;
    }

    /** A contact group with its title. */
    private static class GroupItem extends ActionListItem {
        final long groupId;
        final String title;

        GroupItem(long groupId, String title) {
            super(R.string.contact_group, title);
            this.groupId = groupId;
            this.title = title;
        }
    }

    @Override
    public void loadItems(List<CommonListItem> items) {
        FilteredConversationListPage page = (FilteredConversationListPage) main.allConversationsForm;
        items.add(new ActionListItem(R.string.viewsms, main.getString(R.string.viewsms, page.countConversations())));
        items.add(new ActionListItem(R.string.unreadsms, main.getString(R.string.unreadsms)));
        Cursor cur = main.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
                ContactsContract.Groups.DELETED + " = ?", new String[]{"0"}, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                items.add(new GroupItem(cur.getLong(0), cur.getString(1)));
            }
            cur.close();
        }
    }

    @Override
    public void onCommonItemClick(ActionListItem item) {
        FilteredConversationListPage page = (FilteredConversationListPage) main.allConversationsForm;
        if (item instanceof GroupItem) {
            main.filterType = ConversationFilter.CONTACT_GROUP;
            page.groupId = ((GroupItem) item).groupId;
            page.groupTitle = ((GroupItem) item).title;
        } else if (item.itemId == R.string.unreadsms) {
            main.filterType = ConversationFilter.UNREAD_MESSAGE;
        } else {
            main.filterType = ConversationFilter.ALL_CONVERSATION;
        }
        // Going back re-enters the list page, which reads the conversations again under the new filter.
        activity.goBack();
    }

    @Override
    public String getDefaultTitle() {
        return main.getString(R.string.contact_group);
    }
}
