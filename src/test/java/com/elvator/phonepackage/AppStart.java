package com.elvator.phonepackage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.keys.KeyLongPressDetector;

import com.android.providers.ContactsProviderHost;
import com.android.providers.SimCardHost;
import com.android.providers.TelephonyProviderHost;
import com.android.providers.contacts.CallLogProvider;
import com.android.providers.media.MediaProvider;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ScreenReaderHost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, as its launcher would: the host's part installs the screen-reader
 * stand-in, then DMTXMainActivity opens. What the app speaks is printed by the stand-in ("SPEAK: ..."),
 * what it shows is printed here (a dialog in front of it as "DIALOG: ..."), and a screen of another app
 * that it starts as "INTENT: ...". Keys go to the window in front; they are read from standard input,
 * one a line: up, down, left, right, enter, back, call, del, a digit, "long <key>" for a held key, or
 * quit (end of input quits too). The editor's cloud_server setting
 * points at this machine (http://localhost:8080, or the CLOUD_SERVER environment variable).
 * Run: mvn -q -B test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	@Test
	public void run() throws Exception {
		// the host's part: the screen reader and the system's providers, with a little data
		ISpeakService.Stub.asInterface(ScreenReaderHost.install().onBind(null)).PString("cloud_server",
				System.getenv().getOrDefault("CLOUD_SERVER", "http://localhost:8080"));
		ContactsProviderHost.install();
		TelephonyProviderHost.install();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		PhoneUtil.addContact(RuntimeEnvironment.getApplication(), "Anna", "anna@example.com", "1 Main Street", "5550101");
		// a SIM card holding Anna and a contact that is not in the phone
		SimCardHost.install(1);
		SimCardHost.addContact(1, "Anna", "5550101");
		SimCardHost.addContact(1, "Ben", "5550202");
		TelephonyProviderHost.addSms("5550101", "See you at six", Telephony.Sms.MESSAGE_TYPE_INBOX, System.currentTimeMillis(), false);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "5550101");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis() - 3600000);
		call.put(CallLog.Calls.DURATION, 30);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		open(Robolectric.buildActivity(DMTXMainActivity.class));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; !screens.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			String key = line.trim();
			boolean held = key.startsWith("long ");
			Integer code = KEYS.get(held ? key.substring(5).trim() : key);
			if (code == null) {
				System.out.println("keys: up, down, left, right, enter, back, call, del, 0-9, long <key>, quit");
				continue;
			}
			press(front(screens.peek().get()), code, held);
			settle();
		}
	}

	/**
	 * Sends a key as the system does: down, for a held key the repeats (the first one flagged as a
	 * long press) until it has been held past the app's long-press time, then up.
	 */
	private static void press(Window.Callback window, int code, boolean held) {
		long down = SystemClock.uptimeMillis();
		window.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
		if (held) {
			idleFor(ViewConfiguration.getKeyRepeatTimeout());
			for (int repeat = 1; SystemClock.uptimeMillis() - down <= KeyLongPressDetector.longPressTimeout; repeat++) {
				window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, repeat,
						0, 0, 0, repeat == 1 ? KeyEvent.FLAG_LONG_PRESS : 0));
				idleFor(ViewConfiguration.getKeyRepeatDelay());
			}
		} else {
			idleFor(80);
		}
		window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		idleFor(300);
	}

	/** The window in front, which the system gives the keys: the last dialog still showing, else the screen. */
	private static Window.Callback front(Activity activity) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return activity;
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static final java.util.Map<String, Integer> KEYS = new java.util.HashMap<>();
	static {
		KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
		KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
		KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
		KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
		KEYS.put("enter", KeyEvent.KEYCODE_DPAD_CENTER);
		KEYS.put("back", KeyEvent.KEYCODE_BACK);
		KEYS.put("call", KeyEvent.KEYCODE_CALL);
		KEYS.put("del", KeyEvent.KEYCODE_DEL);
		for (int i = 0; i <= 9; i++) {
			KEYS.put(String.valueOf(i), KeyEvent.KEYCODE_0 + i);
		}
	}

	private void open(ActivityController<? extends Activity> controller) {
		screens.push(controller);
		controller.setup();
		settle();
	}

	/** Runs what is queued, follows a started screen, drops finished ones, and prints the screen shown. */
	private void settle() {
		// lets the screen's background loading finish, as the time a person takes would
		for (int i = 0; i < 5; i++) {
			idleFor(100);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		Activity top = screens.peek().get();
		for (Intent next; (next = shadowOf(top).getNextStartedActivity()) != null; ) {
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(top.getPackageName())) {
				printIntent(next);
				continue;
			}
			try {
				Class<? extends Activity> cls = Class.forName(resolve(next.getComponent().getClassName())).asSubclass(Activity.class);
				open(Robolectric.buildActivity(cls, next));
				return;
			} catch (ClassNotFoundException e) {
				System.out.println("(cannot open " + next.getComponent().getClassName() + ")");
			}
		}
		while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
		}
		if (screens.isEmpty()) {
			System.out.println("(app closed)");
			return;
		}
		Activity shown = screens.peek().get();
		System.out.println("SCREEN: " + shown.getClass().getName());
		print(shown.getWindow().getDecorView(), "  ");
		if (front(shown) instanceof Dialog) {
			System.out.println("DIALOG: " + front(shown).getClass().getName());
			print(((Dialog) front(shown)).getWindow().getDecorView(), "  ");
		}
	}

	/** A screen of another app: what the app asks the system to open, on one line. */
	private static void printIntent(Intent intent) {
		StringBuilder line = new StringBuilder("INTENT: ").append(intent.getAction());
		if (intent.getData() != null) {
			line.append(' ').append(intent.getData());
		}
		if (intent.getComponent() != null) {
			line.append(' ').append(intent.getComponent().flattenToShortString());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				line.append(' ').append(key).append('=').append(extras.get(key));
			}
		}
		System.out.println(line);
	}

	/** The manifest's alias for the phone screen. */
	private static String resolve(String name) {
		return name.equals("com.elvator.phonepackage.PhoneCallActivity") ? "com.elvator.phonepackage.phone.MainActivity" : name;
	}

	/** Prints the text that the screen shows; "> " marks the selected row. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.isSelected() || view.isActivated()) {
			indent = "  > ";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
