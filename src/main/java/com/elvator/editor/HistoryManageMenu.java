/*
 * Lists the open history with one row per path, shown by file name. Each row's item id is its
 * index in the list. Clicking a row opens the file if it still exists, while Enter on the selected
 * row pushes a HistoryItemMenu for that index. A missing file or an empty selection is reported by
 * speech.
 */
package com.elvator.editor;

import app.common.AppHelper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;

import java.io.File;
import java.util.List;

class HistoryManageMenu extends ListNavDialog.NavState {
	final ContentDetailEditor editor;
	final ListNavDialog listDialog;
	final EditorHistory history;

	HistoryManageMenu(ContentDetailEditor editor_, EditorHistory history_, ListNavDialog listDialog_) {
		editor = editor_;
		history = history_;
		listDialog = listDialog_;
	}

	@Override
	public String getTitle() {
		return editor.getString(R.string.open_history_manage);
	}

	@Override
	public void populate(List<CommonListItem> items) {
		List<String> historyList = history.getHistory();

		for (int i = 0; i < historyList.size(); ++i) {
			String filePath = historyList.get(i);
			File file = new File(filePath);
			// The id is the list index, which both click handlers use to find the path again.
			ActionListItem item = new ActionListItem(i, file.getName(), filePath);

			items.add(item);
		}
	}

	@Override
	public void onEnter() {
		CommonListItem selectedItem = listDialog.listView.getSelectedListItem();

		if (selectedItem != null) {
			int historyIndex = ((ActionListItem) selectedItem).itemId;

			listDialog.pushState(new HistoryItemMenu(this, historyIndex));
		} else {
			// Speaks a hint only when speech is enabled, since nothing is selected to act on.
			AppHelper.speakIfEnabled(editor.getString(R.string.you_have_not_select_1));
		}
	}

	@Override
	public void onListItemClick(ListNavDialog dialog, ActionListItem item) {
		String filePath = history.getHistory().get(item.itemId);

		if (new File(filePath).exists()) {
			// The dialog and the editor close only after a successful open.
			if (history.open(editor, filePath)) {
				dialog.dismiss();
				editor.finish();
			}
		} else {
			AppHelper.speak(editor.getString(R.string.file_has_been_delet));
		}
	}
}
