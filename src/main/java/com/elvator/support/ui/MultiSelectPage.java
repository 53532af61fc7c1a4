/*
 * Multi-selection page built on ListPage. Index 0 of the item list always holds a toggle item,
 * select-all or deselect-all, and the two swap places when clicked. Every other item flips its
 * selected flag on click, and the new state is spoken. loadItems makes only the items already in
 * the list selectable, then inserts the toggle in front. CommonListActivity calls resetSelection
 * when this page is left.
 */
package com.elvator.support.ui;

import app.common.AppHelper;
import app.common.StringIds;

import java.util.List;

public abstract class MultiSelectPage extends ListPage {

    protected com.elvator.common.ActionListItem selectAllItem;
    protected com.elvator.common.ActionListItem deselectAllItem;

    public MultiSelectPage(CommonListActivity activity) {
        super(activity);

        final int select_all = StringIds.select_all;
        // Both toggle items report multi mode, multi-selectable and long-clickable as true; each
        // is created once per page and reused.
        selectAllItem = new com.elvator.common.ActionListItem(select_all, activity.getString(select_all)) {
            @Override
            public boolean isInMultiMode() {
                return true;
            }

            @Override
            public boolean isMultiSelectable() {
                return true;
            }

            @Override
            public boolean isLongClickable() {
                return true;
            }
        };

        final int quit_select_all = StringIds.quit_select_all;
        deselectAllItem = new com.elvator.common.ActionListItem(quit_select_all, activity.getString(quit_select_all)) {
            @Override
            public boolean isInMultiMode() {
                return true;
            }

            @Override
            public boolean isMultiSelectable() {
                return true;
            }

            @Override
            public boolean isLongClickable() {
                return true;
            }
        };
    }

    @Override
    public void onCommonItemClick(com.elvator.common.ActionListItem item) {
        // Compared by identity, so only these two instances trigger the toggle; any other
        // ActionListItem just refreshes.
        if (item == selectAllItem) {
            setAllSelected(true);
            // Replaces index 0 in place: after selecting all, the toggle offers deselect-all, and
            // the reverse.
            getItems().set(0, deselectAllItem);
            AppHelper.speakIfEnabled(activity.getString(StringIds.all_selected));
        } else if (item == deselectAllItem) {
            setAllSelected(false);
            getItems().set(0, selectAllItem);
            AppHelper.speakIfEnabled(activity.getString(StringIds.deselected));
        }
        refresh();
    }

    @Override
    public void onItemClicked(com.elvator.common.CommonListItem item) {
        // The flag flips first and the spoken text follows the new state, so an unselected item
        // becomes selected and speaks the selected string.
        item.setSelected(!item.isSelected());
        AppHelper.speakIfEnabled(activity.getString(item.isSelected() ? StringIds.selected : StringIds.not_selected));
        refresh();
    }

    public abstract void onSelectAction();

    @Override
    public void loadItems(List<com.elvator.common.CommonListItem> items) {
        for (com.elvator.common.CommonListItem item : items) {
            item.setSelectable(true);
        }
        // Inserted after the loop, so the toggle item itself is not made selectable here.
        items.add(0, selectAllItem);
    }

    public void resetSelection() {
        // Includes the toggle item at index 0, which also ends up unselected and non-selectable.
        for (com.elvator.common.CommonListItem item : getItems()) {
            item.setSelectable(false);
            item.setSelected(false);
        }
    }

    protected void setAllSelected(boolean value) {
        List<com.elvator.common.CommonListItem> items = getItems();
        // Starts at 1 to skip the toggle item; with three entries, only indices 1 and 2 change.
        for (int i = 1; i < items.size(); i++) {
            items.get(i).setSelected(value);
        }
    }

    @Override
    public String getDefaultTitle() {
        return activity.getString(StringIds.enter_multi_select);
    }
}
