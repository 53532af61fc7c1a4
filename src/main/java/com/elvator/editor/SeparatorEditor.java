/*
 * A list page for choosing which separator characters a split scheme uses. The candidate
 * characters are a fixed set passed through EditorUtils.stripChinesePunctuation. The selection is
 * kept as a string of chosen characters and starts from the scheme's current separators. Clicks
 * toggle one character or all of them at once. Pressing menu stores the selection in the scheme,
 * persists all modes through the settings' SplitManager, and goes back.
 */
package com.elvator.editor;

import android.text.TextUtils;

import app.common.AppHelper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

/**
 * 分隔标记选择器
 *
 */
class SeparatorEditor extends ListPage {
    private final String separatorChars;
    final SplitSchemeList schemeList;

    final SplitMode scheme;

    private String selectedSeparators;

    SeparatorEditor(SplitSchemeList schemeList,
                    CommonListActivity activity, SplitMode m) {
        super(activity);
        this.schemeList = schemeList;
        this.scheme = m;
        this.separatorChars = EditorUtils.stripChinesePunctuation(schemeList.settings,
                ",.!?;:\"<>\u00b7`()[]{}~@#$%^&*/\\_=\n+-\u00a9");
        this.selectedSeparators = scheme.getSeperator();
    }

    /**
     * Decided by length alone, comparing the selected string with the full candidate string.
     */
    private boolean isAllSelected() {
        return separatorChars.length() == selectedSeparators
                .length();
    }

    @Override
    public void onCommonItemClick(ActionListItem item) {
        final int id = item.itemId;
        // -1 is the select-all row. It flips between selecting every candidate and selecting none,
        // then rebuilds all rows so each one shows its new state.
        if (id == -1) {
            boolean allSelected = isAllSelected();
            AppHelper.speakIfEnabled(this.activity
                    .getString(allSelected ? R.string.deselected
                            : R.string.all_selected));
            selectedSeparators = allSelected ? "" : separatorChars;
            List<CommonListItem> listItems = this.getItems();
            listItems.clear();
            this.loadItems(listItems);
        } else {
            // For character rows, loadItems set each item id to the character's index in
            // separatorChars.
            char ch = separatorChars.charAt(id);
            if (selectedSeparators.contains(String.valueOf(ch))) {
                // replace removes every occurrence of the character, so any repeat of it in the
                // selection is cleared as well.
                selectedSeparators = selectedSeparators.replace(
                        String.valueOf(ch), "");
                item.value = schemeList.settings
                        .getString(R.string.not_selected);
            } else {
                // Appending keeps the selection in click order rather than in candidate order.
                selectedSeparators = selectedSeparators + ch;
                item.value = schemeList.settings
                        .getString(R.string.selected);
            }
            AppHelper.speak(item.value);
        }
        refresh();
    }

    @Override
    public void loadItems(List<CommonListItem> items) {
        String name = isAllSelected() ? schemeList.settings
                .getString(R.string.uncheck_all) : schemeList.settings
                .getString(R.string.select_all);
        items.add(new ActionListItem(-1, name));
        for (int i = 0, lenI = separatorChars.length(); i < lenI; i++) {
            char ch = separatorChars.charAt(i);
            // Each row's title comes from DeviceUtil.getCharName for its character, and its value
            // is the selected or not-selected label.
            String chTitle = DeviceUtil.getCharName(activity, ch);
            name = selectedSeparators.contains(String.valueOf(ch)) ? schemeList.settings
                    .getString(R.string.selected) : schemeList.settings
                    .getString(R.string.not_selected);
            items.add(new ActionListItem(i, chTitle, name));
        }
    }

    @Override
    public String getDefaultTitle() {
        return schemeList.settings
                .getString(R.string.on_the_split_scheme);
    }

    @Override
    public void onMenuPressed() {
        // An empty selection is refused with a spoken prompt and the page stays open, so this page
        // never saves a scheme that has no separators.
        if (TextUtils.isEmpty(selectedSeparators)) {
            AppHelper.speakIfEnabled(this.schemeList.settings
                    .getString(R.string.you_need_to_select));
        } else {
            scheme.setSeperator(selectedSeparators);
            schemeList.settings.prefs.saveModes();
            AppHelper.speak(schemeList.settings.getString(R.string.set_successfully));
            activity.goBack();
            return;
        }
    }
}
