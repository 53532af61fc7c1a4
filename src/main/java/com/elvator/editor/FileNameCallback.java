/*
 * Takes a name entered in the prompt and saves to that name plus ".txt" in the original file's
 * folder, keeping the save flags.
 */
package com.elvator.editor;

import app.dialog.InputDialog;

import java.io.File;

class FileNameCallback implements InputDialog.OnInputListener {
	final FileSaveCallback outer;

	FileNameCallback(FileSaveCallback outer_) {
		outer = outer_;
	}

	@Override
	public void onInput(String name) {
		File outFile = new File(outer.file.getParentFile(), name + ".txt");

		outer.editor.saveToFile(outFile, outer.useDefault, outer.finish);
	}
}
