package com.elvator.phonepackage.mmssms;

import com.elvator.common.ActionListItem;
import com.elvator.phonepackage.kc.R;

/**
 * 信息菜单中的“移出黑名单”项，朗读时带上当前的拦截方式。
 */
class BlacklistRemoveItem extends ActionListItem {
    final MessageOpsMenu menu;
    final String selectedName;

    BlacklistRemoveItem(MessageOpsMenu menu, int actionId, String action, String introduction, String selectedName) {
        super(actionId, action, introduction);
        this.menu = menu;
        this.selectedName = selectedName;
    }

    @Override
    protected String getSpeakString() {
        return menu.activity.getString(R.string.remove_to_blacklist) + menu.activity.getString(R.string.current_selection) + selectedName;
    }
}
