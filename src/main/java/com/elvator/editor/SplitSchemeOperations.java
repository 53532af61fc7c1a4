/*
 * Operations menu for one split scheme: the first row switches the scheme between enabled and
 * disabled, and the second opens its separator editor through the scheme list.
 */
package com.elvator.editor;

import app.common.AppHelper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;

/**
 * 分隔标记和分段方式的操作菜单
 *
 */
class SplitSchemeOperations extends com.elvator.support.ui.ListPage {

	final SplitSchemeList schemeList;
	final SplitMode scheme;

	SplitSchemeOperations(SplitSchemeList schemeList,
			CommonListActivity activity,SplitMode m) {
		super(activity);
		this.schemeList = schemeList;
		this.scheme = m;
	}

	@Override
	public void onCommonItemClick(ActionListItem item) {
		// Ids 0 and 1 match the two rows that loadItems adds.
		final int id = item.itemId;
		switch (id) {
		case 0: {
			// The new state is the opposite of the current one; it is saved at once through
			// saveModes and spoken, and then the page closes.
			boolean enable = !scheme.isValid();
			scheme.setValid(enable);
			schemeList.settings.prefs.saveModes();
			AppHelper.speak(enable ? this.schemeList.settings
					.getString(R.string.enabled) : this.schemeList.settings
					.getString(R.string.disabled));
			activity.goBack();
			break;
		}
		case 1: {
			schemeList.openSeparatorEditor(scheme);
			break;
		}

		}
	}

	@Override
	public void loadItems(List<CommonListItem> items) {
		// Row 0 offers the action opposite to the current state: disable when the scheme is
		// enabled, enable when it is not.
		String name = scheme.isValid() ? schemeList.settings
				.getString(R.string.disable) : schemeList.settings
				.getString(R.string.enable);
		items.add(new ActionListItem(0, name));
		name = schemeList.settings.getString(R.string.edit);
		items.add(new ActionListItem(1, name));
	}

	@Override
	public String getDefaultTitle() {
		return schemeList.settings.getString(R.string.split_scheme_operat);
	}

}
