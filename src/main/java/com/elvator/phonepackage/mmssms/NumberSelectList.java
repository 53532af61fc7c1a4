package com.elvator.phonepackage.mmssms;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

/**
 * 信息中有多个未保存的号码时，选择要新建联系人的那个号码。
 */
class NumberSelectList extends ListPage {
    final MessageOpsMenu menu;

    NumberSelectList(MessageOpsMenu menu, CommonListActivity activity) {
        super(activity);
        this.menu = menu;
    }

    @Override
    public void onCommonItemClick(ActionListItem item) {
        menu.addContact(menu.phoneNumbers.get(item.itemId));
    }

    @Override
    public void loadItems(List<CommonListItem> items) {
        for (int i = 0; i < menu.phoneNumbers.size(); i++) {
            items.add(new ActionListItem(i, menu.phoneNumbers.get(i)));
        }
    }

    @Override
    public String getDefaultTitle() {
        return activity.getString(R.string.addcontact);
    }
}
