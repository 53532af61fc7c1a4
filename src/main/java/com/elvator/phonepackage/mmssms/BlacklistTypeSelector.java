package com.elvator.phonepackage.mmssms;

import android.text.TextUtils;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.BlacklistManager;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

/**
 * 把信息的号码加入黑名单时选择拦截方式：电话（0）、短信（1）或全部（2）。
 */
class BlacklistTypeSelector extends ListPage {
    final MessageOpsMenu menu;

    BlacklistTypeSelector(MessageOpsMenu menu, CommonListActivity activity) {
        super(activity);
        this.menu = menu;
    }

    @Override
    public void onCommonItemClick(ActionListItem item) {
        String number = menu.item.address;
        if (TextUtils.isEmpty(number)) {
            SpeakManager.getInstance().speak(activity.getString(R.string.the_number_is_empty));
            return;
        }
        if (BlacklistManager.getInstance(activity).addToBlacklist(number, menu.item.contactName, item.itemId) != null) {
            SpeakManager.getInstance().speak(activity.getString(R.string.add_blacklist_succe));
            // Back past this page and the message menu.
            activity.goBack(activity, 2);
        } else {
            SpeakManager.getInstance().speak(activity.getString(R.string.add_failed));
        }
    }

    @Override
    public void loadItems(List<CommonListItem> items) {
        items.add(new ActionListItem(0, activity.getString(R.string.blacklist_contacts_type_tele)));
        items.add(new ActionListItem(1, activity.getString(R.string.blacklist_contacts_type_msg)));
        items.add(new ActionListItem(2, activity.getString(R.string.blacklist_contacts_type_all)));
    }

    @Override
    public String getDefaultTitle() {
        return activity.getString(R.string.add_to_blacklist);
    }
}
