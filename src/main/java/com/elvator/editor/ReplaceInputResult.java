/*
 * Starts replace mode with the stored search text, passing an empty string instead of a null
 * replacement.
 */
package com.elvator.editor;

import app.dialog.InputDialog;

class ReplaceInputResult implements InputDialog.OnInputListener {
	final ReplaceCallback outer;
	final String searchText;

	ReplaceInputResult(ReplaceCallback outer_, String searchText_) {
		outer = outer_;
		searchText = searchText_;
	}

	@Override
	public void onInput(String replaceWith) {
		outer.editor.showFindResults(outer.dialog, true, searchText, replaceWith == null ? "" : replaceWith);
	}
}
