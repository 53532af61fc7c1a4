/*
 * Dial pad container that hit-tests keys itself. Key views add their KeyItem and rectangle during
 * layout. Touches announce each newly entered key, and on up the key under the finger is reported
 * to the KeyTextListener. Holding 0 for two seconds reports "+" instead.
 */
package com.elvator.phonepackage.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;
import com.elvator.common.SpeakManager;
import com.elvator.common.prompt.PromptType;
import com.elvator.phonepackage.kc.R;

import java.util.HashMap;
import java.util.Map;

public class KeyboardView extends RelativeLayout {
	private boolean exitMode;
	private boolean longPressed = false;

	private KeyItem pressedKey;
	/**
	 * Each key view reuses one KeyItem, so re-layouts replace that key's rectangle instead of
	 * adding entries.
	 */
	private HashMap<KeyItem, Rect> keyRects;

	private final Rect bounds = new Rect();
	
	private KeyTextListener keyTextListener;
	private LayoutListener layoutListener;
	private KeyItem deleteKey;
	
	private Runnable longPressRunnable = () -> {
		longPressed = true;
		SpeakManager.getInstance().speak("+");
		keyTextListener.onKeyText("+");
	};

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		keyRects = new HashMap<>();
	}

	public KeyboardView(Context context) {
		super(context);
		keyRects = new HashMap<>();
	}

	/**
	 * Linear scan with strict comparisons, so a touch exactly on an edge matches no key.
	 */
	private KeyItem findKeyAt(MotionEvent event) {
		KeyItem rs = null;
		for (Map.Entry<KeyItem, Rect> entry : keyRects.entrySet()) {
			KeyItem key = entry.getKey();
			Rect rect = entry.getValue();
			if (event.getX() < rect.right && event.getX() > rect.left && event.getY() > rect.top
					&& event.getY() < rect.bottom) {
				rs = key;
				break;
			}
		}
		return rs;
	}

	/**
	 * When the delete key registers, the stored exit mode is applied again, so a mode set before
	 * layout still relabels it.
	 */
	public void addKey(KeyItem key, Rect rect) {
		keyRects.put(key, rect);
		if (TextUtils.equals(key.text, getContext().getString(R.string.delete))) {
			deleteKey = key;
			setExitMode(exitMode);
		}
	}
	
	/**
	 * Before the delete key exists only the flag is kept. The label and view text change only when
	 * they differ from the target.
	 */
	public void setExitMode(boolean exitMode){
		this.exitMode = exitMode;
		if (deleteKey == null) {
			return;
		}
		String text = exitMode ? getContext().getString(R.string.exit) : getContext().getString(R.string.delete);
		if (!TextUtils.equals(deleteKey.text, text)) {
			deleteKey.text = text;
			((KeyView)findViewById(R.id.key_del)).setText(deleteKey.text);
		}
	}

	/**
	 * This doesn't take any account of window location
	 */
	public boolean isInsideBounds(MotionEvent event) {
		return bounds.contains((int) event.getX(), (int) event.getY());
	}

	/**
	 * The loop is left right after the removal, so the iterator never advances over the changed
	 * map.
	 */
	public void removePasteKey() {
		for (Map.Entry<KeyItem, Rect> entry : keyRects.entrySet()) {
			KeyItem key = entry.getKey();
			if (key.text.toString().startsWith(getContext().getString(R.string.paste))) {
				keyRects.remove(key);
				break;
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Children see the event first, and their result is returned unchanged whatever the key
		// handling below does.
		final boolean handled = super.dispatchTouchEvent(event);

		KeyItem key = findKeyAt(event);
		// Feedback fires only on entering a different key, so sliding across the pad announces
		// each key once. Entering 0 starts the "+" timer; any other key cancels it.
		if (key != null && pressedKey != key) {
			pressedKey = key;
			if (TextUtils.equals("0", key.text)) {
				this.postDelayed(longPressRunnable, 2000);
			} else {
				removeCallbacks(longPressRunnable);
			}
			String text = key.text.toString();
			if(text.startsWith(getContext().getString(R.string.paste))) {
				SpeakManager.getInstance().speakWithPrefix(PromptType.EditText, "[n1]" + text);
			}
			else {
				SpeakManager.getInstance().speakWithPrefix(PromptType.EditText, text);
			}
			EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
			DeviceUtil.vibrate(getContext());

		}
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			longPressed = false;
			return handled;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPressRunnable);
			// longPressed stops the normal text after "+" was sent. For example, holding 0 for
			// three seconds and lifting reports only "+".
			if (key != null && pressedKey != null && keyTextListener != null && !longPressed) {
				keyTextListener.onKeyText(key.text);
			}
			pressedKey = null;
			longPressed = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedKey = null;
			longPressed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			int y = (int) event.getY();
			break;
		default:
			return handled;
		}

		invalidate();
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Stores the layout position in parent coordinates, which isInsideBounds compares event
		// coordinates against.
		bounds.set(left, top, right, bottom);

		if (layoutListener != null) {
			layoutListener.onKeysLaidOut(keyRects);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setKeyboardViewActionListener(KeyTextListener listener) {
		this.keyTextListener = listener;
	}

	public void setOnLayoutListener(LayoutListener listener) {
		this.layoutListener = listener;
	}
}
