/*
 * Image key of the dial pad that registers itself with the enclosing KeyboardView on every layout.
 * Its bounds are moved into keyboard coordinates by adding the parent row's offset, and its text
 * is chosen from its view id.
 */
package com.elvator.phonepackage.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvator.phonepackage.kc.R;

public class KeyImageView extends ImageView {

	private KeyItem key = new KeyItem();
	
	public KeyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public KeyImageView(Context context) {
		super(context);
		setClickable(true);
	}
	
	@Override
	protected boolean dispatchGenericPointerEvent(MotionEvent event) {
		return super.dispatchGenericPointerEvent(event);

	}
	
	/**
	 * Left empty so no pressed state is shown; KeyboardView gives key feedback by speech, sound
	 * and vibration instead.
	 */
	@Override
	public void setPressed(boolean pressed) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Requires the parent to be a LinearLayout row placed directly inside a KeyboardView; any
		// other hierarchy fails these casts.
		LinearLayout parent = (LinearLayout) getParent();
		Rect rect = new Rect(left + (int) parent.getX(), top + (int) parent.getY(), right + (int) parent.getX(),
				bottom + (int) parent.getY());
		KeyboardView keyboardView = (KeyboardView) parent.getParent();
		
		int id = getId();
		if (id == R.id.key_0) {
			key.text = "0";
		} else if (id == R.id.key_star) {
			key.text = "*";
		} else if (id == R.id.key_pound) {
			key.text = "#";
		} else if (id == R.id.key_voice) {
			key.text = getContext().getString(R.string.voice_dialing);
		} else if (id == R.id.key_call) {
			key.text = getContext().getString(R.string.call);
		} else if (id == R.id.key_del) {
			key.text = getContext().getString(R.string.delete);
		}
		keyboardView.addKey(key, rect);
	}
}
