/*
 * Runs when the title dialog is confirmed. It takes the typed title or, if empty, a title derived
 * from the text, and removes characters not allowed in file names. It rejects a result that is
 * empty or 85 characters or longer. A valid title is saved as a note when useDefault is set;
 * otherwise the title plus ".txt" becomes defaultFileName and a location menu opens.
 */
package com.elvator.editor;

import android.text.TextUtils;

import app.dialog.FlingDialog;
import app.dialog.InputDialog;

import com.elvator.common.SpeakManager;

class SaveTitleCallback implements FlingDialog.ResultListener {
	final ContentDetailEditor editor;
	final InputDialog dialog;
	final String title;
	final boolean useDefault;
	final boolean finish;

	SaveTitleCallback(ContentDetailEditor editor_, InputDialog dialog_, String title_,
					  boolean useDefault_, boolean finish_) {
		editor = editor_;
		dialog = dialog_;
		title = title_;
		useDefault = useDefault_;
		finish = finish_;
	}

	@Override
	public void onResult(boolean answer) {
		if (answer) {
			String finalTitle = dialog.getInputText();

			if (TextUtils.isEmpty(finalTitle)) {
				// Typed input is preferred; only an empty field falls back to a title derived from
				// the editor text.
				finalTitle = editor.splitManager.getTitleFromText(editor.editText);
			} else {
				// Strip characters that are not allowed in file names
				finalTitle = finalTitle.replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
			}

			// Example: "a:b?" becomes "ab" and passes, while a name that is empty after stripping
			// is rejected. The spoken failure message uses the original title, not the stripped
			// one.
			if (TextUtils.isEmpty(finalTitle) || finalTitle.length() >= 85) {
				SpeakManager.getInstance().queueSpeak(editor.getString(R.string.save_failed_1)
						+ title + editor.getString(R.string.illegal));
			} else {
				if (useDefault) {
					editor.saveToNote(finalTitle, finish);
				} else {
					// SaveLocationMenu reads this field when the default location is chosen.
					editor.defaultFileName = finalTitle + ".txt";
					ListNavDialog.show(
						editor,
						editor.getString(R.string.save_location_selec),
						new SaveLocationMenu(this),
						editor
					);
				}
			}
		}
	}
}
