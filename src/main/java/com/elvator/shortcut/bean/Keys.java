/*
 * Maps each shortcut trigger the app recognises to a key code, a trigger type and a string
 * resource for its display name. Callers turn a raw (keyCode, keyType) pair back into a constant
 * with getKeys, and getName builds the label. The digit families under types 8 and 9 share a few
 * template resources and pack their digits into keyCode. getName reads those digits back out of
 * keyCode, so these codes and getName's branches must stay in step.
 */
package com.elvator.shortcut.bean;

import android.content.Context;

import app.res.strings.StringIds;

/**
 * 用于为 App 内部的 Key 赋予一个名字
 */
public enum Keys {
	/**
	 * Arguments are (name resource, keyType, keyCode). This type 5 block uses codes 7 to 22 in the
	 * same order as the suffixes 0–9, Star, Pound, Up, Down, Left, Right. The type 6 block
	 * starting at STF3KeyPlus0 repeats exactly these codes, so only keyType tells the two blocks
	 * apart.
	 */
	STPhoneAnswerKeyPlus0(StringIds.answer_0, 5, 7),
	STPhoneAnswerKeyPlus1(StringIds.answer_1, 5, 8),
	STPhoneAnswerKeyPlus2(StringIds.answer_2, 5, 9),
	STPhoneAnswerKeyPlus3(StringIds.answer_3_keys, 5, 10),
	STPhoneAnswerKeyPlus4(StringIds.answer_4, 5, 11),
	STPhoneAnswerKeyPlus5(StringIds.answer_5, 5, 12),
	STPhoneAnswerKeyPlus6(StringIds.answer_6, 5, 13),
	STPhoneAnswerKeyPlus7(StringIds.answer_7, 5, 14),
	STPhoneAnswerKeyPlus8(StringIds.answer_8, 5, 15),
	STPhoneAnswerKeyPlus9(StringIds.answer_9, 5, 16),
	STPhoneAnswerKeyPlusStar(StringIds.answer, 5, 17),
	STPhoneAnswerKeyPlusPound(StringIds.answer_key, 5, 18),
	STPhoneAnswerKeyPlusUp(StringIds.answer_key_key, 5, 19),
	STPhoneAnswerKeyPlusDown(StringIds.answer_down, 5, 20),
	STPhoneAnswerKeyPlusLeft(StringIds.answer_key_left_k, 5, 21),
	STPhoneAnswerKeyPlusRight(StringIds.answer_key_right, 5, 22),
	
	/**
	 * Code 5 also appears under types 8 and 9 (STF2KeyPlus5, STLongPressKey5). getKeys(5, 3)
	 * returns this constant, while getKeys(5, 9) returns STLongPressKey5.
	 */
	STPhoneAnswerKeyLongPress(StringIds.press_and_hold_answ, 3, 5),
	
	STLongPressKeyStar(StringIds.long_press_key_star, 3, 17),
	STLongPressKeyPound(StringIds.long_press_key_pound, 3, 18),
	
	/**
	 * Code 133 appears under types 2 and 3, and code 132 for the F2 constants under types 1 and 3,
	 * so the type alone selects among them.
	 */
	STDoubleClicKeyF3(StringIds.double_click_f, 2, 133),
	
	STLongPressKeyF3(StringIds.press_and_hold_f_ke, 3, 133),
	
	STF3KeyPlus0(StringIds.f_0, 6, 7),
	STF3KeyPlus1(StringIds.f_1, 6, 8),
	STF3KeyPlus2(StringIds.f_2, 6, 9),
	STF3KeyPlus3(StringIds.f_3, 6, 10),
	STF3KeyPlus4(StringIds.f_4, 6, 11),
	STF3KeyPlus5(StringIds.f_5, 6, 12),
	STF3KeyPlus6(StringIds.f_6, 6, 13),
	STF3KeyPlus7(StringIds.f_7, 6, 14),
	STF3KeyPlus8(StringIds.f_8, 6, 15),
	STF3KeyPlus9(StringIds.f_9, 6, 16),
	STF3KeyPlusStar(StringIds.f_star, 6, 17),
	STF3KeyPlusPound(StringIds.f, 6, 18),
	STF3KeyPlusUp(StringIds.f_key, 6, 19),
	STF3KeyPlusDown(StringIds.f_down, 6, 20),
	STF3KeyPlusLeft(StringIds.f_left, 6, 21),
	STF3KeyPlusRight(StringIds.f_right_key, 6, 22),
	
	STLongPressVolumeUp(StringIds.press_and_hold_volu, 3, 24),
	STLongPressVolumeDown(StringIds.press_and_hold_volu_1, 3, 25),
	STDoubleClickVolumeUp(StringIds.double_tap_volume, 2, 24),
	STDoubleClickVolumeDown(StringIds.double_tap_volume_d, 2, 25),
	/**
	 * Its keyCode lies far outside the range the other constants use, and getKeys matches it only
	 * as this exact int together with type 3.
	 */
	STPressVolumeDownUpAtTheSameTime(StringIds.press_volume_up_and, 3, 419430400),
	
	STPressKeyMM(StringIds.click_wechat, 1, 132),
	STLongPressKeyF2(StringIds.press_and_hold_wech, 3, 132),
	/**
	 * All ten share one template resource. keyCode holds the digit itself (0–9), and getName
	 * passes it unchanged as the format argument, so STF2KeyPlus4 yields the template filled with
	 * 4.
	 */
	STF2KeyPlus0(StringIds.key_collection_and_num, 8, 0),
	STF2KeyPlus1(StringIds.key_collection_and_num, 8, 1),
	STF2KeyPlus2(StringIds.key_collection_and_num, 8, 2),
	STF2KeyPlus3(StringIds.key_collection_and_num, 8, 3),
	STF2KeyPlus4(StringIds.key_collection_and_num, 8, 4),
	STF2KeyPlus5(StringIds.key_collection_and_num, 8, 5),
	STF2KeyPlus6(StringIds.key_collection_and_num, 8, 6),
	STF2KeyPlus7(StringIds.key_collection_and_num, 8, 7),
	STF2KeyPlus8(StringIds.key_collection_and_num, 8, 8),
	STF2KeyPlus9(StringIds.key_collection_and_num, 8, 9),
	
	/**
	 * Single-digit long presses keep codes 0–9, while the two-key families below take codes 10–99,
	 * so every type 9 code stays distinct.
	 */
	STLongPressKey0(StringIds.press_and_hold_0, 9, 0),
	STLongPressKey1(StringIds.press_and_hold_1_ke, 9, 1),
	STLongPressKey2(StringIds.press_and_hold_2, 9, 2),
	STLongPressKey3(StringIds.press_and_hold_3_ke, 9, 3),
	STLongPressKey4(StringIds.press_and_hold_4_ke, 9, 4),
	STLongPressKey5(StringIds.press_and_hold_5, 9, 5),
	STLongPressKey6(StringIds.press_and_hold_6_ke, 9, 6),
	STLongPressKey7(StringIds.press_and_hold_7, 9, 7),
	STLongPressKey8(StringIds.press_and_hold_8_ke, 9, 8),
	STLongPressKey9(StringIds.press_and_hold_9, 9, 9),
	
	/**
	 * In each N-plus-digit family the tens digit of keyCode is the first key N and the units digit
	 * is the second key, so STLongPress3Plus7 is 37. getName recovers only the units digit with
	 * keyCode % 10; the template chosen per family supplies the first key.
	 */
	STLongPress1Plus0(StringIds.long_press_key_1_plus_num, 9, 10),
	STLongPress1Plus1(StringIds.long_press_key_1_plus_num, 9, 11),
	STLongPress1Plus2(StringIds.long_press_key_1_plus_num, 9, 12),
	STLongPress1Plus3(StringIds.long_press_key_1_plus_num, 9, 13),
	STLongPress1Plus4(StringIds.long_press_key_1_plus_num, 9, 14),
	STLongPress1Plus5(StringIds.long_press_key_1_plus_num, 9, 15),
	STLongPress1Plus6(StringIds.long_press_key_1_plus_num, 9, 16),
	STLongPress1Plus7(StringIds.long_press_key_1_plus_num, 9, 17),
	STLongPress1Plus8(StringIds.long_press_key_1_plus_num, 9, 18),
	STLongPress1Plus9(StringIds.long_press_key_1_plus_num, 9, 19),

	STLongPress2Plus0(StringIds.long_press_key_2_plus_num, 9, 20),
	STLongPress2Plus1(StringIds.long_press_key_2_plus_num, 9, 21),
	STLongPress2Plus2(StringIds.long_press_key_2_plus_num, 9, 22),
	STLongPress2Plus3(StringIds.long_press_key_2_plus_num, 9, 23),
	STLongPress2Plus4(StringIds.long_press_key_2_plus_num, 9, 24),
	STLongPress2Plus5(StringIds.long_press_key_2_plus_num, 9, 25),
	STLongPress2Plus6(StringIds.long_press_key_2_plus_num, 9, 26),
	STLongPress2Plus7(StringIds.long_press_key_2_plus_num, 9, 27),
	STLongPress2Plus8(StringIds.long_press_key_2_plus_num, 9, 28),
	STLongPress2Plus9(StringIds.long_press_key_2_plus_num, 9, 29),

	STLongPress3Plus0(StringIds.long_press_key_3_plus_num, 9, 30),
	STLongPress3Plus1(StringIds.long_press_key_3_plus_num, 9, 31),
	STLongPress3Plus2(StringIds.long_press_key_3_plus_num, 9, 32),
	STLongPress3Plus3(StringIds.long_press_key_3_plus_num, 9, 33),
	STLongPress3Plus4(StringIds.long_press_key_3_plus_num, 9, 34),
	STLongPress3Plus5(StringIds.long_press_key_3_plus_num, 9, 35),
	STLongPress3Plus6(StringIds.long_press_key_3_plus_num, 9, 36),
	STLongPress3Plus7(StringIds.long_press_key_3_plus_num, 9, 37),
	STLongPress3Plus8(StringIds.long_press_key_3_plus_num, 9, 38),
	STLongPress3Plus9(StringIds.long_press_key_3_plus_num, 9, 39),

	STLongPress4Plus0(StringIds.long_press_key_4_plus_num, 9, 40),
	STLongPress4Plus1(StringIds.long_press_key_4_plus_num, 9, 41),
	STLongPress4Plus2(StringIds.long_press_key_4_plus_num, 9, 42),
	STLongPress4Plus3(StringIds.long_press_key_4_plus_num, 9, 43),
	STLongPress4Plus4(StringIds.long_press_key_4_plus_num, 9, 44),
	STLongPress4Plus5(StringIds.long_press_key_4_plus_num, 9, 45),
	STLongPress4Plus6(StringIds.long_press_key_4_plus_num, 9, 46),
	STLongPress4Plus7(StringIds.long_press_key_4_plus_num, 9, 47),
	STLongPress4Plus8(StringIds.long_press_key_4_plus_num, 9, 48),
	STLongPress4Plus9(StringIds.long_press_key_4_plus_num, 9, 49),

	STLongPress5Plus0(StringIds.long_press_key_5_plus_num, 9, 50),
	STLongPress5Plus1(StringIds.long_press_key_5_plus_num, 9, 51),
	STLongPress5Plus2(StringIds.long_press_key_5_plus_num, 9, 52),
	STLongPress5Plus3(StringIds.long_press_key_5_plus_num, 9, 53),
	STLongPress5Plus4(StringIds.long_press_key_5_plus_num, 9, 54),
	STLongPress5Plus5(StringIds.long_press_key_5_plus_num, 9, 55),
	STLongPress5Plus6(StringIds.long_press_key_5_plus_num, 9, 56),
	STLongPress5Plus7(StringIds.long_press_key_5_plus_num, 9, 57),
	STLongPress5Plus8(StringIds.long_press_key_5_plus_num, 9, 58),
	STLongPress5Plus9(StringIds.long_press_key_5_plus_num, 9, 59),

	STLongPress6Plus0(StringIds.long_press_key_6_plus_num, 9, 60),
	STLongPress6Plus1(StringIds.long_press_key_6_plus_num, 9, 61),
	STLongPress6Plus2(StringIds.long_press_key_6_plus_num, 9, 62),
	STLongPress6Plus3(StringIds.long_press_key_6_plus_num, 9, 63),
	STLongPress6Plus4(StringIds.long_press_key_6_plus_num, 9, 64),
	STLongPress6Plus5(StringIds.long_press_key_6_plus_num, 9, 65),
	STLongPress6Plus6(StringIds.long_press_key_6_plus_num, 9, 66),
	STLongPress6Plus7(StringIds.long_press_key_6_plus_num, 9, 67),
	STLongPress6Plus8(StringIds.long_press_key_6_plus_num, 9, 68),
	STLongPress6Plus9(StringIds.long_press_key_6_plus_num, 9, 69),

	STLongPress7Plus0(StringIds.long_press_key_7_plus_num, 9, 70),
	STLongPress7Plus1(StringIds.long_press_key_7_plus_num, 9, 71),
	STLongPress7Plus2(StringIds.long_press_key_7_plus_num, 9, 72),
	STLongPress7Plus3(StringIds.long_press_key_7_plus_num, 9, 73),
	STLongPress7Plus4(StringIds.long_press_key_7_plus_num, 9, 74),
	STLongPress7Plus5(StringIds.long_press_key_7_plus_num, 9, 75),
	STLongPress7Plus6(StringIds.long_press_key_7_plus_num, 9, 76),
	STLongPress7Plus7(StringIds.long_press_key_7_plus_num, 9, 77),
	STLongPress7Plus8(StringIds.long_press_key_7_plus_num, 9, 78),
	STLongPress7Plus9(StringIds.long_press_key_7_plus_num, 9, 79),

	STLongPress8Plus0(StringIds.long_press_key_8_plus_num, 9, 80),
	STLongPress8Plus1(StringIds.long_press_key_8_plus_num, 9, 81),
	STLongPress8Plus2(StringIds.long_press_key_8_plus_num, 9, 82),
	STLongPress8Plus3(StringIds.long_press_key_8_plus_num, 9, 83),
	STLongPress8Plus4(StringIds.long_press_key_8_plus_num, 9, 84),
	STLongPress8Plus5(StringIds.long_press_key_8_plus_num, 9, 85),
	STLongPress8Plus6(StringIds.long_press_key_8_plus_num, 9, 86),
	STLongPress8Plus7(StringIds.long_press_key_8_plus_num, 9, 87),
	STLongPress8Plus8(StringIds.long_press_key_8_plus_num, 9, 88),
	STLongPress8Plus9(StringIds.long_press_key_8_plus_num, 9, 89),

	STLongPress9Plus0(StringIds.long_press_key_9_plus_num, 9, 90),
	STLongPress9Plus1(StringIds.long_press_key_9_plus_num, 9, 91),
	STLongPress9Plus2(StringIds.long_press_key_9_plus_num, 9, 92),
	STLongPress9Plus3(StringIds.long_press_key_9_plus_num, 9, 93),
	STLongPress9Plus4(StringIds.long_press_key_9_plus_num, 9, 94),
	STLongPress9Plus5(StringIds.long_press_key_9_plus_num, 9, 95),
	STLongPress9Plus6(StringIds.long_press_key_9_plus_num, 9, 96),
	STLongPress9Plus7(StringIds.long_press_key_9_plus_num, 9, 97),
	STLongPress9Plus8(StringIds.long_press_key_9_plus_num, 9, 98),
	STLongPress9Plus9(StringIds.long_press_key_9_plus_num, 9, 99),
	
;

	/**
	 * Matched by getKeys; for types 8 and 9 it also carries the digits that getName inserts into
	 * the label.
	 */
	private final int keyCode;
	// 1 单击, 2 双击, 3 长按, 5 接听键组合, 6 F3 键组合, 8 F2 键加数字, 9 长按数字键
	private final int keyType;
	/**
	 * Several constants share one id, so it does not identify a constant and cannot be used to
	 * look one up.
	 */
	private final int nameResId;

	/**
	 * Scans every constant in declaration order and returns the first whose keyCode and keyType
	 * both equal the arguments, or null when none does. Both must match because the same code
	 * recurs under different types (7 under types 5 and 6, 0 under types 8 and 9). Each (keyCode,
	 * keyType) pair in the list is distinct, so at most one constant can match. Callers must
	 * handle null; for example, getKeys(5, 1) matches nothing.
	 */
	public static Keys getKeys(int keyCode, int keyType){
		for(Keys temp : values()){
			if (keyCode == temp.keyCode && keyType == temp.keyType) {
				return temp;
			}
		}
		return null;
	}
	/**
	 * Parameter order differs from the field declarations, and the constant lists above follow
	 * this order. Swapping keyType and keyCode in a new constant would still compile, since both
	 * are ints.
	 */
	Keys(int nameResId, int keyType, int keyCode){
		this.nameResId = nameResId;
		this.keyCode = keyCode;
		this.keyType = keyType;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getKeyType() {
		return keyType;
	}

	/**
	 * There are three cases, keyed on nameResId. The F2 digit template gets keyCode itself as its
	 * format argument. The nine long-press-plus-digit templates get keyCode % 10, so
	 * STLongPress9Plus2 (code 92) supplies 2. Every other resource is read with no arguments. A
	 * new constant with a templated resource must have its id added to these checks, or getString
	 * returns the template with its placeholders unfilled.
	 */
	public String getName(Context context){
		if (nameResId == StringIds.key_collection_and_num) {
			return context.getString(nameResId, keyCode);
		} else if (nameResId == StringIds.long_press_key_1_plus_num
				|| nameResId == StringIds.long_press_key_2_plus_num
				|| nameResId == StringIds.long_press_key_3_plus_num
				|| nameResId == StringIds.long_press_key_4_plus_num
				|| nameResId == StringIds.long_press_key_5_plus_num
				|| nameResId == StringIds.long_press_key_6_plus_num
				|| nameResId == StringIds.long_press_key_7_plus_num
				|| nameResId == StringIds.long_press_key_8_plus_num
				|| nameResId == StringIds.long_press_key_9_plus_num) {
			return context.getString(nameResId, (keyCode%10));
		}
		return context.getString(nameResId);
	}

}
