/*
 * Lists the split schemes held by the settings' SplitManager. Clicking a scheme opens its
 * operations page, which can in turn open the separator editor through openSeparatorEditor.
 */
package com.elvator.editor;

import com.elvator.common.CommonListItem;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;

/**
 * 分隔标记和分段方式列表
 *
 */
class SplitSchemeList extends com.elvator.support.ui.ListPage {

    /**
     * The owning settings activity; the pages opened from here use it to look up strings and to
     * reach prefs.
     */
    final DMEditorSettings settings;

    SplitSchemeList(DMEditorSettings settings, CommonListActivity activity) {
        super(activity);
        this.settings = settings;
    }

    void openSeparatorEditor(SplitMode m) {
        activity.pushPage(new SeparatorEditor(this, activity, m));
    }

    private void openSchemeOperations(SplitMode m) {
        activity
                .pushPage(new SplitSchemeOperations(this, activity, m));
    }

    @Override
    public void onItemClicked(CommonListItem item) {
        // The items are the SplitMode objects returned by getModes, so the cast recovers the
        // clicked scheme.
        openSchemeOperations((SplitMode) item);
    }

    @Override
    public void loadItems(List<CommonListItem> items) {
        items.addAll(settings.prefs.getModes());
    }

    @Override
    public String getDefaultTitle() {
        return settings.getString(R.string.split_settings_inte);
    }

}
