/*
 * Receives the search text. In replace mode it opens a second single-line prompt, checked by
 * ReplaceInputHint and handled by ReplaceInputResult, both holding the search text; otherwise it
 * shows find results at once with no replacement.
 */
package com.elvator.editor;

import app.dialog.InputDialog;

class ReplaceCallback implements InputDialog.OnInputListener {
	final ContentDetailEditor editor;
	final boolean withReplacement;
	final ListNavDialog dialog;

	ReplaceCallback(ContentDetailEditor editor_, boolean withReplacement_, ListNavDialog dialog_) {
		editor = editor_;
		withReplacement = withReplacement_;
		dialog = dialog_;
	}

	@Override
	public void onInput(String searchStr) {
		if (withReplacement) {
			InputDialog.show(editor, editor.getString(R.string.please_enter_a_repl),
					null, null, 1,
					new ReplaceInputHint(this, searchStr),
					new ReplaceInputResult(this, searchStr));
		} else {
			editor.showFindResults(dialog, false, searchStr, null);
		}
	}
}
