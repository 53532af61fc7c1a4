package com.elvator.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 数值选择界面。Intent参数：Selectors为选择项个数，第i项（从1计）的范围为
 * StartValuei～EndValuei，初值CurrentValuei，提示语CounterPrompti。
 * 上下键或上下滑动调整数值，确认键或双击确认当前项并进入下一项，全部确认后以
 * SelectResulti返回各项的值；返回键取消。
 */
public class SelectorWidget extends Activity {
	private int count;
	private int index;
	private int[] start;
	private int[] end;
	private int[] values;
	private String[] prompts;
	private TextView textView;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectwidget);
		textView = (TextView) findViewById(R.id.text);
		Intent intent = getIntent();
		count = intent.getIntExtra("Selectors", 1);
		start = new int[count];
		end = new int[count];
		values = new int[count];
		prompts = new String[count];
		for (int i = 0; i < count; i++) {
			start[i] = intent.getIntExtra("StartValue" + (i + 1), 0);
			end[i] = intent.getIntExtra("EndValue" + (i + 1), start[i]);
			values[i] = Math.max(start[i], Math.min(end[i], intent.getIntExtra("CurrentValue" + (i + 1), start[i])));
			String prompt = intent.getStringExtra("CounterPrompt" + (i + 1));
			prompts[i] = prompt != null ? prompt : "";
		}
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 != null && Math.abs(velocityY) > Math.abs(velocityX)) {
					change(velocityY < 0 ? 1 : -1);
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				confirm();
				return true;
			}
		});
		show(true);
	}

	private void show(boolean withPrompt) {
		String text = String.valueOf(values[index]);
		textView.setText(prompts[index] + text);
		SpeakManager.getInstance().speak(withPrompt ? prompts[index] + text : text);
	}

	private void change(int step) {
		int value = values[index] + step;
		if (value < start[index] || value > end[index]) {
			return;
		}
		values[index] = value;
		show(false);
	}

	private void confirm() {
		if (index < count - 1) {
			index++;
			show(true);
			return;
		}
		Intent data = new Intent();
		for (int i = 0; i < count; i++) {
			data.putExtra("SelectResult" + (i + 1), values[i]);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			change(1);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			change(-1);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			confirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
