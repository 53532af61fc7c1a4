/*
 * Serves as a base for forms with text fields. IME done, next or search on a registered field
 * calls onConfirm, and focus moving between two or more fields relabels the confirm button "next
 * step", or "OK" on the last one. The soft right key confirms and the soft left key cancels.
 * onResume reapplies the label for the focused field, or the first one, and moves its cursor to
 * the end.
 */
package com.elvator.common;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带文本编辑框的表单基类。
 * 调用 {@link #registerEditText(EditText)} 方法注册要处理自动焦点的文本框。
 * 实现 {@link #onConfirm()} 为确认按钮提供确认回调。
 */
public abstract class InputTouchFormActivity extends TouchFormActivity
		implements TextView.OnEditorActionListener, View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Registration order decides which field counts as last for the button label.
	 */
	private final List<EditText> editTexts = new ArrayList<>();

	protected Button confirmButton;

	protected void registerEditText(EditText editText) {
		editTexts.add(editText);
		editText.setOnEditorActionListener(this);
		editText.setOnFocusChangeListener(this);
	}

	/**
	 * 查找指定 ID 的按钮并绑定点击监听器。
	 *
	 * @param confirmButtonId 确认按钮控件 ID
	 */
	protected void bindConfirmButton(int confirmButtonId) {
		this.confirmButton = this.findViewById(confirmButtonId);
		// The button stays null when the id is missing, yet onFocusChange uses it once two or more
		// fields are registered, so bind a valid button first.
		if (this.confirmButton != null) this.confirmButton.setOnClickListener(this);
	}

	protected abstract void onConfirm();

	@Override
	public void onClick(View view) {
		onConfirm();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 监听完成/下一步/搜索等输入确认动作。
		if ((actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_SEARCH)) {
			// 多行文本框的完成动作不消耗，交给默认处理。
			if (actionId == EditorInfo.IME_ACTION_DONE
					&& (v.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_TEXT_FLAG_MULTI_LINE)) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
				// Example: TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE keeps both parts under the
				// mask and returns false here, while a single-line text field lacks the flag and
				// confirms.
				return false;
			}
			this.onConfirm();
			return true;
		}
		// 其他动作不消耗掉，否则会屏蔽默认的处理。
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// With a single field the button keeps whatever label it already has.
		if (hasFocus && this.editTexts.size() > 1) {
			int index = this.editTexts.indexOf(v);
			if (index >= 0 && index < this.editTexts.size() - 1) {
				this.confirmButton.setText(this.getString(ResourceIds.nextstep));
			} else {
				this.confirmButton.setText(this.getString(ResourceIds.ok));
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The key comes from the event, and super still runs after confirming or cancelling.
		if (KeyEvent.KEYCODE_SOFT_RIGHT == event.getKeyCode()) {
			this.onConfirm();
		} else if (KeyEvent.KEYCODE_SOFT_LEFT == event.getKeyCode()) {
			this.onCancel();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!this.editTexts.isEmpty()) {
			// Falls back to the first registered field when none has focus.
			EditText focusEditText = this.editTexts.get(0);
			for (EditText editText : this.editTexts) {
				if (editText.hasFocus()) {
					focusEditText = editText;
					break;
				}
			}
			this.onFocusChange(focusEditText, true);
			DeviceUtil.moveCursorToEnd(focusEditText);
		}
	}

	protected void onCancel() {
		// Cancel defaults to a back press unless a subclass overrides it.
		this.onBackPressed();
	}
}
