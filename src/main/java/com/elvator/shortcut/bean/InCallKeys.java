/*
 * Lists the keys that can trigger in-call shortcuts, each identified by a key type and a key code.
 * The two directional keys are type 1 and use Android key codes. The ten type-8 entries use the
 * digits 0 to 9 as their code.
 */
package com.elvator.shortcut.bean;

import android.content.Context;
import android.view.KeyEvent;

import app.res.strings.StringIds;

public enum InCallKeys {
	STDpadLeft(StringIds.key_dpad_left, 1, KeyEvent.KEYCODE_DPAD_LEFT),
	STDpadRight(StringIds.key_dpad_right, 1, KeyEvent.KEYCODE_DPAD_RIGHT),
	STF2KeyPlus0(StringIds.key_collection_and_num, 8, 0),
	STF2KeyPlus1(StringIds.key_collection_and_num, 8, 1),
	STF2KeyPlus2(StringIds.key_collection_and_num, 8, 2),
	STF2KeyPlus3(StringIds.key_collection_and_num, 8, 3),
	STF2KeyPlus4(StringIds.key_collection_and_num, 8, 4),
	STF2KeyPlus5(StringIds.key_collection_and_num, 8, 5),
	STF2KeyPlus6(StringIds.key_collection_and_num, 8, 6),
	STF2KeyPlus7(StringIds.key_collection_and_num, 8, 7),
	STF2KeyPlus8(StringIds.key_collection_and_num, 8, 8),
	STF2KeyPlus9(StringIds.key_collection_and_num, 8, 9)
	;
	
	
	private final int nameResId;
	private final int keyCode;
	private final int keyType;
	
	/**
	 * Arguments arrive in the order name, type, code, while getKeys takes code before type.
	 */
	private InCallKeys(int name, int type, int code) {
		this.nameResId = name;
		this.keyCode = code;
		this.keyType = type;
	}
	
	/**
	 * Scans linearly and returns the first constant whose code and type both match, or null if
	 * none does. For example, getKeys(3, 8) returns STF2KeyPlus3, while getKeys(3, 1) returns
	 * null.
	 */
	public static InCallKeys getKeys(int code, int type) {
		for (InCallKeys key : values())
			if (code == key.keyCode && type == key.keyType)
				return key;
		return null;
	}
	
	public int getKeyCode() {
		return keyCode;
	}

	
	public int getKeyType() {
		return keyType;
	}
	
	public String getName(Context context) {
		// The digit entries share one format string, so the key code is passed as its argument.
		// STF2KeyPlus5, for example, formats the string with 5.
		if(nameResId == StringIds.key_collection_and_num){
			return context.getString(nameResId,keyCode);
		}
		return context.getString(nameResId);
	}
}
