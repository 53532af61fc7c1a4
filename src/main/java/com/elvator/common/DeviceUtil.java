package com.elvator.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

/**
 * Device-wide helpers shared by every screen: the process context, the device key, contact name
 * lookups, date/size formatting, haptic feedback, the soft keyboard and simple touch-path gestures.
 */
public class DeviceUtil {
	/** Application context, set by {@link #setup(Context)}. */
	public static Context context;
	public static Context appContext;

	/** Touches starting above this y (the status bar) do not start a keypad stroke. */
	public static int topMargin = 0;
	private static int screenWidth = 0;
	private static int screenHeight = 0;

	/** Gesture codes returned by {@link #recognizeGesture}. */
	private static final int GESTURE_TAP = 257;
	private static final int GESTURE_UP = 258;
	private static final int GESTURE_LEFT = 259;
	private static final int GESTURE_RIGHT = 260;
	private static final int GESTURE_DOWN = 261;
	private static final int GESTURE_LONG_PRESS = 267;

	private static final long LONG_PRESS_MILLIS = 500;

	/** Keeps the application context for code that has none at hand. */
	public static void setup(Context ctx) {
		appContext = ctx.getApplicationContext();
		context = appContext;
	}

	/** Reads the screen size (also into the SpeakManager modes) and the status bar height. */
	public static void initialize(Context ctx) {
		setScreenSize(ctx.getResources().getDisplayMetrics().widthPixels,
				ctx.getResources().getDisplayMetrics().heightPixels);
		SpeakManager.getInstance().setModes(ctx.getResources().getDisplayMetrics().widthPixels,
				ctx.getResources().getDisplayMetrics().heightPixels);
		int resId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			topMargin = ctx.getResources().getDimensionPixelSize(resId);
		}
	}

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/** The screens show their own title, so the window's action bar is hidden. */
	public static void initWindow(Activity activity) {
		if (activity.getActionBar() != null) {
			activity.getActionBar().hide();
		}
	}

	public static void keepScreenOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** Device key "manufacturer_model_product", compared against known devices by the callers. */
	public static String getBuildKey() {
		return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static boolean isElvator2017() {
		return getBuildKey().startsWith("ElvaTor_DM2017");
	}

	public static boolean isElvator2018() {
		return getBuildKey().startsWith("ElvaTor_DM2018");
	}

	public static boolean isElvator2019() {
		return getBuildKey().startsWith("ElvaTor_DM2019");
	}

	/** Devices with their own key pad, which need no swipe hints. */
	public static boolean isSpecialDevice() {
		return isElvator2017() || isElvator2018() || isElvator2019();
	}

	public static boolean isMiWangM2s() {
		return "MiWang".equalsIgnoreCase(Build.MANUFACTURER) && "M2s".equalsIgnoreCase(Build.MODEL);
	}

	public static boolean supportsFmRadio() {
		return context != null && isPackageAvailable(context, "com.android.fmradio");
	}

	public static boolean supportsFmRadioService() {
		return context != null && isPackageAvailable(context, "com.caf.fmradio");
	}

	public static boolean isPackageAvailable(Context ctx, String packageName) {
		try {
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The custom (dmoption) dialer is present and takes call actions by broadcast. */
	public static boolean isCustomDialer() {
		return context != null && isPackageAvailable(context, "com.elvator.dmoption");
	}

	private static boolean isVoiceCapable() {
		if (context == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.isVoiceCapable();
	}

	/** Direct dial of the focused entry needs a device that can place calls. */
	public static boolean isDirectDialEnabled() {
		return isVoiceCapable();
	}

	/** Per-contact ringtones need a device that rings for calls. */
	public static boolean isRingtoneSupported() {
		return isVoiceCapable();
	}

	/** A device without voice calls keeps contacts only (no call, message or ringtone actions). */
	public static boolean isSimContact(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || !tm.isVoiceCapable();
	}

	public static boolean isDualSimSupported() {
		if (context == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneCount() > 1;
	}

	public static boolean isCsimPlatform() {
		return hasAccountType("CSIM Account");
	}

	public static boolean isSimAccountPlatform() {
		return hasAccountType("com.android.sim");
	}

	private static boolean hasAccountType(String type) {
		return context != null && AccountManager.get(context).getAccountsByType(type).length > 0;
	}

	public static void vibrate(Context ctx) {
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(50);
		}
	}

	public static void wakeUpScreen(Context ctx) {
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "DeviceUtil:wakeUp");
		lock.acquire(3000);
	}

	/**
	 * Closes the system call dialogs and shade after a call was answered or ended by gesture; from
	 * Android 12 the system no longer takes this broadcast from apps.
	 */
	public static void dismissCall(Context ctx) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	public static void stopSpeaking(Context ctx) {
		SpeakManager.getInstance().clearPendingSpeech();
	}

	/** Takes audio focus so that other sound stops before a recording starts. */
	public static void prepareForRecording(Context ctx) {
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public static void openAppSettings(Context ctx) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", ctx.getPackageName(), null));
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public static void showSoftInput(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void moveCursorToEnd(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
				: activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void dial(Context ctx, Object callContext, String phoneNumber, int slot) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		if (slot >= 0) {
			intent.putExtra("slot", slot);
		}
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public static String normalizeNumber(Context ctx, String number) {
		return PhoneNumberUtils.normalizeNumber(number);
	}

	/** The text as spoken: with spellDigits, each digit is read on its own. */
	public static String getDisplayNumber(Context ctx, String text, boolean spellDigits) {
		if (!spellDigits || text == null) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			sb.append(c);
			if (Character.isDigit(c) && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	/** Display name of the contact owning the number, or "" when none matches. */
	public static String getContactName(Context ctx, String number) {
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		return queryFirst(ctx, uri, ContactsContract.PhoneLookup.DISPLAY_NAME, null, null, "");
	}

	/** Display name of the contact with the id, or "" when there is none. */
	public static String getContactName(Context ctx, long contactId) {
		return queryFirst(ctx, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contactId) }, "");
	}

	/**
	 * The contact's email, which the app keeps as its "company" (PhoneUtil stores it as an Email
	 * row); "" when there is none.
	 */
	public static String getCompany(Context ctx, String contactId) {
		return queryData(ctx, contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Email.DATA);
	}

	/**
	 * The contact's address, which the app keeps as its "title" (PhoneUtil stores it as the street
	 * of a StructuredPostal row); "" when there is none.
	 */
	public static String getTitle(Context ctx, String contactId) {
		return queryData(ctx, contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.STREET);
	}

	private static String queryData(Context ctx, String contactId, String mimeType, String column) {
		return queryFirst(ctx, ContactsContract.Data.CONTENT_URI, column,
				ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
				new String[] { contactId, mimeType }, "");
	}

	private static String queryFirst(Context ctx, Uri uri, String column, String selection, String[] args,
			String fallback) {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(uri, new String[] { column }, selection, args, null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getString(0);
			}
		} catch (RuntimeException e) {
			Log.w("DeviceUtil", "query " + uri + " failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fallback;
	}

	/** Date and time of the moment; the long form adds the weekday and the year. */
	public static String formatDate(Context ctx, long millis, boolean longFormat) {
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
		if (longFormat) {
			flags |= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
		}
		return DateUtils.formatDateTime(ctx, millis, flags);
	}

	/**
	 * Time of day; with useSystemClock the user's 12/24 hour setting decides, else 12 hour. The long
	 * form adds the seconds.
	 */
	public static String formatTimeOfDay(Context ctx, int hour, int minute, int second, boolean useSystemClock,
			boolean longFormat) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		boolean h24 = useSystemClock && DateFormat.is24HourFormat(ctx);
		String pattern = (h24 ? "HH:mm" : "h:mm") + (longFormat ? ":ss" : "") + (h24 ? "" : " a");
		return DateFormat.format(pattern, c).toString();
	}

	/** Elapsed time of a media position in milliseconds, as (h:)mm:ss. */
	public static String formatDuration(Context ctx, long millis) {
		return DateUtils.formatElapsedTime(millis / 1000);
	}

	public static String formatSize(Context ctx, long bytes) {
		return Formatter.formatFileSize(ctx, bytes);
	}

	public static String getStoragePath(Context ctx) {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static File getSaveDir(Context ctx) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Copies an asset to the files folder and returns its path, or null when it cannot be read. */
	public static String getAssetFilePath(Context ctx, String assetName) {
		File out = new File(ctx.getFilesDir(), assetName);
		AssetManager assets = ctx.getAssets();
		try (InputStream in = assets.open(assetName); OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			return out.getAbsolutePath();
		} catch (IOException e) {
			Log.w("DeviceUtil", "asset " + assetName + " not copied", e);
			return null;
		}
	}

	public static void installApk(Context ctx, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/** Starts the installer for the file; the result comes back under requestCode. */
	public static void installApk(Activity activity, String path, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens the store page of each package named in the comma separated list that is missing. */
	public static void installApps(Activity activity, String packageNames) {
		if (TextUtils.isEmpty(packageNames)) {
			return;
		}
		for (String pkg : packageNames.split(",")) {
			pkg = pkg.trim();
			if (pkg.length() == 0 || isPackageAvailable(activity, pkg)) {
				continue;
			}
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
			} catch (ActivityNotFoundException e) {
				Log.w("DeviceUtil", "no store for " + pkg);
			}
		}
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	/** Spoken name of a character: punctuation and blanks by name, anything else as it is. */
	public static String getCharName(Context ctx, char ch) {
		String name = describeChar(ctx, ch, true, true, true);
		return name != null ? name : String.valueOf(ch);
	}

	/**
	 * Name of a blank (withBlanks), punctuation mark (withPunctuation) or line break (withBreaks);
	 * null when the character has no name of its own.
	 */
	public static String describeChar(Context ctx, char ch, boolean withBlanks, boolean withPunctuation,
			boolean withBreaks) {
		int res;
		switch (ch) {
		case ' ':
		case '\u3000':
		case '\t':
			res = withBlanks ? R.string.space : 0;
			break;
		case '\n':
		case '\r':
			res = withBreaks ? R.string.enter : 0;
			break;
		case ',':
		case '\uff0c':
			res = R.string.comma;
			break;
		case '.':
		case '\u3002':
			res = R.string.period;
			break;
		case ':':
		case '\uff1a':
			res = R.string.colon;
			break;
		case ';':
		case '\uff1b':
			res = R.string.semicolon;
			break;
		case '?':
		case '\uff1f':
			res = R.string.question_mark;
			break;
		case '!':
		case '\uff01':
			res = R.string.exclamation_mark;
			break;
		case '-':
			res = R.string.dash;
			break;
		case '_':
			res = R.string.underline;
			break;
		default:
			res = 0;
		}
		if (res == 0 || (!withPunctuation && !Character.isWhitespace(ch))) {
			return null;
		}
		return ctx.getString(res);
	}

	/** A single character by its name, longer text as it is. */
	public static String describeText(Context ctx, String text) {
		if (text.length() == 1) {
			return getCharName(ctx, text.charAt(0));
		}
		return text;
	}

	/** Charset of a text file: its byte order mark, else UTF-8 when it decodes as such, else GBK. */
	public static String detectEncoding(File file) throws IOException {
		byte[] data;
		try (InputStream in = new FileInputStream(file)) {
			data = new byte[(int) Math.min(file.length(), 64 * 1024)];
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		}
		if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
			return "UTF-8";
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
			return "UTF-16LE";
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
			return "UTF-16BE";
		}
		// a sample cut inside a character is not an error: only a whole file must end cleanly
		CoderResult result = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT)
				.decode(ByteBuffer.wrap(data), CharBuffer.allocate(data.length), file.length() <= data.length);
		return result.isError() ? "GBK" : "UTF-8";
	}

	public static int recognizeGesture(List<? extends Point> first, List<? extends Point> second) {
		return recognizeGesture(first, second, false);
	}

	/**
	 * Classifies a touch path: tap, long press, or a swipe up/down/left/right (GESTURE_* codes);
	 * 0 when there is no path, or with twoFingersOnly when the second finger left no path.
	 */
	public static int recognizeGesture(List<? extends Point> first, List<? extends Point> second,
			boolean twoFingersOnly) {
		if (first == null || first.isEmpty()) {
			return 0;
		}
		if (twoFingersOnly && (second == null || second.isEmpty())) {
			return 0;
		}
		Point start = first.get(0);
		Point end = first.get(first.size() - 1);
		int dx = end.x - start.x;
		int dy = end.y - start.y;
		int minSwipe = Math.max(40, Math.min(screenWidth, screenHeight) / 8);
		if (Math.abs(dx) < minSwipe && Math.abs(dy) < minSwipe) {
			return end.time - start.time >= LONG_PRESS_MILLIS ? GESTURE_LONG_PRESS : GESTURE_TAP;
		}
		if (Math.abs(dy) >= Math.abs(dx)) {
			return dy < 0 ? GESTURE_UP : GESTURE_DOWN;
		}
		return dx < 0 ? GESTURE_LEFT : GESTURE_RIGHT;
	}
}
