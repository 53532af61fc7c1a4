/*
 * An EditText that keeps its own copy of the selection and puts it back whenever the widget's
 * selection drifts, both before drawing and before scrolling to a point. Key events and listener
 * callbacks pass through only while the input class is text. setInputType switches between editing
 * and a finished state: leaving text mode speaks a completion message, clears focus and notifies
 * the listener. Selection changes are recorded only more than 500 ms after the last input type
 * change. After a state save, a collapsed cursor at the end of the text is ignored until any other
 * selection arrives.
 */
package com.elvator.editor;

import android.content.Context;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import app.common.AppHelper;

public class DMEditText extends EditText {
	public DMEditText(Context context) {
		super(context);
	}

	public DMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DMEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Compares only the class bits, so text types with variation or flag bits still count; number,
	 * phone or 0 (none) do not.
	 */
	public boolean isTextInputType() {
		return (this.getInputType() & InputType.TYPE_MASK_CLASS) ==
				InputType.TYPE_CLASS_TEXT;
	}

	@Override
	public boolean bringPointIntoView(int offset) {
		// Reapplies the kept selection only when it is a non-empty range that still fits the text.
		// Returning false then skips the scroll; a kept collapsed cursor always scrolls normally.
		if ((getSelectionStart() != selectionStart || getSelectionEnd() != selectionEnd) &&
				length() >= selectionEnd && selectionEnd > selectionStart) {
			setSelection(selectionStart, selectionEnd);

			return false;
		} else {
			return super.bringPointIntoView(offset);
		}
	}

	@Override
	protected boolean getDefaultEditable() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside the text class, keys are reported as unhandled and are not passed to EditText.
		if (isTextInputType()) {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isTextInputType()) {
			return super.onKeyUp(keyCode, event);
		}

		return false;
	}

	@Override
	public boolean onPreDraw() {
		// Returning false cancels this draw pass, so the frame is drawn again with the restored
		// selection.
		if (getSelectionStart() != selectionStart || getSelectionEnd() != selectionEnd) {
			setSelection(selectionStart, selectionEnd);

			return false;
		} else {
			return super.onPreDraw();
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// The flag makes onSelectionChanged ignore a collapsed cursor at the end of the text until
		// some other selection clears it.
		restoringState = true;

		return super.onSaveInstanceState();
	}

	@Override
	protected void onSelectionChanged(int start, int end) {
		super.onSelectionChanged(start, end);

		if (isTextInputType()) {
			// True only when more than 500 ms have passed since setInputType. For example, with a
			// change at t=1000, a selection event at t=1300 is ignored and one at t=1600 is
			// recorded.
			boolean adjustingInputType =
					Math.abs(SystemClock.elapsedRealtime() - inputTypeChangedTime) > 500;

			if (adjustingInputType) {
				// While restoringState is set, a cursor collapsed at the text length is skipped;
				// any other selection clears the flag and becomes the kept selection.
				if (!restoringState || start != end || end != getText().length()) {
					restoringState = false;
					selectionStart = start;
					selectionEnd = end;

					if (editActionListener != null) {
						editActionListener.onSelectionUpdated(start, end);
					}
				}
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		if (isTextInputType() && editActionListener != null) {
			editActionListener.onTextEdited(text, start, lengthBefore, lengthAfter);
		}
	}

	public void setEditActionListener(OnEditActionListener listener) {
		editActionListener = listener;
	}

	@Override
	public void setInputType(int type) {
		// The cursor is captured before super.setInputType so it can be put back by the
		// setSelection call at the end.
		int cursorIdx = getSelectionEnd();

		inputTypeChangedTime = SystemClock.elapsedRealtime();

		super.setInputType(type);
		// Keeps the view multi-line whatever line mode the new input type would set.
		setSingleLine(false);

		// Uses exact equality, so a text type with extra variation bits takes the finishing branch
		// even though isTextInputType would accept it.
		if (type == InputType.TYPE_CLASS_TEXT) {
			requestFocus();
		} else {
			AppHelper.speak(getContext().getString(R.string.edit_complete));
			clearFocus();

			if (editActionListener != null) {
				editActionListener.onEditFinished();
			}
		}

		setSelection(cursorIdx);
	}

	@Override
	public void setSelection(int start) {
		super.setSelection(start);
		// Updating the copy here stops onPreDraw from reverting a cursor set in code.
		selectionStart = start;
		selectionEnd = start;
	}

	@Override
	public void setSelection(int start, int end) {
		// Clamps to the text. For example, with length 10, (-3, 15) becomes (0, 10).
		start = Math.max(0, start);
		end = Math.min(end, getText().length());
		super.setSelection(start, end);

		selectionStart = start;
		selectionEnd = end;
	}

	public interface OnEditActionListener {
		void onEditFinished();
		void onSelectionUpdated(int start, int end);
		void onTextEdited(CharSequence text, int start, int lengthBefore, int lengthAfter);
	}

	/**
	 * elapsedRealtime at the last setInputType; onSelectionChanged uses it for the 500 ms window.
	 */
	private long inputTypeChangedTime;
	private OnEditActionListener editActionListener;
	private boolean restoringState = false;
	// Selection kept by this view and restored when it drifts
	private int selectionStart;
	private int selectionEnd;
}
