/*
 * Lists the touch gestures a shortcut can be bound to, each with a numeric id and a string
 * resource for its name. The two static checks control the multi-finger entries. Support depends
 * on the platform version and a flag lookup, and enablement also depends on a stored setting that
 * the user can turn off.
 */
package com.elvator.shortcut.bean;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import app.res.strings.StringIds;

import com.elvator.common.SpeakManager;

public enum Gestures {
	/**
	 * Ids are not contiguous: 0x11, 0x12 and 0x19 to 0x1c are unused. The hold variants sit at
	 * 0x28 to 0x2d after the four-finger entries rather than being grouped by finger count. Code
	 * mapping ids to constants must not rely on order or arithmetic.
	 */
	GestureUp(0x01, StringIds.swiftup),
	GestureDown(0x02, StringIds.swim_down),
	GestureLeft(0x03, StringIds.quick_swipe_left),
	GestureRight(0x04, StringIds.quick_swipe_right),
	GestureLeftRight(0x05, StringIds.left_then_right),
	GestureRightLeft(0x06, StringIds.right_then_left),
	GestureUpDown(0x07, StringIds.up_then_down),
	GestureDownUp(0x08, StringIds.down_then_up),
	GestureLeftUp(0x09, StringIds.left_then_up),
	GestureLeftDown(0x0a, StringIds.left_then_down),
	GestureRightUp(0x0b, StringIds.right_then_up),
	GestureRightDown(0x0c, StringIds.right_then_down),
	GestureUpLeft(0x0d, StringIds.up_then_left),
	GestureUpRight(0x0e, StringIds.up_then_right),
	GestureDownLeft(0x0f, StringIds.down_then_left),
	GestureDownRight(0x10, StringIds.down_then_right),
	Gesture2FingerSingleTap(0x13,StringIds.click_with_two_fing),
	Gesture2FingerDoubleTap(0x14,StringIds.double_click_1),
	Gesture2FingerTripleTap(0x15,StringIds.double_finger_strik),
	Gesture3FingerSingleTap(0x16,StringIds.click_with_three_fi),
	Gesture3FingerDoubleTap(0x17,StringIds.double_tap_with_thr),
	Gesture3FingerTripleTap(0x18,StringIds.three_fingers_thre),
	Gesture3FingerSwipeUp(0x1d,StringIds.slip_up_with_three),
	Gesture3FingerSwipeDown(0x1e,StringIds.three_fingers_down),
	Gesture3FingerSwipeLeft(0x1f,StringIds.slide_left_with_thr),
	Gesture3FingerSwipeRight(0x20,StringIds.slip_right_with_thr),

	Gesture4FingerSwipeUp(0x21,StringIds.four_fingers_slide),
	Gesture4FingerSwipeDown(0x22,StringIds.four_fingers_down),
	Gesture4FingerSwipeLeft(0x23,StringIds.four_finger_left_sl),
	Gesture4FingerSwipeRight(0x24,StringIds.four_fingers_swipe),
	Gesture4FingerSingerTap(0x25,StringIds.four_finger_click),
	Gesture4FingerDoubleTap(0x26,StringIds.double_tap_with_fou),
	Gesture4FingerTripleTap(0x27,StringIds.four_fingers_three),
	Gesture2FingerDoubleTapAndHold(0x28, StringIds.double_tap_and_hold),
	Gesture3FingerDoubleTapAndHold(0x29, StringIds.double_click_and_ho),
	Gesture4FingerDoubleTapAndHold(0x2a, StringIds.double_tap_and_hold_1),
	Gesture2FingerTripleTapAndHold(0x2b, StringIds.double_finger_strik_1),
	Gesture3FingerSingleTapAndHold(0x2c, StringIds.click_and_hold_with),
	Gesture3FingerTripleTapAndHold(0x2d, StringIds.three_fingers_thre_1)
	;
	
	/**
	 * Holds the constructor's shortcutKey value and is exposed by getId. nameResId is used only to
	 * build the localized name.
	 */
	private final int id;
	private final int nameResId;
	
	private Gestures(int shortcutKey, int name) {
		this.id = shortcutKey;
		this.nameResId = name;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName(Context context) {
		// Looked up on every call from the given context, so the text follows that context's
		// resources rather than a cached string.
		return context.getString(nameResId);
	}

    @SuppressLint("NewApi")
    public static boolean isMultiFingerGestureSupported() {
        // Both conditions must hold: Android R or later, and flagToString returning a name for
        // flag value 8192. The version test comes first, so on older releases the flag lookup is
        // skipped.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && AccessibilityServiceInfo.flagToString(8192) != null;
    }

    public static boolean isMultiFingerGestureEnable() {
        // Checks platform support first, then reads the "multi_finger_gesture_enable" setting
        // through SpeakManager with true as the default. A supported device therefore has
        // multi-finger gestures on until the setting is stored as false.
        return isMultiFingerGestureSupported() && SpeakManager.getInstance().getBoolean("multi_finger_gesture_enable", true);
    }
}
