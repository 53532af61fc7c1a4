package com.elvator.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Sound and vibration cues, played by the screen reader's speak service, and the clipboard and
 * package queries that go with them.
 */
public class EffectPlayer {

	/** Sound cues; value is the effect number sent to the speak service. */
	public enum EffectType {
		EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL,
		EFFECT_TYPE_LINE_SWITCH,
		EFFECT_TYPE_NAV_RIGHT,
		EFFECT_TYPE_PAGE_SWITCH,
		EFFECT_TYPE_INPUT,
		EFFECT_TYPE_ON_TIME,
		EFFECT_TYPE_TB_VIEW_CLICKED,
		EFFECT_TYPE_CLICK_OR_DOUBLE_CLICK;

		public final int value;

		EffectType() {
			value = ordinal();
		}
	}

	/** Vibration patterns; value is the mode number sent to the speak service. */
	public enum VibrateEffect {
		;

		public final int value;

		VibrateEffect() {
			value = ordinal();
		}
	}

	public static void play(EffectType type) {
		play(type, false);
	}

	public static void play(EffectType type, boolean output) {
		SpeakManager.getInstance().playEffect(type, output);
	}

	/** The screen reader's "effect prompt" setting. */
	public static boolean isEffectEnabled(Context context) {
		return SpeakManager.getInstance().getBoolean("EffectPromptOn", true);
	}

	public static void copyToClipboard(CharSequence text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void appendToClipboard(CharSequence text, Context context) {
		String old = getClipboardText(context);
		copyToClipboard(old == null ? text : old + text, context);
	}

	/** Text on the clipboard, or null when it holds none. */
	public static String getClipboardText(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return null;
		}
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? null : text.toString();
	}

	/** Version code of the installed package, 0 when it is not installed. */
	public static int getPackageVersion(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The DM input method (com.dm.ime) is the current keyboard. */
	public static boolean isDmImeEnabled(Context context) {
		return isCurrentInputMethod(context, "com.dm.ime");
	}

	/** The Elvator input method (com.elvator.inputmethod) is the current keyboard. */
	public static boolean isInputServiceActive(Context context) {
		return isCurrentInputMethod(context, "com.elvator.inputmethod");
	}

	private static boolean isCurrentInputMethod(Context context, String packageName) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		return id != null && id.startsWith(packageName + "/");
	}
}
