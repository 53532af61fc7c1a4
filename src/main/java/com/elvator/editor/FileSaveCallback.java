/*
 * Handles the yes/no question about saving to a given file. Yes saves there with useDefault set to
 * false; no opens a single-line name prompt whose input goes to FileNameCallback, which reuses
 * this object's file and flags.
 */
package com.elvator.editor;

import app.dialog.FlingDialog;
import app.dialog.InputDialog;

import java.io.File;

class FileSaveCallback implements FlingDialog.ResultListener {
	final ContentDetailEditor editor;
	final File file;
	final boolean finish;
	final boolean useDefault;

	FileSaveCallback(ContentDetailEditor editor_, File file_,
			boolean finish_, boolean useDefault_) {
		editor = editor_;
		file = file_;
		finish = finish_;
		useDefault = useDefault_;
	}

	@Override
	public void onResult(boolean answer) {
		if (answer) {
			editor.saveToFile(file, false, finish);
		} else { // Ask for another file name
			InputDialog.show(
					editor,
					editor.getString(R.string.please_enter_a_file),
					null,
					null,
					1,
					InputDialog.defaultValidator,
					new FileNameCallback(this)
			);
		}
	}
}
