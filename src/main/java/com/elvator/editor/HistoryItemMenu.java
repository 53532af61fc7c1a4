/*
 * Submenu for one entry in the open history, identified by its index in history.getHistory(). It
 * offers four actions: open the file, browse its parent folder, delete this entry, or clear the
 * whole history. The index is resolved to a path again on every click, so it refers to whatever
 * entry is at that position at that moment.
 */
package com.elvator.editor;

import android.content.Intent;

import app.common.AppHelper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.FileExplorer;

import java.io.File;
import java.util.List;

class HistoryItemMenu extends ListNavDialog.NavState {
	final HistoryManageMenu outer;
	final int index;

	HistoryItemMenu(HistoryManageMenu outer_, int index_) {
		outer = outer_;
		index = index_;
	}

	@Override
	public String getTitle() {
		return outer.editor.getString(R.string.history_operation_i);
	}

	@Override
	public void populate(List<CommonListItem> items) {
		items.add(new ActionListItem(1, outer.editor.getString(R.string.open)));
		items.add(new ActionListItem(2, outer.editor.getString(R.string.enter_folder)));
		items.add(new ActionListItem(3, outer.editor.getString(R.string.delete)));
		items.add(new ActionListItem(4, outer.editor.getString(R.string.empty_all)));
	}

	@Override
	public void onListItemClick(ListNavDialog dialog, ActionListItem item) {
		// Looked up at click time rather than at construction, so the path follows the current
		// history list.
		String filePath = outer.history.getHistory().get(index);
		File file = new File(filePath);

		switch (item.itemId) {
		case 1: // Open
			if (file.exists()) {
				// The dialog and the editor close only when open reports success; otherwise the
				// editor stays open.
				if (outer.history.open(outer.editor, filePath)) {
					dialog.dismiss();
					outer.editor.finish();
				}
			} else {
				AppHelper.speak(outer.editor.getString(R.string.file_has_been_delet));
			}

			break;
		case 2: // Enter folder
			File parentFile = file.getParentFile();

			if (parentFile.exists()) {
				// Launches the file explorer at the parent folder; its result comes back to the
				// editor with request code 2.
				Intent intent = new Intent(outer.editor.getApplication(), FileExplorer.class);

				intent.putExtra("TargetPath", parentFile.getAbsolutePath());
				intent.putExtra("InvokeType", 2);
				outer.editor.startActivityForResult(intent, 2);
			} else {
				AppHelper.speak(outer.editor.getString(R.string.folder_deleted));
			}

			break;
		case 3: // Delete
			// Passes the single path, so only this entry is offered for deletion after
			// confirmation.
			outer.editor.confirmDeleteHistory(dialog, outer.history, filePath);
			break;
		case 4:
			// A null path asks the editor to confirm clearing every history entry.
			outer.editor.confirmDeleteHistory(dialog, outer.history, null);
		}
	}
}
