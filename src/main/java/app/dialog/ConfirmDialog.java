/*
 * A full-screen yes/no dialog built on FlingDialog: it fills two buttons from the left and right
 * prompts, and the inherited ResultListener reports the choice. Each static show helper builds an
 * instance, attaches the listener and shows it. showCustom puts a caller label on the confirm
 * side, and showFromPanel adds the panel's default title to the back announcement. In single-key
 * mode the left and right keys move a highlight between the buttons, and confirm() acts on
 * whichever button holds it, so one center key can give either answer; otherwise confirm always
 * accepts.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import app.common.AppHelper;
import app.common.DrawableIds;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;

import com.elvator.common.KeyConfig;
import com.elvator.support.ui.ListPage;

public class ConfirmDialog extends FlingDialog {

	/**
	 * When true, the left and right keys move the highlight and confirm() follows it; only
	 * showSingleKey sets it, before show(), so onCreate sees it.
	 */
	private boolean singleKey = false;
	private final String title;
	private TextView rightButton;
	private TextView leftButton;
	/**
	 * Which button is highlighted in single-key mode; it starts on the cancel side, so an
	 * immediate center press cancels.
	 */
	private boolean rightFocused = false;

	public ConfirmDialog(Context context, String title) {
		super(context);
		this.title = title;
	}

	public static void show(Activity activity, String title, ResultListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(activity, title);
		dialog.setResultListener(listener);
		dialog.show();
	}

	public static void showCustom(Activity activity, String title, final String label, ResultListener listener) {
		// The spoken and shown title becomes title + right-fling prompt + label + "," + the left
		// label; the confirm announcement and the right button both use label.
		ConfirmDialog dialog = new ConfirmDialog(activity, title) {
			@Override
			public String getSpeechText() {
				return getTitleText();
			}

			@Override
			public String getTitleText() {
				return title + getContext().getString(StringIds.right_fling) + label + "," + getLeftLabel();
			}

			@Override
			protected String getConfirmLabel() {
				return label;
			}

			@Override
			public String getRightLabel() {
				return label;
			}
		};

		dialog.setResultListener(listener);
		dialog.show();
	}

	public static void showFromPanel(ListPage panel, String title, ResultListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(panel.getActivity(), title);
		// buildBackLabel appends this subtitle to the spoken back announcement.
		dialog.setSubtitle(panel.getDefaultTitle());
		dialog.setResultListener(listener);
		dialog.show();
	}

	public static void showSingleKey(Activity activity, String title, ResultListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(activity, title);
		// This must be set before show(), because onCreate reads it to paint the first highlight.
		dialog.singleKey = true;
		dialog.setResultListener(listener);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.dialog_confirm);
		// This replaces FlingDialog's 32 before setupTitle, so the title views made by makeView
		// get size 18.
		textSize = 18;

		setupTitle();
		setupHoverListener(ViewIds.RelativeLayout);

		leftButton = findViewById(ViewIds.btn_left);
		if (leftButton != null) {
			// Strip the gesture, key and " to " wording so the button shows only the action word;
			// any resource text not found in the label leaves it unchanged.
			String label = getLeftLabel().replace(getContext().getString(StringIds.left_fling), "")
					.replace(getContext().getString(StringIds.backkey), "")
					.replace(" to ", "");
			leftButton.setText(label);
			leftButton.setOnClickListener(v -> goBack());
		}

		rightButton = findViewById(ViewIds.btn_right);
		if (rightButton != null) {
			String text = getRightLabel().replace(getContext().getString(StringIds.right_fling), "")
					.replace(getContext().getString(StringIds.centerkey), "")
					.replace(" to ", "");
			rightButton.setText(text);
			rightButton.setOnClickListener(v -> confirm());
		}

		// A highlight is painted only in single-key mode; otherwise neither button gets the
		// focused background.
		if (singleKey) {
			updateButtonFocus();
		}
	}

	private void setRightFocused(boolean focused) {
		// Repeated presses toward the side already highlighted stop here, so nothing is spoken
		// again.
		if (rightFocused == focused) return;

		rightFocused = focused;

		if (leftButton != null && rightButton != null) {
			// Speak the trimmed label of the newly highlighted button.
			AppHelper.speakIfEnabled(focused ? rightButton.getText().toString() : leftButton.getText().toString());
		}

		updateButtonFocus();
	}

	private void updateButtonFocus() {
		if (leftButton != null && rightButton != null) {
			if (rightFocused) {
				rightButton.setBackgroundResource(DrawableIds.item_focused_background);
				leftButton.setBackground(null);
			} else {
				leftButton.setBackgroundResource(DrawableIds.item_focused_background);
				rightButton.setBackground(null);
			}
		}
	}

	@Override
	public void onKeyLeft() {
		if (singleKey) setRightFocused(false);
	}

	@Override
	public void onKeyRight() {
		if (singleKey) setRightFocused(true);
	}

	@Override
	public void confirm() {
		// In normal mode, or with the right button highlighted, accept through the base path:
		// speak the confirm label, report true, dismiss.
		if (!singleKey || rightFocused) {
			super.confirm();
			return;
		}

		// With the left button highlighted, read its label before goBack dismisses the dialog, and
		// speak it once onBackPressed has spoken the back label.
		String text = leftButton == null ? null : leftButton.getText().toString();

		super.goBack();

		if (text != null) {
			AppHelper.speakIfEnabled(text);
		}
	}

	@Override
	protected String getConfirmLabel() {
		return getContext().getString(StringIds.ok);
	}

	@Override
	public String getLeftLabel() {
		// Touch-only devices get plain cancel wording; devices with keys get a prompt that names
		// the back key.
		return KeyConfig.isTouchOnly()
				? getContext().getString(StringIds.cancel)
				: getContext().getString(StringIds.backkey_to_cance);
	}

	@Override
	public String getRightLabel() {
		return KeyConfig.isTouchOnly()
				? getContext().getString(StringIds.ok)
				: getContext().getString(StringIds.centerkey_to_conf);
	}

	@Override
	public String getSpeechText() {
		// In single-key mode the title already carries the toggle prompt, so the button labels are
		// not added.
		return singleKey ? getTitleText() :
				getTitleText() + "," + getRightLabel() + "," + getLeftLabel();
	}

	@Override
	public String getTitleText() {
		return singleKey ? title + getDeleteConfirmPrompt() : title;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Any tap reads the whole dialog again; returning false leaves the tap unconsumed.
		AppHelper.speakIfEnabled(getSpeechText());
		return false;
	}

	public String getDeleteConfirmPrompt() {
		return getContext().getString(StringIds.toggle_del_confirmed_prompt);
	}
}
