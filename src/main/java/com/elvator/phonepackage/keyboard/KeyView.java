/*
 * Text key of the dial pad that reports its bounds, in keyboard coordinates, and its label to the
 * enclosing KeyboardView on each layout, for touch lookup and speech.
 */
package com.elvator.phonepackage.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.phonepackage.kc.R;

public class KeyView extends TextView {

	private KeyItem key = new KeyItem();

	public KeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public KeyView(Context context) {
		super(context);
		setClickable(true);
	}

	@Override
	protected boolean dispatchGenericPointerEvent(MotionEvent event) {
		return super.dispatchGenericPointerEvent(event);
	}

	/**
	 * Empty so no pressed highlight is drawn; KeyboardView gives the feedback.
	 */
	@Override
	public void setPressed(boolean pressed) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		LinearLayout parent = (LinearLayout) getParent();
		Rect rect = new Rect(left + (int) parent.getX(), top + (int) parent.getY(), right + (int) parent.getX(),
				bottom + (int) parent.getY());
		KeyboardView keyboardView = (KeyboardView) parent.getParent();
		// A key labelled with the voice string is stored as voice dialing, so the spoken and
		// reported text differs from its label. Every other key keeps its shown text.
		key.text = TextUtils.equals(getContext().getString(R.string.voice), getText())
				? getContext().getString(R.string.voice_dialing) : getText();
		keyboardView.addKey(key, rect);
	}
}
