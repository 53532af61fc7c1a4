/*
 * Validator for the replacement prompt. It returns an error message when the replacement equals
 * the search text and null otherwise; TextUtils.equals lets null inputs compare without throwing.
 */
package com.elvator.editor;

import android.text.TextUtils;

import app.dialog.InputValidator;

class ReplaceInputHint implements InputValidator {
	final ReplaceCallback outer;
	final String searchText;

	ReplaceInputHint(ReplaceCallback outer_, String searchText_) {
		outer = outer_;
		searchText = searchText_;
	}

	@Override
	public String getEmptyMessage() {
		return "";
	}

	@Override
	public String validate(String replaceWith) {
		return TextUtils.equals(replaceWith, searchText) ?
				outer.editor.getString(R.string.find_content_cannot): null;
	}

	@Override
	public int getMaxLength() {
		return -1;
	}

	@Override
	public boolean isMultiLine() {
		return false;
	}
}
