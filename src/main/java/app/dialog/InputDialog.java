/*
 * Shows a text-entry dialog that is driven by swipes, keys and taps, and gives spoken feedback.
 * Each static show overload builds an InputDialog and copies its arguments into the setters. It
 * then attaches a result listener that passes getInputText to OnInputListener only on a positive
 * result, and calls show. The setters must run before onCreate, because onCreate reads the stored
 * fields to configure the EditText. confirm runs the validator first, and editor actions and the
 * discard path reach confirm or cancel through InputHandler message codes. The static checkChanges
 * flag is shared by every instance and is reset by dismiss.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.common.AppHelper;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;

import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;
import com.elvator.common.WeakHandler;
import com.elvator.support.ui.ListPage;

import java.text.MessageFormat;

/**
 * Implements OnEditorActionListener so the EditText's IME action, registered in onCreate, is
 * routed to onEditorAction.
 */
public class InputDialog extends FlingDialog implements OnEditorActionListener {
	/**
	 * Receives the entered text only when the dialog closes with a positive result; cancel and
	 * discard deliver nothing.
	 */
	public interface OnInputListener {
		void onInput(String value);
	}

	/**
	 * 是否在返回时检查输入内容的更改。初始值为true，对话框消失后恢复为true。
	 */
	private static boolean checkChanges = true;

	/**
	 * Static, so the value applies to the next back press of any InputDialog, until a dismiss sets
	 * it back to true.
	 */
	public static void setCheckChanges(boolean b) {
		InputDialog.checkChanges = b;
	}
	
	/**
	 * Delegates with numberFirst false.
	 */
	public static void show(Activity activity, final String title, 
			               String string, final String initialText,
			               int inputType, InputValidator validator, 
			               final OnInputListener listener) {
		show(activity, title, string, initialText, inputType, false, validator, listener);
	}
	
	/**
	 * Delegates with noSpeakState 0, normal speech.
	 */
	public static void show(Activity activity, final String title, 
			               String string, final String initialText,
			               int inputType, boolean numberFirst,
			               InputValidator validator, 
			               final OnInputListener listener) {
		show(activity, title, string, initialText, inputType, numberFirst,
				0, 
				validator, listener);
	}

	/**
	 * string becomes the subtitle, and a null initialText becomes empty so that the equals
	 * comparison in onBackPressed always has a non-null value.
	 */
	public static void show(Activity activity, final String title, 
            String string, final String initialText,
            int inputType, boolean numberFirst,final int noSpeakState,
            InputValidator validator, 
            final OnInputListener listener) {
		final InputDialog dialog = new InputDialog(activity, title);
		dialog.setSubtitle(string);
		dialog.setInitialText(initialText == null ? "" : initialText);
		dialog.setValidator(validator);
		dialog.setInputType(inputType);
		dialog.setNumberFirst(numberFirst);
		dialog.setNoSpeakMode(noSpeakState);
		// The listener captures the final dialog so it can read the EditText when the result
		// arrives; a false result passes nothing on.
		dialog.setResultListener(new ResultListener() {
			@Override
			public void onResult(boolean result) {
				if (result && listener != null) {
					listener.onInput(dialog.getInputText());
				}
			}
		});
		dialog.show();
    }

	public static void show(ListPage page, final String title, 
			               String string, final int inputType, 
			               InputValidator validator, 
			               final OnInputListener listener) {
		// Passes false for numberFirst and 0 for normal speech.
		show(page, title, string, inputType, false, 0, validator, listener);
	}
	
	/**
	 * 
	 * @param noSpeakState 设置不播报类型 0：正常播报 1：不播报按键内容
	 */
	public static void show(ListPage page, final String title, 
            String string, final int inputType,final boolean numberFirst,
            final int noSpeakState,InputValidator validator, 
            final OnInputListener listener) {
		// The string becomes the initial text (false: not as a hint), because that overload uses
		// the page's default title as its subtitle.
		show(page, title, string, false, inputType, numberFirst, noSpeakState, 
				validator,
				listener);
	}

	/**
	 * Delegates with numberFirst false.
	 */
	public static void show(ListPage page, final String title, 
			               String string, final String initialText,
			               int inputType, 
			               InputValidator validator, 
			               final OnInputListener listener) {
		show(page, title, string, initialText, inputType, false, validator, listener);
	}
	
	/**
	 * Delegates with noSpeakState 0.
	 */
	public static void show(ListPage page, final String title, 
			               String string, final String initialText,
			               int inputType, boolean numberFirst,
			               InputValidator validator, 
			               final OnInputListener listener) {
		show(page, title, string, initialText, inputType, numberFirst,
				0,
				validator, listener);
	}
	
	/**
	 * The subtitle is the page's default title. With showAsHint true, initialText is shown as a
	 * hint, and getInputText still returns it while the field is empty, so confirming an untouched
	 * field yields the hint text.
	 */
	public static void show(ListPage page, final String title, 
			               final String initialText, 
			               boolean showAsHint,
			               int inputType, boolean numberFirst,final int noSpeakState,
			               InputValidator validator, 
			               final OnInputListener listener) {
		final InputDialog dialog = new InputDialog(page.getActivity(), title);
		dialog.setSubtitle(page.getDefaultTitle());
		dialog.setInitialText(initialText == null ? "" : initialText);
		dialog.setShowAsHint(showAsHint);
		dialog.setValidator(validator);
		dialog.setInputType(inputType);
		dialog.setNumberFirst(numberFirst);
		dialog.setNoSpeakMode(noSpeakState);
		dialog.setResultListener(new ResultListener() {
			@Override
			public void onResult(boolean result) {
				if (result && listener != null) {
					listener.onInput(dialog.getInputText());
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Same as the Activity variant, but takes the activity from the page; showAsHint stays false.
	 */
	public static void show(ListPage page, final String title, 
            String string, final String initialText,
            int inputType, boolean numberFirst, final int noSpeakState,
            InputValidator validator, 
            final OnInputListener listener) {
		final InputDialog dialog = new InputDialog(page.getActivity(), title);
		dialog.setSubtitle(string);
		dialog.setInitialText(initialText == null ? "" : initialText);
		dialog.setValidator(validator);
		dialog.setInputType(inputType);
		dialog.setNumberFirst(numberFirst);
		dialog.setNoSpeakMode(noSpeakState);
		dialog.setResultListener(new ResultListener() {
			@Override
			public void onResult(boolean result) {
				if (result && listener != null) {
					listener.onInput(dialog.getInputText());
				}
			}
		});
		dialog.show();
	}

	/**
	 * Maps message codes to actions: 0, 4, 5 and 6 confirm, and 1000 cancels. onEditorAction posts
	 * the IME action id as the code, so these match EditorInfo's UNSPECIFIED, SEND, NEXT and DONE
	 * actions, while GO (2) and SEARCH (3) fall to default and do nothing.
	 */
	private static class InputHandler extends WeakHandler<InputDialog> {
		public InputHandler(InputDialog ref) {
			super(ref);
		}

		@Override
		protected void handleMessage(Message msg, final InputDialog dialog) {
			switch (msg.what) {
			case 4:
			case 5:
			case 6:
			case 0:
				dialog.confirm();
				break;
			// Posted by the discard choice in onBackPressed: speaks the label from buildBackLabel,
			// reports false so no OnInputListener fires, and dismisses without validating.
			case 1000:
				SpeakManager.getInstance().speak(dialog.buildBackLabel());
				if (dialog.resultListener != null) {
					dialog.resultListener.onResult(false);
				}
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shared validator that rejects text AppHelper.isEmptyValue treats as empty, and shows the
	 * same message beside the title. It falls back to an English literal when DeviceUtil.context
	 * is null. A max length of -1 means no limit, so onSingleTapUp leaves out the remaining-count
	 * part.
	 */
	public static InputValidator defaultValidator = new InputValidator() {
		@Override
		public String validate(String text) {
			if (AppHelper.isEmptyValue(text)) {
				return DeviceUtil.context == null ? "input cannot be empty" : DeviceUtil.context.getString(StringIds.input_cannot_be_emp);
			}
			return null;
		}
		
		@Override
		public String getEmptyMessage() {
			return DeviceUtil.context == null ? "input cannot be empty" : DeviceUtil.context.getString(StringIds.input_cannot_be_emp);
		}
		
		@Override
		public int getMaxLength() {
			return -1;
		}
		
		@Override
		public boolean isMultiLine() {
			return false;
		}
	};

	private final String title;
	private InputValidator validator;
	private String initialText = "";
	private int cursorPos = -1;
	/**
	 * Null until onCreate; goBack and getInputText dereference it, so they must only run after the
	 * dialog is created.
	 */
	protected EditText editText = null;
	private int inputType = InputType.TYPE_CLASS_TEXT;
	/**
	 * 0 leaves the layout's own IME options untouched.
	 */
	private int imeOptions = 0;
	private boolean numberFirst = false;
	/**
	 * 0 speaks keys normally; 1 adds notSpeakKeyValue to the private IME options in onCreate.
	 */
	private int noSpeakMode = 0;
	
	private boolean showAsHint = false;

	public InputDialog(Context context, String title) {
		super(context);
		this.title = title;
	}
	
	public void setValidator(InputValidator validator) {
		this.validator = validator;
	}

	public void setInitialText(String initialText) {
		this.initialText = initialText;
	}
	
	public void setShowAsHint(boolean showAsHint) {
		this.showAsHint = showAsHint;
	}

	/**
	 * A left swipe deletes the last character and speaks it after the delete word; only an empty
	 * field falls through to the base goBack. The cursor is moved to the end before deleting, so
	 * it ends up after the remaining text. For example, "abc" speaks delete plus "c" and leaves
	 * "ab".
	 */
	@Override
	public void goBack() {
		int textLength = editText.length();
		if (textLength > 0) {
			SpeakManager.getInstance().queueSpeak(getContext().getString(StringIds.delete) +
					editText.getText().subSequence(textLength - 1, textLength));
			editText.setSelection(textLength);
			editText.getText().delete(textLength - 1, textLength);
		} else {
			super.goBack();
		}
	}

	/**
	 * Bound to this dialog; carries the delayed IME confirms, the discard message 1000 and the
	 * delayed cursor selection from onCreate.
	 */
	private final InputHandler handler = new InputHandler(this);

	public void setNumberFirst(boolean numberFirst) {
		this.numberFirst = numberFirst;
	}

	/**
	 * A non-empty message from validate is spoken and the dialog stays open; only a null or empty
	 * message, or no validator, reaches the base confirm.
	 */
	@Override
	public void confirm() {
		if (validator != null) {
			String message = validator.validate(getInputText());
			if (!AppHelper.isEmptyValue(message)) {
				AppHelper.speakIfEnabled(message);
				return;
			}
		}
		super.confirm();
	}

	/**
	 * Resets the static checkChanges after every close, so setCheckChanges(false) applies to one
	 * dialog only.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		checkChanges = true;
	}

	public void setImeOptions(int imeOptions) {
		this.imeOptions = imeOptions;
	}
	
	public void setNoSpeakMode(int noSpeakMode){
		this.noSpeakMode = noSpeakMode;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	@Override
	public String getConfirmLabel() {
		return this.getContext().getString(StringIds.put_away_keyboard);
	}

	@Override
	public String getLeftLabel() {
		return this.getContext().getString(StringIds.slide_left_to_delet);
	}

	@Override
	public String getRightLabel() {
		return this.getContext().getString(StringIds.right_swipe_to_save_1);
	}
	
	/**
	 * Appends the validator's empty-input hint. For example, title "Name" with message "input
	 * cannot be empty" gives "Name. input cannot be empty"; a null or empty hint leaves the bare
	 * title.
	 */
	@Override
	public String getTitleText() {
		if (validator != null) {
			String message = validator.getEmptyMessage();
			if (AppHelper.isEmptyValue(message)) {
				return title;
			} else {
				return MessageFormat.format("{0}. {1}", title, message);
			}
		} else {
			return title;
		}
	}
	
	/**
	 * If checkChanges is set and the text differs from initialText, a confirmation dialog asks
	 * about the change. Saving runs confirm, so validation still applies; undoing posts 1000 to
	 * the handler. Unchanged text, or checkChanges false, goes straight to the base back handling.
	 * With showAsHint, an empty field returns initialText and so counts as unchanged.
	 */
	@Override
	public void onBackPressed() {
		final String extraText = getInputText();
		if (checkChanges
				&& !extraText.equals(initialText)) {
			ConfirmDialog dialog = new ConfirmDialog(this.getOwnerActivity(),
					getContext().getString(StringIds.inputdialog_made_chang_w)) {
				@Override
				protected String getConfirmLabel() {
					return getContext().getString(StringIds.save_changes);
				}
				
				@Override
				public String getLeftLabel() {
					return getContext().getString(StringIds.slide_left_to_undo);
				}

				@Override
				public String getRightLabel() {
					return getContext().getString(StringIds.right_swipe_to_save);
				}
			};
			dialog.setResultListener(result -> {
				if (result) {
					confirm();
				} else {
					handler.sendEmptyMessage(1000);
				}
			});
			dialog.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(LayoutIds.dialog_input);
		textSize = 18;
		setupTitle();
		editText = (EditText) findViewById(ViewIds.name);
		editText.setOnEditorActionListener(this);
		editText.requestFocus();
		
		// Applied before the multi-line branch below, which may set it again with the multi-line
		// flag added.
		editText.setInputType(inputType);
		
		// 以下是设置键盘输入类型
		if (imeOptions != 0) {
			editText.setImeOptions(imeOptions);
		}
		// Private IME options are built as a " | "-joined string. For example, noSpeakMode 1 with
		// numberFirst gives "notSpeakKeyValue | numberFirst" when the layout set none.
		String tempText = editText.getPrivateImeOptions();

		// Only mode 1 changes anything; any other value leaves the options as they are.
		switch (noSpeakMode){
		case 1:
			
			if(AppHelper.isEmptyValue(tempText)){
				tempText = "notSpeakKeyValue";
			}else{
				tempText += " | notSpeakKeyValue";
			}
			editText.setPrivateImeOptions(tempText);
			break;
		}
		// Read again so numberFirst is appended after notSpeakKeyValue instead of replacing it.
		tempText = editText.getPrivateImeOptions();
		// private参数：numberFirst
		if (numberFirst) {
			if(AppHelper.isEmptyValue(tempText)){
				tempText = "numberFirst";
			}else{
				tempText += " | numberFirst";
			}
			editText.setPrivateImeOptions(tempText);
		}
		// 以上是设置键盘输入类型
		
		if (validator != null) {
			// Multi-line validators get at least 12 lines and the multi-line input flag.
			// Single-line validators still wrap over at least 3 lines instead of scrolling
			// sideways. With no validator, the layout's own line settings stay.
			if (validator.isMultiLine()) {
				editText.setMinLines(12);
				editText.setMaxLines(600);
				editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | inputType);
				editText.setSingleLine(false);
			} else {
				editText.setMinLines(3);
				editText.setSingleLine(false);
				editText.setHorizontallyScrolling(false);
			}
		}
		
		// Null only if setInitialText was given null; the field then stays empty and no selection
		// is set.
		if (initialText != null) {
			if (!showAsHint) {
				editText.setText(initialText);
				// Places the cursor after the initial text, so typing appends to it.
				editText.setSelection(initialText.length());
			} else {
				editText.setHint(initialText);
			}
			
			if(cursorPos != -1){
				editText.setSelection(cursorPos);
				handler.postDelayed(() -> editText.setSelection(cursorPos), 1000);
			}
		}

		// Adding auxiliary buttons
		TextView btnLeft = (TextView) this.findViewById(ViewIds.btn_left);
		// Strips the fling and back-key wording and " to " from the left label for the button
		// text; a click does the same as a left swipe.
		btnLeft.setText(getLeftLabel().replace(getContext().getString(StringIds.left_fling), "").replace(getContext().getString(StringIds.backkey), "").replace(" to ", ""));
		btnLeft.setOnClickListener(v -> goBack());

		TextView btnRight = (TextView) this.findViewById(ViewIds.btn_right);
		// Same stripping for the right label with the center-key wording; a click goes through
		// confirm, so validation applies.
		btnRight.setText(getRightLabel().replace(getContext().getString(StringIds.right_fling), "").replace(getContext().getString(StringIds.centerkey), "").replace(" to ", ""));
		btnRight.setOnClickListener(v -> confirm());

		View view = this.findViewById(ViewIds.RelativeLayout);
		if (view != null) {
			// Tapping the layout speaks the length summary; null is passed because onSingleTapUp
			// never reads the event.
			view.setOnClickListener(v -> onSingleTapUp(null));
		}
	}

	/**
	 * In multi-line mode, returning false lets the editor handle Enter itself. Otherwise the
	 * action id is posted after 500 ms, and pending messages 0, 5 and 6 are removed first, so
	 * repeating one of those actions within the delay confirms only once.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		//软键盘【回车】时
		if (validator != null && validator.isMultiLine())
			return false;

		handler.removeMessages(5);
		handler.removeMessages(6);
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(actionId, 500);
		return true;
	}

	/**
	 * Key code 66 is KeyEvent.KEYCODE_ENTER; in multi-line mode its key-up never reaches the base
	 * class.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		//硬键盘【回车】时
		if (event.getKeyCode() == 66 && validator != null && validator.isMultiLine())
			return false;

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Speaks a length summary. An empty field gives the empty-text string. Otherwise it gives the
	 * prefix with the character count, plus, when the validator has a positive limit, the
	 * remaining count, or the limit once it is reached. For example, limit 40 with 35 characters
	 * speaks 5 remaining, and 40 or more reports 40. With showAsHint, the hint's length counts.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		String text;
		if (AppHelper.isEmptyValue(getInputText())) {
			text = getContext().getString(StringIds.you_currently_have);
		} else {
			int realInputLength = getInputText().length();
			StringBuilder builder = new StringBuilder();
			builder.append(String.format(getContext().getString(StringIds.format_input_prefix), 
					realInputLength));
			if (validator != null && validator.getMaxLength() > 0) {
				int remains = validator.getMaxLength() - realInputLength;
				builder.append(remains > 0 ? String.format(getContext().getString(StringIds.format_input_remain), remains) 
						: String.format(getContext().getString(StringIds.format_input_max), validator.getMaxLength()));
			}
			text = builder.toString();
		}
		
		AppHelper.speakIfEnabled(text);
		
		return true;
	}

	/**
	 * Returns false, so every raw touch is reported as unhandled here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Shows the soft keyboard each time the window regains focus, such as after the back-press
	 * confirmation dialog closes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus){
			DeviceUtil.showSoftInput(editText);
		}
	}

	/**
	 * Returns the raw field text, or initialText when showAsHint is set and the field is empty.
	 */
	public String getInputText() {
		String text = editText.getText().toString();
		if (showAsHint && AppHelper.isEmptyValue(text)) {
			text = initialText == null ? "" : initialText;
		}
		return text;
	}

}
