/*
 * Lets the user choose where a titled note is saved: the default save folder or a folder picked in
 * DirectorySelector. Choosing the default saves at once under defaultFileName; picking a folder
 * defers the save to the editor's activity result.
 */
package com.elvator.editor;

import android.content.Context;
import android.content.Intent;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.support.file.DirectorySelector;

import java.io.File;
import java.util.List;

class SaveLocationMenu extends ListNavDialog.NavState {
	final SaveTitleCallback outer;

	SaveLocationMenu(SaveTitleCallback outer_) {
		outer = outer_;
	}

	@Override
	public String getTitle() {
		return outer.editor.getString(R.string.save_location_selec);
	}

	@Override
	public void populate(List<CommonListItem> items) {
		items.add(new ActionListItem(0, outer.editor.getString(R.string.save_to_the_default)));
		items.add(new ActionListItem(1, outer.editor.getString(R.string.select_directory_to)));
	}

	@Override
	public void onListItemClick(ListNavDialog dialog, ActionListItem item) {
		// The dismiss listener is cleared first, so closing the dialog for a chosen option does
		// not run its dismiss handling.
		dialog.setOnDismissListener(null);
		dialog.dismiss();

		if (item.itemId == 0) {
			// The file name is built from the note_filename format applied to the defaultFileName
			// set by SaveTitleCallback.
			File saveDir = DeviceUtil.getSaveDir((Context) outer.editor);
			File outputFile = new File(saveDir,
					outer.editor.getString(R.string.note_filename, outer.editor.defaultFileName));

			outer.editor.saveToFile(outputFile, true, outer.finish);
		} else if (item.itemId == 1) {
			Intent intent = new Intent(outer.editor, DirectorySelector.class);

			// Request code 5 when the editor should finish after saving and 3 otherwise, so the
			// result handler can tell the two apart.
			outer.editor.startActivityForResult(intent, outer.finish ? 5 : 3);
		}
	}
}
