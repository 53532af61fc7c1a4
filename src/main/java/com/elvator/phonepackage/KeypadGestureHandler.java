/*
 * Turns touches on an in-call overlay into dialing and call-control actions, announcing each
 * target with speech, vibration and a sound effect. In input mode 2 the finger explores laid-out
 * keypad keys, and lifting on a key either dials it or switches between the digit keypad and a
 * function mode. In function mode, gestures from GestureController cycle through five entries
 * (four toggles and hang-up) and perform the current one. In other modes, strokes or swipe
 * directions are recognized as digits. Call controls are carried out by asking SpeakManager to
 * click accessibility nodes that are described by JSON selectors, and the cached toggle flags are
 * later re-read from those nodes. Every delayed step runs on the shared uiHandler.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alibaba.fastjson.JSON;

import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;
import com.elvator.common.FinishedCallback;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureController;
import com.elvator.phoneapp.InputService;
import com.elvator.phonepackage.kc.R;
import com.elvator.tools.tasks.GenericTaskItem;

import java.util.ArrayList;

/**
 * Relies on KeypadGestureBase for the recorded trails (downPoints, secondPoints), the coordinates
 * downX/downY and moveX/moveY, and the flags ignoreMoves, validStart and gestureConsumed. These
 * are read here after onTouchDown and onTouchMove are called.
 */
class KeypadGestureHandler extends KeypadGestureBase {
	/**
	 * Shared by every instance. The touch listener, refreshRunnable and invalidateDrawView
	 * dereference it without a null check, so setDrawView must run first.
	 */
	static DrawView drawView;

	/**
	 * Static key list that is replaced by a fresh layoutKeys result on the first touch in mode 2
	 * and in refreshRunnable. Hit testing takes the first key whose bounds contain the finger.
	 */
	private static ArrayList<DialPadLayout.KeyInfo> keys;
    /**
     * Taken from PhoneCallService.listenHandler at construction. Node clicks and status refreshes
     * are all posted here, so removeCallbacks in refreshStatusAndSchedule can cancel a pending
     * read.
     */
    private Handler uiHandler;

    /**
     * Set and cleared by gesture types 25 and 27. While modeIndex is not -2, keys are hit-tested
     * and acted on only while this is true.
     */
    private boolean pressed = false;
    /**
     * Starts true so that the first touch in mode 2 lays out the keys; the shown code only clears
     * it.
     */
    private boolean needsRebuild = true;
	private boolean outsideKeys = false;
	private int textSize = 24; // 字体大小
	private Context context;
	private DialPadLayout.KeyInfo currentKey = null;
	private DialPadLayout.KeyInfo lastKey = null;
	private int lastX, lastY;				// 上次播报按键时的触摸坐标
	/**
	 * Starts inverted (left 1000 greater than right 0), which Rect treats as empty, so contains()
	 * is false for every point until its bounds change. It is passed to layoutKeys together with
	 * the key list.
	 */
	private Rect keyboardRect = new Rect(1000, 1000, 0, 0);

	private static String functionKeyNodeJson;
	private static String digitKeyNodeJson;
	/**
	 * Selectors ordered as recording, mute, pause and dndOn, matching modeIndex 0..3 and the four
	 * reads in refreshToggleStates. Stays null on devices the static block does not match, which
	 * hasMediaNodes reports.
	 */
	private static String[] mediaNodeJsons;
	/**
	 * Delay in milliseconds before a posted node click. The follow-up refresh is posted 200 ms
	 * later, e.g. 300 and 500.
	 */
	private static long clickDelay = 300;
	
	private final GestureController gestureDetector;

	static {
		// Only Lollipop or later devices from the matched manufacturers get selectors. Elsewhere
		// all three selector fields stay null and clickDelay keeps 300.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if ("Xiaomi".equals(Build.MANUFACTURER)) {
				functionKeyNodeJson = "{\"childCount\":1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"功能键盘\",\"index\":-1}";
				digitKeyNodeJson = "{\"childCount\":1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"数字键盘\",\"index\":-1}";
				mediaNodeJsons = new String[] {
						"{\"childCount\":-1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"录音\",\"index\":-1}",
						"{\"childCount\":-1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"静音\",\"index\":-1}",
						"{\"childCount\":-1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"暂停通话\",\"index\":-1}",
						"{\"childCount\":-1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"免提\",\"index\":-1}" };
				clickDelay = 10;
			} else if ("HUAWEI".equals(Build.MANUFACTURER) || "HONOR".equals((Build.MANUFACTURER))) {
				clickDelay = 300;
				functionKeyNodeJson = "{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"隐藏拨号键盘\",\"index\":-1}";
				digitKeyNodeJson = "{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"显示拨号键盘\",\"index\":-1}";
				// In this branch the recording button is matched by view id rather than by
				// description.
				mediaNodeJsons = new String[] {
						"{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"viewId\":\"com.android.incallui:id/recordButton\",\"index\":-1}",
						"{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"静音\",\"index\":-1}",
						"{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"等待\",\"index\":-1}",
						"{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"扬声器\",\"index\":-1}" };
			}
		}
	}

	/**
	 * Does nothing without media selectors. Otherwise it requests a click on the digit-keypad node
	 * and then calls initKeyboard with no delay.
	 */
	public static void showDialKeypad(Context context) {
		if (hasMediaNodes()) {
			GenericTaskItem task = GenericTaskItem.clickNode(digitKeyNodeJson);
			SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task), (FinishedCallback) null);
			DialPadLayout.initKeyboard(context);
		}
	}

	/**
	 * Point at which swipe mode last announced a direction change.
	 */
	float startX, startY;
	
	/**
	 * Cached toggle states that choose spoken labels and key states. performMediaAction flips one
	 * of them at once, and refreshToggleStates later overwrites them from the nodes.
	 */
	private static boolean recordingOn = false;
	private static boolean pauseCallOn = false;
	private static boolean muteOn = false;
	private static boolean dndOn = false;
	/**
	 * -2 disables cycling and lets keys act without the press gesture. The 'f' key sets -1, and
	 * 0..3 select a media node while 4 selects hang-up. Being static, the value outlives any
	 * single instance.
	 */
	static int modeIndex = -2;
	
	KeypadGestureHandler(Context context){
		super(context);
		this.context = context;
		setScale(3);
		this.uiHandler = PhoneCallService.listenHandler;

		// Every raw event reaches this detector before the listener's own handling. Types 1 and 2
		// step the function cursor back and forward, and 21 performs the current entry.
		gestureDetector = new GestureController(context) {
			@Override
			protected void onGesture(int type, MotionEvent event) {
				switch (type) {
                case 1:
                	cycleMode(-1);
					break;
                case 2:
                	cycleMode(1);
                    break;
                case 21:
                	performMediaAction();
                    break;
                case 25:
                	pressed = true;
                	break;
                case 27:
                	pressed = false;
                	break;
				}
			}
		};
	}
	
	/**
	 * For four exact build keys, speech goes through requestPrefixedAction with code 3; every
	 * other device speaks immediately through speakNow.
	 */
	private void speakText(String text) {
		String deviceId = DeviceUtil.getBuildKey();
		if ("samsung_SM-G9200_zerofltezc".equals(deviceId)
        		|| "Xiaomi_Redmi Note 2_hermes".equals(deviceId)
        		|| "Xiaomi_HM 2A_full_lte26007".equals(deviceId)
        		|| "HUAWEI_Hol-U10_Hol-U10".equals(deviceId)) {				
            SpeakManager.getInstance().requestPrefixedAction(3, text, null);
        } else {
            SpeakManager.getInstance().speakNow(context, text);
        }
	}
	
	/**
	 * Wraps within 0..4. From -1, a step of +1 gives 0, and a step of -1 gives -2, which wraps to
	 * 4. From 4, +1 gives 5, which wraps to 0. The early return leaves -2 unchanged. The spoken
	 * label depends on the cached flag, and vibration and the switch effect follow in every case.
	 */
	private void cycleMode(int delta) {
		if (modeIndex == -2) return;
		modeIndex += delta;
		if (modeIndex > 4) {
			modeIndex = 0;
		} else if (modeIndex < 0) {
			modeIndex = 4;
		}
		String msg = null;
		switch(modeIndex) {
		case 0:
			msg = recordingOn ? "停止录音" : "录音";
			speakText(msg);
			break;
		case 1:
			msg = muteOn ? "取消静音" : "静音";
			speakText(msg);
			break;
		case 2:
			msg = pauseCallOn ? "恢复通话" : "暂停";
			speakText(msg);
			break;
		case 3:
			msg = dndOn ? "关闭免提" : "打开免提";
			speakText(msg);
			break;
		case 4:
			msg = "挂断";
			speakText(msg);
			break;
		}
        DeviceUtil.vibrate(context);
        EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
	}
	
	@SuppressLint("NewApi")
	private boolean refreshToggleStates() {
		try {
			AccessibilityNodeInfo[] nodes = SpeakManager.getInstance().getService().queryAccessibilityNodeInfos(mediaNodeJsons);
			AccessibilityNodeInfo node;
			node = nodes[0];
			recordingOn = node.isSelected() || node.isChecked();
			node = nodes[1];
			muteOn = node.isSelected() || node.isChecked();
			node = nodes[2];
			pauseCallOn = node.isSelected() || node.isChecked();
			node = nodes[3];
			dndOn = node.isSelected() || node.isChecked();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static boolean hasMediaNodes() {
		return mediaNodeJsons != null;
	}
	
	/**
	 * For 0..3 the cached flag is flipped at once, so redraws and labels reflect the request
	 * before the node confirms it. The click runs after clickDelay and refreshStatusAndSchedule
	 * 200 ms later. Index 4 only vibrates and clears the call service state, even when no
	 * selectors exist. -1 and -2 play the click effect and do nothing else.
	 */
	private void performMediaAction() {
		EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_CLICK_OR_DOUBLE_CLICK);
		// Indices 0..3 match the four mediaNodeJsons entries, and 4 (hang up) lies past the array.
		// The node is chosen now, so the posted lambda clicks it even if modeIndex changes later.
		if (hasMediaNodes() && modeIndex >= 0 && modeIndex < mediaNodeJsons.length) {
			PhoneCallManager.getInstance().getPhoneCallService().resetState();
			final String nodeJson = mediaNodeJsons[modeIndex];
			uiHandler.postDelayed(() -> {
				GenericTaskItem task = GenericTaskItem.clickNode(nodeJson);
				SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task), (FinishedCallback) null);
			}, clickDelay);
			switch(modeIndex) {
			case 0: recordingOn = !recordingOn;  break;
			case 1: muteOn = !muteOn;  break;
			case 2: pauseCallOn = !pauseCallOn;  break;
			case 3: dndOn = !dndOn; break;
			}
			uiHandler.postDelayed(this::refreshStatusAndSchedule, clickDelay + 200);
		} else if (modeIndex == 4) {
			DeviceUtil.vibrate(context);
			if (PhoneCallManager.getInstance().getPhoneCallService() != null) {
	        	PhoneCallManager.getInstance().getPhoneCallService().clearState();
	        }
		}
	}
	
	/**
	 * Clears the cached flags without touching the nodes; the next successful refreshToggleStates
	 * rereads them.
	 */
	public static void resetToggleStates() {
		recordingOn = false;
		pauseCallOn = false;
		muteOn = false;
		dndOn = false;
	}

	/**
	 * After a successful read, replaces the static key list with a layout built from the actual
	 * flags. A failed read leaves the previous layout and drawing in place.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (refreshToggleStates()) {
				DialPadLayout.initCallKeys(context, recordingOn, muteOn, pauseCallOn, dndOn);
				keys = new ArrayList<>();
				DialPadLayout.layoutKeys(context, KeypadGestureHandler.this.textSize, keys, keyboardRect);
				KeypadGestureHandler.drawView.postInvalidate();
			}
		}
	};
	
	/**
	 * Removing the pending runnable first debounces rapid actions, so only the read scheduled by
	 * the latest call runs, 1000 ms later. In the meantime the call keys are redrawn from the
	 * optimistic flags. With clickDelay 300, the click runs at 300 ms, this call at 500 ms and the
	 * node read at 1500 ms.
	 */
	private void refreshStatusAndSchedule() {
		uiHandler.removeCallbacks(refreshRunnable);
		DialPadLayout.initCallKeys(context, recordingOn, muteOn, pauseCallOn, dndOn);
		PhoneCallManager.getInstance().getPhoneCallService().showMask(2);
		uiHandler.postDelayed(refreshRunnable, 1000);
	}
	
	/**
	 * True when the last direction announced during a move was '5', so lifting there does not
	 * speak it again.
	 */
	boolean fiveHandled = false;
	/**
	 * Last direction announced in swipe mode; ACTION_UP dials only when the final direction equals
	 * it.
	 */
	char lastGestureChar;

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressLint({"NewApi", "ClickableViewAccessibility"})
		@Override
		public boolean onTouch(View v, MotionEvent e) {			
			// Snapshot taken before the detector sees this event, so a press or release recognized
			// from this event affects hit testing only from the next event.
			boolean pressed = KeypadGestureHandler.this.pressed;
			gestureDetector.onTouch(v, e);
			// 2 selects key exploration, 1 and 4 select stroke recognition, and any other value
			// selects swipe directions measured from the down point.
			int mode = SpeakManager.getInstance().getInt("ExtensionInputMode", 2);
			
			DrawView dv = drawView;
			if(needsInit) {
				notifyState(4); 
				needsInit = false;
			}

			int action = e.getAction();
			// On each new touch while mask views exist, a start request with TouchExplorationMode
			// 128 is sent; this requires API 16 or higher.
			if (action == MotionEvent.ACTION_DOWN &&
            		Build.VERSION.SDK_INT >= 16 && PhoneCallService.maskViews.size() > 0) {
	            Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
	            intent.setPackage("com.elvator.phoneapp.kc");
            	intent.putExtra("TouchExplorationMode", 128);
            	context.startService(intent);
            }
			
			if(mode == 2) {
				if(needsRebuild) {
					currentKey = null;
					keys = new ArrayList<DialPadLayout.KeyInfo>();
					DialPadLayout.layoutKeys(context,textSize,keys,keyboardRect );
					needsRebuild = false;
				}
				
				switch(action) {
				// No break here: the down event falls through into the move logic, so the key
				// under the finger is announced at once. Because currentKey is reset, that
				// announcement ignores the distance test.
				case MotionEvent.ACTION_DOWN:
					onTouchDown(e);
					ignoreMoves = false;
					lastX = -1;
					lastY = -1;
					currentKey = null;
					outsideKeys = false;
				case MotionEvent.ACTION_MOVE:

					DialPadLayout.KeyInfo key = null;
					if(action == MotionEvent.ACTION_MOVE && ignoreMoves) return true;
					onTouchMove(e, false);
					// Hit testing runs only when pressed is true or modeIndex is -2. Otherwise key
					// stays null and the key state is cleared below.
					if (!(!pressed && modeIndex != -2)) {
						boolean _contains = keyboardRect.contains((int)moveX, (int)moveY);
						if (_contains) {
							for(DialPadLayout.KeyInfo k: keys){
								if(k.bounds.contains((int)moveX, (int)moveY)){
									key = k;
									break;
								}
							}
							if (key != null) {
								outsideKeys = false;
								if(key != currentKey) {
									// Announces a new key when none was active or the finger moved
									// more than 20 px on either axis since the last announcement.
									// From (100, 200), reaching another key at (115, 210) stays
									// silent, while at (125, 210) it is spoken. A silent change
									// leaves currentKey and lastKey on the old key.
									if(currentKey ==null || Math.abs(lastX - (int)moveX) > 20 || Math.abs(lastY - (int)moveY) > 20) {
										currentKey = key;
										String msg = ""+currentKey.key;
										lastKey = currentKey;
										lastX = (int)moveX;  lastY = (int)moveY;
										dv.setSubDrawMode(19);
										// Keys with both a hint and a label show and speak the
										// label; all others show the key character and speak its
										// dialpad name.
										if(currentKey.hint != null) {
											if(currentKey.label != null) {
												dv.showPopupText(currentKey.label);
												msg = currentKey.label;
											} else {
												dv.showPopupText(msg);						
												msg = DialpadManager.getInstance().getDialpadKeyName(currentKey.key);
											}
										} else { 
											dv.showPopupText(msg);
											msg = DialpadManager.getInstance().getDialpadKeyName(currentKey.key);
										}
										speakText(msg);
										DeviceUtil.vibrate(context);
										EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
									}
								}
							}
						}
					}
					// Leaving every key clears lastKey, so a lift outside the keys triggers
					// nothing.
					if(key == null) {
						lastKey = null;
						currentKey = null;
						if(!outsideKeys) {
							outsideKeys = true;
						}
					}
					return true;
				case MotionEvent.ACTION_UP:
					// A lift that follows ignored moves only resets the flag and performs no key
					// action.
					if (ignoreMoves) {
						ignoreMoves = false;
						return true;
					}
					onTouchMove(e, true);
					dv.clearOverlay();

					// 绘制、识别过手势，不需再通知。
					if(handleTouch(dv, 2)) return true;
					
					// The last announced key decides the action, gated as in hit testing. Letters
					// i..k, l/m, n/o, p/q and r only move the function cursor to 0..4 without
					// performing the entry, while f, a, b and v switch keypads.
					if(lastKey != null && (pressed || modeIndex == -2)) {
						char keyChar = lastKey.key;
						if (keyChar >= '0' && keyChar <= '9' || keyChar == '*' || keyChar == '#') {
							DialpadManager.getInstance().onDialKey(context, keyChar);
						} else if (keyChar == 'l' || keyChar == 'm') {
							modeIndex = 1;
						} else if (keyChar == 'n' || keyChar == 'o') {
							modeIndex = 2;
						} else if (keyChar == 'p' || keyChar == 'q') {
							modeIndex = 3;
						} else if (keyChar == 'r') {
							modeIndex = 4;
						} else if (keyChar == 'i' || keyChar == 'j' || keyChar == 'k') {
							modeIndex = 0;
						} else if (keyChar == 'f') {
							// 'f' enters function mode at -1, so no entry is selected until
							// cycling or a letter key. The function-keypad click runs after
							// clickDelay and the status refresh 200 ms later.
							modeIndex = -1;
							PhoneCallManager.getInstance().getPhoneCallService().resetState();
							speakText(context.getString(R.string.switch_to_function));
							
							uiHandler.postDelayed(() -> {
								GenericTaskItem task = GenericTaskItem.clickNode(functionKeyNodeJson);
								SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task), (FinishedCallback) null);
							}, clickDelay);
							uiHandler.postDelayed(() -> refreshStatusAndSchedule(), clickDelay + 200);
						} else if (keyChar == 'a' || keyChar == 'b') {
							PhoneCallManager.getInstance().getPhoneCallService().resetState();
							speakText(context.getString(keyChar == 'a' ? R.string.switch_to_fast_dial : R.string.switch_to_dial));
							DialpadManager.getInstance().setSendDtmfInShortcut(keyChar == 'a');
							if (!TextUtils.isEmpty(digitKeyNodeJson)) {
								uiHandler.postDelayed(() -> {
									GenericTaskItem task = GenericTaskItem.clickNode(digitKeyNodeJson);
									SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task), (FinishedCallback) null);
								}, clickDelay);
								uiHandler.postDelayed(() -> {
									DialPadLayout.initKeyboard(context);
									PhoneCallManager.getInstance().getPhoneCallService().showMask(2);
								}, clickDelay + 200);
							} else {
								DialPadLayout.initKeyboard(context);
								PhoneCallManager.getInstance().getPhoneCallService().showMask(2);
							}
							break;
						} else if (keyChar == 'v') {
							if (modeIndex != -2) {
								if (!TextUtils.isEmpty(digitKeyNodeJson)) {
									uiHandler.postDelayed(() -> {
										GenericTaskItem task = GenericTaskItem.clickNode(digitKeyNodeJson);
										SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task), (FinishedCallback) null);
									}, clickDelay);
									uiHandler.postDelayed(() -> {
										DialPadLayout.initKeyboard(context);
										PhoneCallManager.getInstance().getPhoneCallService().showMask(2);
									}, clickDelay + 200);
								} else {
									DialPadLayout.initKeyboard(context);
									PhoneCallManager.getInstance().getPhoneCallService().showMask(2);
								}
							}
							DialpadManager.getInstance().sendDtmfSequence(PhoneCallService.pendingNumber);
						}
					}
					return true;
				// getAction keeps the pointer index in the high bits, so this value matches only
				// the first pointer leaving, and 261 and 262 are the second pointer's down and up.
				// The last point of each trail is dropped only when more than one is recorded.
				case MotionEvent.ACTION_POINTER_UP:
					if(downPoints.size()>1) downPoints.remove(downPoints.size()-1);
					if(secondPoints.size()>1) secondPoints.remove(secondPoints.size()-1);	
					onTouchMove(e, true);
					return true;
				case 261: // 第二个手指按下
				case 262: // 第二个手指抬起
					onTouchMove(e, false);
					return true;
				}
				return true;
			} else { // 普通手势识别			
				// Stroke modes 1 and 4 and swipe mode share this switch. Events that break out of
				// it reach setTrail below.
				switch(action) {
				case MotionEvent.ACTION_DOWN:
					onTouchDown(e);
					fiveHandled = false;
					lastGestureChar = '5';
					startX = 0;
					startY = 0;
					// In swipe mode, a touch starting at or above DeviceUtil.topMargin marks the
					// whole gesture invalid through validStart. A valid start announces '5'
					// immediately as the starting direction.
					if (mode != 1 && mode != 4) {				
						validStart = (downY > DeviceUtil.topMargin);
						if (!validStart) return true;
						dv.setDrawMode(1);
						dv.showAt(downX, downY);
						speakText(""+lastGestureChar);
						DeviceUtil.vibrate(context);
						return true;
					}
					// Stroke modes draw with mode 12 and break out so that the trail is set.
					dv.setDrawMode(12);
					break;
				case MotionEvent.ACTION_UP: {
					onTouchMove(e, true);
					dv.clearOverlay();

					if(handleTouch(dv, 2)) return true;

					if (gestureConsumed) return true;

					// Mode 1 reads the stroke twice: the native recognizer yields a character and
					// GestureRecognizer a shape code. Shape 54 dials (char)42, which is '*', and
					// 28 dials (char)35, which is '#'. Shape 11 toggles shortcut DTMF only if
					// DialpadManager has a new value. Any other shape uses the native character,
					// which must be a digit or the input is rejected.
					if (mode == 1) {
						int[] xs = new int[downPoints.size()];
						int[] ys = new int[downPoints.size()];
						for (int i = 0; i < downPoints.size(); i++) {
							xs[i] = downPoints.get(i).x;
							ys[i] = downPoints.get(i).y;
						}
						char c = InputService.JniStokeProcess(xs, ys, downPoints.size(), 0);
						int shape = GestureRecognizer.recognize(downPoints, SpeakManager.getInstance().getSecondaryMode()/2);
						if (shape == 54) {
							speakText(DialpadManager.getInstance().getDialpadKeyName((char)42));
							DialpadManager.getInstance().onDialKey(context, (char)42);
						} else if (shape == 28) {
							speakText(DialpadManager.getInstance().getDialpadKeyName((char)35));
							DialpadManager.getInstance().onDialKey(context, (char)35);
						} else if (shape == 11) {
							if (DialpadManager.getInstance().hasAnyNewValue()) {
								boolean shortCut = !DialpadManager.getInstance().isSendDtmfInShortcut(); 
								speakText(context.getString(shortCut ? R.string.switch_to_fast_dial : R.string.switch_to_dial));
								DialpadManager.getInstance().setSendDtmfInShortcut(shortCut);
								DeviceUtil.vibrate(context);
							} else {
								speakText(context.getString(R.string.please_unlock_the_p));
							}
						} else {
							if (c < '0' || c > '9') {
								c = '\b';
							}
							if (c == '\b') {
								speakText(context.getString(R.string.invalid_gesture));
								return true;
							}
							speakText(DialpadManager.getInstance().getDialpadKeyName(c));
							DialpadManager.getInstance().onDialKey(context, c);
						}
					} else if (mode == 4) {
						// Mode 4 checks the same three special shapes, then maps other shape
						// codes, and direction 261, to digits.
						int dir = DeviceUtil.recognizeGesture(downPoints, null);
						int shape = GestureRecognizer.recognize(downPoints, SpeakManager.getInstance().getSecondaryMode()/2);
						if (shape == 54) { 
							speakText(DialpadManager.getInstance().getDialpadKeyName((char)42));
							DialpadManager.getInstance().onDialKey(context, (char)42);
						} else if (shape == 28) {
							speakText(DialpadManager.getInstance().getDialpadKeyName((char)35));
							DialpadManager.getInstance().onDialKey(context, (char)35);
						} else if (shape == 11) {
							if (DialpadManager.getInstance().hasAnyNewValue()) {
								boolean shortCut = !DialpadManager.getInstance().isSendDtmfInShortcut(); 
								speakText(context.getString(shortCut ? R.string.switch_to_fast_dial : R.string.switch_to_dial));
								DialpadManager.getInstance().setSendDtmfInShortcut(shortCut);
								DeviceUtil.vibrate(context);
							} else {
								speakText(context.getString(R.string.please_unlock_the_p));
							}
						} else {
							// 按手势形状映射到数字键，后面的判断覆盖前面的结果
							char c = 0;
							// Each test runs separately, so a later match wins: with dir 261 and
							// shape 6 the result is '8', not '1'. With no match c stays 0, which
							// lies outside '0'..'9' and gives the invalid-gesture prompt.
							if (shape == 22 || dir == 261) {
								c = '1';
							}
							if (shape == 1 || shape == 16) {
								c = '2';
							}
							if (shape == 2) {
								c = '3';
							}
							if (shape == 3 || shape == 17) {
								c = '4';
							}
							if (shape == 4 || shape == 33) {
								c = '5';
							}
							if (shape == 5 || shape == 12) {
								c = '6';
							}
							if (shape == 41 || shape == 65) {
								c = '7';
							}
							if (shape == 6) {
								c = '8';
							}
							if (shape == 7 || shape == 32) {
								c = '9';
							}
							if (shape == 8) {
								c = '0';
							}

							if (c < '0' || c > '9') {
								speakText(context.getString(R.string.invalid_gesture));
								return true;
							}
							
							speakText(DialpadManager.getInstance().getDialpadKeyName(c));
							DialpadManager.getInstance().onDialKey(context, c);
						}
					} else {
						// Dials only when the direction at lift-off is the one last announced
						// during the move, so drifting into an unannounced direction dials
						// nothing.
						if (!validStart) return true;

						char c = directionDigit(downX, downY, moveX, moveY);
						if (c == '\b') return true;
						if (c != lastGestureChar) return true;

						// While fiveHandled is false, '5' comes from the touch-down announcement,
						// and it is spoken once more before dialing.
						if (c == '5' && !fiveHandled) {
							speakText(""+c);
						}
						if (c >= '0' && c <= '9' || c == '*' || c == '#') {
							DialpadManager.getInstance().onDialKey(context, c);
							return true;
						}
						// '=' toggles shortcut DTMF only when DialpadManager has a new value;
						// otherwise lifting on it does nothing.
						if (c == '=' && DialpadManager.getInstance().hasAnyNewValue()) {
							speakText(context.getString(R.string.switch_succeeded));
							boolean shortCut = DialpadManager.getInstance().isSendDtmfInShortcut();
							DialpadManager.getInstance().setSendDtmfInShortcut(!shortCut);
						}
					}
					return true;
				}
				case MotionEvent.ACTION_MOVE: {
					onTouchMove(e, false);

					if (gestureConsumed) return true;
					
					if(mode != 1 && mode != 4) {
						if(!validStart) return true;
						
						char c = directionDigit(downX, downY, moveX, moveY);
						char last = lastGestureChar;
						// Repeats are ignored, as is a return to '5' right after an invalid
						// direction ('\b').
						if(last == c || last == '\b' && c == '5') return true;
						
						// Needs a move of more than 20 px on either axis from the previous
						// announcement point. startX and startY are 0 after touch down, so the
						// first change is measured from the origin rather than from the down
						// point.
						if(!(Math.abs(moveX-startX)>20 || Math.abs(moveY-startY) > 20)) return true;
						
						// The direction is stored before it is checked, so an invalid one also
						// becomes lastGestureChar and makes the lift do nothing.
						lastGestureChar = c;
						startX = moveX;  startY = moveY;
						
						fiveHandled = lastGestureChar == '5' ? true : false;
						
						if (lastGestureChar >= '0' && lastGestureChar <= '9' || lastGestureChar == '*' || lastGestureChar == '#') {
							speakText(DialpadManager.getInstance().getDialpadKeyName(lastGestureChar));
						} else if (lastGestureChar == '=') {
							// Only announces which DTMF mode a switch would select; the switch
							// itself happens on lift.
							boolean shortCut = DialpadManager.getInstance().hasAnyNewValue();
							if (shortCut) {
								shortCut = !DialpadManager.getInstance().isSendDtmfInShortcut();
								speakText(context.getString(shortCut ? R.string.switch_to_fast_dial : R.string.switch_to_dial));
							} else {
								speakText(context.getString(R.string.invalid_number));
								return true;
							}
						} else {
							speakText(context.getString(R.string.invalid_number));
							return true;
						}
						// Only valid announcements reach the vibration, because invalid ones
						// return earlier.
						DeviceUtil.vibrate(context);
						return true;
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
					if(downPoints.size()>1) downPoints.remove(downPoints.size()-1);
					if(secondPoints.size()>1) secondPoints.remove(secondPoints.size()-1);
					
					onTouchMove(e, true);
					return true;
				case 261: // 第二个手指按下
				case 262: // 第二个手指抬起
					onTouchMove(e, false);
					return true;
				default:
					return true;
				}	
			}
			// Reached only by down and move events in stroke modes 1 and 4, so only those modes
			// draw the trail.
			dv.setTrail(downPoints);
			return true;
		}
		
	};

	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}

	/**
	 * With modeIndex -2, every gesture goes to the base handler. In function mode only direction
	 * codes 257 and 258 from the two-trail recognizer are passed on. Anything else returns false,
	 * so ACTION_UP goes on to act on the key under the finger.
	 */
	@Override
	protected boolean handleTouch(DrawView dv, int type) {
		if (modeIndex == -2) return super.handleTouch(dv, type);
		
		int dir = DeviceUtil.recognizeGesture(downPoints, secondPoints, true);
		if (dir != 258 && dir != 257) return false;
		return super.handleTouch(dv, type);
	}

	/**
	 * Replaces the static view shared by all instances.
	 */
	void setDrawView(DrawView dv) {
		drawView = dv;
	}
	
	/**
	 * Throws NullPointerException if setDrawView has not been called yet.
	 */
	public void invalidateDrawView() {
		drawView.postInvalidate();
	}
	
}
