/*
 * Confirmation screen driven by the intent's MIME type: "Delete" (also used when the type is
 * absent), "Call", "Alarm" or "Weiboregister". onCreate builds the prompt text and optional speech
 * from extras and registers swipe gestures. onResume speaks the prompt. A right swipe or a confirm
 * key runs doEnter; a left swipe or Back cancels with RESULT_CANCELED.
 */
package com.elvator.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureController.GestureAction;
import com.elvator.common.gesture.GestureData.GestureEvent;

/**
 * 通用对话框（确认删除）
 *
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class DialogActivity extends TouchFormActivity {
	/**
	 * For "Call" it dials only when a non-empty number was given and sets no result. Every other
	 * type speaks the OK string and returns RESULT_OK. Each path closes the activity.
	 */
	private void doEnter() {
		if(actionType.equals("Call")){
			if(phoneNumber != null && phoneNumber.length()>0)
			DeviceUtil.dial(DialogActivity.this, callContext, phoneNumber, -1);
		}else {
			SpeakManager.getInstance().speak(getString(ResourceIds.ok));
			setResult(RESULT_OK);
		}
		finish();
	}
	
	private void doBack() {
		SpeakManager.getInstance().queueSpeak(getString(ResourceIds.cancel_return));
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Taken from the intent's MIME type, not from an extra.
	 */
	String actionType = null;
	String phoneNumber = null;
	/**
	 * Read as an int extra; -1 means the layout's own text size is kept.
	 */
	float textSize = -1;
	
	@Override
	public void onBackPressed() {
		SpeakManager.getInstance().queueSpeak(getString(ResourceIds.cancel_return));
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	GestureController gestureController = null;
	private String promptText = null;
	private String promptSpeech = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.dialog_activity);
		System.currentTimeMillis();
		Intent intent = getIntent();
		textSize = intent.getIntExtra("TextSize", -1);
		actionType = intent.getType();
		if (actionType == null) {
			actionType = "Delete";
		}
		
		if(actionType.equals("Alarm")){
			Window window = getWindow();
			// An "Alarm" dialog can show over the lock screen, dismiss the keyguard and turn the
			// screen on and keep it on.
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		promptText = intent.getStringExtra("PromptString");
		promptSpeech = intent.getStringExtra("PromptStringForSpeak");
		
		View linearLayout = findViewById(ViewIds.linearlayout);
		TextView textView = (TextView) findViewById(ViewIds.text);
		if (actionType.equals("Delete")) {
			// Without a PromptString, "Delete" falls back to the stock delete question, which gets
			// no swipe hint.
			promptText = promptText != null ? promptText + getString(ResourceIds.stroke_right_to_con) : getString(ResourceIds.are_you_sure_del);
			if (promptSpeech != null) {
				promptSpeech = promptSpeech + getString(ResourceIds.stroke_right_to_con);
			}
		} else if (actionType.equals("Call")) {
			phoneNumber = intent.getStringExtra("PhoneNumber");
			// For "Call" the shown text gets the call hint, while any spoken prompt gets the
			// general confirm hint.
			promptText = promptText + getString(ResourceIds.right_stroke_call);
			if (promptSpeech != null) {
				promptSpeech = promptSpeech + getString(ResourceIds.stroke_right_to_con);
			}
		}else if(actionType.equals("Weiboregister")){
			promptText = promptText + getString(ResourceIds.stroke_right_to_con);
			if (promptSpeech != null) {
				promptSpeech = promptSpeech + getString(ResourceIds.stroke_right_to_con);
			}
		}
		textView.setText(promptText);
		if (textSize != -1) {
			textView.setTextSize(textSize);
		}
		// The dialog title resource is joined with the final prompt text by a comma.
		screenPrompt = getString(ResourceIds.confirmdialog_w) + "," + promptText;
		gestureController = new GestureController(this, linearLayout);
		gestureController.setDefaultHandling(false);
		// 右划确认
		gestureController.setGestureAction(4, new GestureAction() {
			@Override
			public void onGesture(MotionEvent event, GestureEvent gestureEvent) {
				doEnter();
			}
		});
		// 左划返回
		gestureController.setGestureAction(3, new GestureAction() {
			@Override
			public void onGesture(MotionEvent event, GestureEvent gestureEvent) {
				doBack();
			}
		});
		// 重复播报提示
		gestureController.setGestureAction(20, new GestureAction() {
			@Override
			public void onGesture(MotionEvent event, GestureEvent gestureEvent) {
				if (promptText != null) {
					SpeakManager.getInstance().speak("[n1]" + promptText);
				}
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Either of the two confirm key codes confirms; any other key goes to the superclass.
		if (keyCode == getConfirmKeyCode() || keyCode == getAltConfirmKeyCode()) {
			doEnter();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The spoken prompt is preferred over the shown text. It runs on every resume, so the
		// prompt repeats when the user comes back to the dialog.
		if (promptSpeech != null) {
			SpeakManager.getInstance().speak("[n1]" + promptSpeech);
		} else if (promptText != null) {
			SpeakManager.getInstance().speak("[n1]" + promptText);
		}
	}

}
